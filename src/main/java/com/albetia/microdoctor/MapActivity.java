/*
 * Runs in one of two modes, chosen by the "only_show_map" extra: a read-only view of a given
 * place, or an address picker. The picker locates the device at start and, on a tap, fills the
 * address field from the located city and district. It returns the typed address together with the
 * located coordinates.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.utils.BDLocationUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.BaseActivity;
import com.baidu.location.BDLocation;

/**
 * 地图. With "only_show_map" it shows the place given by "la", "lo" (Strings) and "title".
 * Otherwise the user picks an address: typed, or taken from the located position; "确定" returns
 * RESULT_OK with "la", "lo" (doubles of the located position, 0 when not located), "address" and
 * "details".
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout topLayout;
	private EditText addressEditText;
	private TextView addressTextView, positionTextView;
	private ImageView locationImageView;
	private boolean onlyShowMap;
	/**
	 * Null until a locate call returns a result with a city; a later failure keeps the last good
	 * one.
	 */
	private BDLocation location;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_map, null);
		topLayout = getView(view, R.id.ll_map_top);
		addressEditText = getView(view, R.id.et_map_address);
		addressTextView = getView(view, R.id.tv_map_address);
		positionTextView = getView(view, R.id.tv_current_position);
		locationImageView = getView(view, R.id.iv_map_location);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		onlyShowMap = getIntent().getBooleanExtra("only_show_map", false);
		if (onlyShowMap) {
			String title = getIntent().getStringExtra("title");
			titleBaseTextView.setText(title);
			topLayout.setVisibility(View.GONE);
			locationImageView.setVisibility(View.GONE);
			addressTextView.setText(title);
			// The coordinates are shown as the strings passed in, not parsed.
			positionTextView.setText(String.format(getString(R.string.map_position_format),
					getIntent().getStringExtra("la"), getIntent().getStringExtra("lo")));
		} else {
			titleBaseTextView.setText(R.string.select_address);
			moreBaseTextView.setText(R.string.sure);
			int padding = DensityUtils.dip2px(context, 5);
			moreBaseTextView.setPadding(padding, padding, padding, padding);
			moreBaseTextView.setTextSize(16);
			moreBaseTextView.setTextColor(getResources().getColor(R.color.white));
			addressTextView.setVisibility(View.GONE);
			// Locating starts right away in picker mode, so the position line shows progress from
			// the start.
			locate();
		}
	}

	@Override
	protected void initListeners() {
		// In view-only mode nothing here is clickable.
		if (!onlyShowMap) {
			locationImageView.setOnClickListener(this);
			positionTextView.setOnClickListener(this);
			moreBaseTextView.setOnClickListener(this);
		}
	}

	private void locate() {
		positionTextView.setText(R.string.map_locating);
		BDLocationUtils.getInstance().getLocation(context, new BDLocationUtils.onGetLocationListener() {
			@Override
			public void getLocation(BDLocation result) {
				// A result without a city counts as a failure.
				if (result == null || TextUtils.isEmpty(result.getCity())) {
					positionTextView.setText(R.string.location_error);
				} else {
					location = result;
					positionTextView.setText(String.format(getString(R.string.current_position), getLocatedAddress()));
				}
			}
		});
	}

	private String getLocatedAddress() {
		// The district is left out when null; e.g. city "A" and district "B" give "AB".
		return location.getCity() + (location.getDistrict() == null ? "" : location.getDistrict());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_map_location:
			locate();
			break;
		case R.id.tv_current_position:
			// Takes the located position as the address.
			if (location != null) {
				addressEditText.setText(getLocatedAddress());
				addressEditText.setSelection(addressEditText.length());
			}
			break;
		case R.id.tv_base_top_more:
			String address = addressEditText.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				showToast(R.string.click_input_address);
				break;
			}
			Intent data = new Intent();
			// The coordinates come from the located position, not from the typed address, and are
			// 0 when the device was never located.
			data.putExtra("la", location == null ? 0d : location.getLatitude());
			data.putExtra("lo", location == null ? 0d : location.getLongitude());
			data.putExtra("address", address);
			// Always empty here.
			data.putExtra("details", "");
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
