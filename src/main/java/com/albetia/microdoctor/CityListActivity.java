/*
 * Lets the user choose a service city from a list fetched from the server, offering the device's
 * located city as a shortcut at the top. initValues asks for the current location, stores latitude
 * and longitude in user info and derives city_name, then getCityList loads and sorts the list on a
 * background thread and posts GET_CITY_LIST to the handler. On the main thread the handler builds
 * name and spelling arrays parallel to the list, checks whether the located city is among them and
 * binds the adapter. Choosing a row or the located-city label saves the city id, name and phone,
 * then either starts MainActivity (first entry) or returns them as the result.
 */
package com.albetia.microdoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.CityListModel;
import com.albetia.microdoctor.utils.BDLocationUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.adapter.IndexAdapter;
import com.albetia.utils.imp.Indexable;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.HHIndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表页
 *
 */
public class CityListActivity extends BaseDataActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnGetGeoCoderResultListener {
	private static final int GET_CITY_LIST = 0x00;
	private EditText searchEditText;
	private TextView cityTextView;
	private HHIndexListView listView;
	private List<CityListModel> list;
	private String key_word = "";
	private IndexAdapter adapter;
	/**
	 * These describe the located city; city_id and tell stay empty unless the handler finds
	 * city_name in the fetched list, and onClick saves them as they stand.
	 */
	private String city_name = "", city_id = "", tell = "";
	/**
	 * Full sorted list kept for searching, while list is narrowed in place by each search.
	 */
	private List<CityListModel> tempList;
	/**
	 * Index-aligned with tempList: entry i holds the name and spelling of tempList.get(i), which
	 * getSearchList relies on.
	 */
	private String[] cityList, letterList;
	private int posi = 0;
	private boolean is_first = false;
	/**
	 * Backing data of the adapter; after a search it holds the same entries as list, so adapter
	 * positions map onto list.
	 */
	private List<Indexable> indexList;
	GeoCoder coder = null;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_city_list, null);
		listView = getView(view, R.id.lv_country_all_list);
		searchEditText = getView(view, R.id.et_city_search);
		cityTextView = getView(view, R.id.tv_city_location);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.city_list);
		is_first = getIntent().getBooleanExtra("is_first", false);
		if (is_first) {
			// 第一次进入，重置城市id
			UserInfoUtils.saveUserInfo(context, "city_id", "");
		}
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setSingleLine();
		// Created here and released in onDestroy; its callbacks arrive in
		// onGetReverseGeoCodeResult.
		coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(this);
		BDLocationUtils.getInstance().getLocation(context, new BDLocationUtils.onGetLocationListener() {
			@Override
			public void getLocation(BDLocation currentLocation) {
				Log.i("xiao", "getLocation==" + currentLocation.getLatitude() + "==" + currentLocation.getLongitude() + "==" + currentLocation.getCity());
				// With no city name, "0" is stored for both coordinates and the default name is
				// used, but the reported coordinates are still sent for reverse geocoding, whose
				// reply may replace city_name later.
				if (TextUtils.isEmpty(currentLocation.getCity())) {
					UserInfoUtils.saveUserInfo(context, "la", "0");
					UserInfoUtils.saveUserInfo(context, "lo", "0");
					// 获取默认城市名
					city_name = getString(R.string.default_city_name);
					UserInfoUtils.saveUserInfo(context, "city_name", city_name);
					ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
					reverseGeoCodeOption.location(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
					coder.reverseGeoCode(reverseGeoCodeOption);
				} else {
					UserInfoUtils.saveUserInfo(context, "la", currentLocation.getLatitude() + "");
					UserInfoUtils.saveUserInfo(context, "lo", currentLocation.getLongitude() + "");
					// 获取定位的城市名,去掉“市”
					city_name = currentLocation.getCity().substring(0, currentLocation.getCity().length() - 1);
					Log.i("xiao", "getLocation==" + city_name);
				}
				// Both branches load the list, so the list waits for the location callback.
				getCityList();
			}
		});
	}

	@Override
	protected void initListeners() {
		// 外部监听
		listView.setOnItemClickListener(this);
		cityTextView.setOnClickListener(this);

		// 搜索城市
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyword is uppercased before matching both names and spellings; indexOf is
				// case-sensitive, so spelling matches need the same case. Returning false leaves
				// the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 点击搜索按钮
					key_word = searchEditText.getText().toString().trim();
					key_word = key_word.toUpperCase();
					// cityList is only set after a successful load, so searching before then shows
					// the network error instead.
					if (null != cityList) {
						showProgressDialog(R.string.search_city_now);
						getSearchList(cityList, letterList, key_word);
					} else {
						showToast(R.string.net_error);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the located-city label uses this listener, and the handler removes it when that
		// city is not in the list, so here city_id and tell belong to the matched entry.
		Intent intent = new Intent(context, MainActivity.class);
		if (is_first) {
			// 第一次进入
			startActivity(intent);
		} else {
			// 不是第一次进入，则返回上一层
			intent.putExtra("id", city_id);
			intent.putExtra("name", city_name);
			setResult(RESULT_OK, intent);
		}
		// Saved in both branches, so a first entry also persists the chosen city.
		UserInfoUtils.saveUserInfo(context, "city_id", city_id);
		UserInfoUtils.saveUserInfo(context, "city_name", city_name);
		UserInfoUtils.saveUserInfo(context, "telphone", tell);
		finish();
	}

	@Override
	protected void onDestroy() {
		coder.destroy();
		super.onDestroy();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Reloads only the list; the location is not requested again.
		getCityList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header rows, so it is shifted by the header count and clicks on headers
		// or footers are ignored; list is the filtered list after a search, matching the adapter
		// rows.
		if (position >= listView.getHeaderViewsCount() && position < list.size() + listView.getHeaderViewsCount()) {
			// 设置城市id，名，手机号
			UserInfoUtils.saveUserInfo(context, "city_id", list.get(position - listView.getHeaderViewsCount()).getCity_id());
			UserInfoUtils.saveUserInfo(context, "city_name", list.get(position - listView.getHeaderViewsCount()).getCity_name());
			UserInfoUtils.saveUserInfo(context, "telphone", list.get(position - listView.getHeaderViewsCount()).getTelphone());
			Intent intent = new Intent(context, MainActivity.class);
			if (is_first) {
				// 第一次进入
				startActivity(intent);
			} else {
				// 不第一次进入，则返回上一层
				intent.putExtra("id", list.get(position - listView.getHeaderViewsCount()).getCity_id());
				intent.putExtra("name", list.get(position - listView.getHeaderViewsCount()).getCity_name());
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	// 搜索筛选城市
	private void getSearchList(String[] cityList, String[] letterList, String key_word) {
		// Filtering runs synchronously on the main thread, so the dialog shown just before is
		// dismissed at once.
		dismissProgressDialog();
		indexList.clear();
		list.clear();
		// An empty keyword matches every entry, since indexOf("") is 0, which restores the full
		// list.
		for (int i = 0; i < tempList.size(); i++) {
			// 搜索汉字和拼音字母
			if (cityList[i].indexOf(key_word) != -1 || letterList[i].indexOf(key_word) != -1) {
				list.add(tempList.get(i));
			}
		}
		if (null != list && list.size() > 0) {
			for (Indexable indexable : list) {
				indexList.add(indexable);
			}
		}
		// The adapter holds indexList itself, so refilling it in place and notifying is enough.
		adapter.notifyDataSetChanged();
	}

	// 获取所在城市是否开通了，开通了就是第几个
	private boolean isHave(String[] cityList, String current_city) {
		// Matches when current_city contains a list name rather than equals it; the first hit in
		// sorted order wins, e.g. a match at index 2 sets posi to 2.
		boolean flag = false;
		for (int i = 0; i < cityList.length; i++) {
			if (current_city.indexOf(cityList[i]) != -1) {
				posi = i;
				flag = true;
				break;
			}
		}
		return flag;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			// 取城市列表
			case GET_CITY_LIST:
				// A null list means the fetch or parse failed, while an empty one means the server
				// returned no cities.
				if (null == list) {
					onFirstLoadDataFailed();
				} else if (list.size() == 0) {
					onFirstLoadNoData();
				} else {
					onFirstLoadSuccess();
					// Fresh collections each time, so a reload through onLoad does not append to
					// the previous ones.
					indexList = new ArrayList<Indexable>();
					tempList = new ArrayList<CityListModel>();

					cityList = new String[list.size()];
					letterList = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						CityListModel model = list.get(i);
						cityList[i] = model.getCity_name();
						indexList.add(model);
						tempList.add(model);
						letterList[i] = model.getChinese_spell();
					}
					Log.i("xiao", "city_name==" + city_name);
					if (isHave(cityList, city_name)) {
						// 该城市已开通
						city_id = list.get(posi).getCity_id();
						cityTextView.setText(city_name);
						tell = list.get(posi).getTelphone();
					} else {
						cityTextView.setText(String.format(getString(R.string.format_city_dredge_no), city_name));
						// An unlisted located city cannot be chosen, because the label's click
						// listener is removed.
						cityTextView.setOnClickListener(null);
					}
					// 设置列表
					adapter = new IndexAdapter(context, indexList);
					listView.setAdapter(adapter);
				}
				break;
			}
		}

	};

	// 获取城市列表
	private void getCityList() {
		// The network call runs off the main thread; list is assigned there and read by the
		// handler after the message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MainDataManager.getCityList();
				Log.i("xiao", "result==" + result);
				list = ModelUtils.getModelList("code", "result", CityListModel.class, result, true);
				if (null != list && list.size() != 0) {
					// 获取数据源之后对数据进行排序
					Collections.sort(list);
				}
				handler.sendEmptyMessage(GET_CITY_LIST);
			}
		}).start();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 反地理编码回调
		if (result != null) {
			ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
			if (null != addressDetail) {
				String city = addressDetail.city;
				if (!TextUtils.isEmpty(city)) {
					city_name = city.substring(0, city.length() - 1);
				}
			}
		} else {
			city_name = getString(R.string.default_city_name);
			UserInfoUtils.saveUserInfo(context, "city_id", "");
		}
	}
}
