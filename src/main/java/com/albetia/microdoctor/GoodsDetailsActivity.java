/*
 * Shows one product's details and lets the user buy it or add it to the shopping car. The product
 * is fetched on a background thread, which stores the parsed model and posts the server code to a
 * main-thread Handler. On success the Handler fills the name and price fields, the photo pager
 * with its position dots, and an HTML description in a WebView that fades in once loaded. Adding
 * to the car runs on another worker thread that may update count; the Handler sets is_success on a
 * successful add. On back, count is returned to the caller as the result when is_success is set.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.GoodsImageAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.GoodsDetailsModel;
import com.albetia.microdoctor.model.GoodsPhotoListModel;
import com.albetia.microdoctor.utils.AssetUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.SelectCircleView;

import java.util.ArrayList;

public class GoodsDetailsActivity extends BaseDataActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Message.what values telling the Handler which request replied; arg1 carries the server's
	 * response code.
	 */
	private final int GET_GOODS_DETAILS = 0;
	private final int ADD_SHOP_CAR = 1;

	private ViewPager viewPager;

	private SelectCircleView pointCircleView;

	private TextView goodsNameTextView, presentPriceTextView, originalPriceTextView, freightTextView, stockTextView,
			salesTextView, buyTextView, addTextView;

	private WebView webView;

	private Animation animation;
	/**
	 * Set only on the main thread when an add returns code 100; it decides whether back returns a
	 * result.
	 */
	private boolean is_success = false;
	private GoodsDetailsModel model;
	/**
	 * goods_id comes from the launching intent; count is written by the add worker thread and read
	 * when going back.
	 */
	private String goods_id, count;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_goods_details, null);
		viewPager = getView(view, R.id.viewpager);
		pointCircleView = getView(view, R.id.scv_view_posi);
		goodsNameTextView = getView(view, R.id.tv_gd_goods_name);
		presentPriceTextView = getView(view, R.id.tv_gd_present_price);
		originalPriceTextView = getView(view, R.id.tv_gd_original_price);
		freightTextView = getView(view, R.id.tv_gd_freight);
		stockTextView = getView(view, R.id.tv_gd_stock);
		salesTextView = getView(view, R.id.tv_gd_sales);
		webView = getView(view, R.id.wv_gd_goods_info);
		buyTextView = getView(view, R.id.tv_gd_buy);
		addTextView = getView(view, R.id.tv_gd_add);
		// The pager is as wide as the screen and half as tall, e.g. a 1080 px screen gives 1080 x
		// 540.
		int width = ScreenUtils.getScreenWidth(context);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, width / 2);
		viewPager.setLayoutParams(fl);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The dots sit 10 dp above the pager's bottom edge, centred horizontally.
		lp.bottomMargin = DensityUtils.dip2px(context, 10);
		lp.rightMargin = DensityUtils.dip2px(context, 10);
		lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
		pointCircleView.setLayoutParams(lp);
		containerBaseLayout.addView(view);
		// Hidden until onPageFinished fades it in, so the half-rendered page is never shown.
		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.goods_details);
		goods_id = getIntent().getStringExtra("goods_id");
		// Initial fetch; onLoad runs the same fetch again.
		getGoodsDetails();
	}

	@Override
	protected void initListeners() {
		viewPager.setOnPageChangeListener(this);
		buyTextView.setOnClickListener(this);
		addTextView.setOnClickListener(this);
		backBaseTextView.setOnClickListener(this);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getGoodsDetails();
	}

	private void getGoodsDetails() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The model is assigned before the message is sent, so the Handler reads it only
				// after the worker has finished writing it.
				String result = MainDataManager.getGoodsDetail(goods_id);
				int code = JsonParse.getResponceCode(result);
				model = ModelUtils.getModel("code", "result", GoodsDetailsModel.class, result, true);
				Message msg = handler.obtainMessage();
				msg.what = GET_GOODS_DETAILS;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void addShopCar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MainDataManager.addShopCar(goods_id, UserInfoUtils.getUserInfo(context, "user_id"));
				Log.i("wen", "加入购物车==" + result);
				int code = JsonParse.getResponceCode(result);
				String result2 = JsonParse.getParaBynameNoDencstry(result, "result");
				// Only a successful add brings a car count; a failed one keeps the last good count.
				if (code == 100) {
					count = JsonParse.getParaByname(result2, "shop_car_count");
				}
				Log.i("wen", "加入购物车count==" + count);
				Message msg = handler.obtainMessage();
				msg.what = ADD_SHOP_CAR;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 100 marks success and fills the views, 101 means no data, and every other code
			// counts as a failed load.
			case GET_GOODS_DETAILS:
				switch (msg.arg1) {
				case 100:
					onFirstLoadSuccess();
					setValusByModel();
					break;
				case 101:
					onFirstLoadNoData();
					break;

				default:
					onFirstLoadDataFailed();
					break;
				}
				break;
			case ADD_SHOP_CAR:
				// 100 is success, 102 a parameter error, 103 not enough stock and -1 a network
				// error; any other code gets the generic failure toast.
				switch (msg.arg1) {
				case 100:
					showToast(R.string.add_su);
					is_success = true;
					break;
				case 102:
					showToast(R.string.parameter_error);
					break;
				case 103:
					showToast(R.string.understock);
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.add_fa);
					break;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 根据MODEL给控件设置数据
	 */
	private void setValusByModel() {
		goodsNameTextView.setText(model.getGoods_name());
		presentPriceTextView.setText("￥" + model.getPresent_price());
		originalPriceTextView.setText("￥" + model.getOriginal_price());
		// OR-ing in the strike-through flag crosses out the old price while keeping the paint's
		// other flags.
		originalPriceTextView.getPaint().setFlags(originalPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		freightTextView.setText("￥" + model.getFreight());
		stockTextView.setText(model.getStock());
		salesTextView.setText(model.getSales());
		// An absent or empty photo list gets one placeholder entry, so the pager has a page and the
		// dots are hidden.
		if (model.getGoodsphotoslist() == null || model.getGoodsphotoslist().size() == 0) {
			GoodsPhotoListModel models = new GoodsPhotoListModel();
			models.setSoure_img("image");
			if (model.getGoodsphotoslist() == null) {
				model.setGoodsphotoslist(new ArrayList<GoodsPhotoListModel>());
			}
			model.getGoodsphotoslist().add(models);
		}
		// One photo, including the placeholder, hides the dots; otherwise the old dots are cleared
		// first so a reload with 3 photos shows exactly 3 dots.
		if (model.getGoodsphotoslist().size() == 1) {
			pointCircleView.setVisibility(View.GONE);
		} else {
			pointCircleView.setVisibility(View.VISIBLE);
			pointCircleView.removeAllButtons();
			pointCircleView.addRadioButtons(model.getGoodsphotoslist().size());
		}
		viewPager.setAdapter(new GoodsImageAdapter(context, model.getGoodsphotoslist()));
		showWebView(model.getGoods_detail());
	}

	/**
	 * 设置WEBVIEW
	 * 
	 * @param url
	 */
	private void showWebView(String url) {
		// Fades from alpha 0 to 1 over 800 ms; fillAfter keeps the final opaque state when the
		// animation ends.
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(800);
		animation.setFillAfter(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Reports load success again, after the description page has rendered.
				onFirstLoadSuccess();
				webView.setAnimation(animation);
				animation.start();
				webView.setVisibility(View.VISIBLE);
			}
		});
		// The HTML built by AssetUtils from goods_detail is loaded as a string with an empty base
		// URL, not fetched from an address.
		webView.loadDataWithBaseURL("", AssetUtils.getNewWebContent(context, url), "text/html", "utf-8", null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the highlighted dot in step with the page shown.
		pointCircleView.setSelected(position);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_gd_buy:
			// The whole details model is handed to the buy screen as a Serializable under "model".
			intent = new Intent(context, ShopBuyAtOnceAcitivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", model);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tv_gd_add:
			// A guest is sent to the login screen and no request is made.
			if (UserInfoUtils.isLogin(context)) {
				addShopCar();
			} else {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_base_top_back:
			// car_count is the shop_car_count of the latest successful add.
			if (is_success) {
				// Without a successful add, no result is set before finishing.
				intent = new Intent();
				Log.i("wen", "加入购物车 count==" + count);
				intent.putExtra("car_count", count);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		default:
			break;
		}

	}

}
