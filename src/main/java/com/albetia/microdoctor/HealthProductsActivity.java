/*
 * Shows the paged goods list with a cart icon and a count badge in the title bar. The base list
 * class calls getDataList for each page off the UI thread, so besides the goods it reads the cart
 * count and posts badge updates back to the view. Tapping a product opens its details with request
 * code 5, and the cart count returned from there updates the badge. The title button opens the
 * goods list page and the icon opens the cart.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.GoodsListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.GoodsListModel;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.ModelUtils;

import java.util.List;

/**
 * 健康物品主页面列表
 */
public class HealthProductsActivity extends BaseListViewActivity<GoodsListModel> implements AdapterView.OnItemClickListener {

	/**
	 * Last known cart count as text, taken from the list response or from the details page result.
	 */
	private String count;
	private TextView shopcarCounTextView;
	private ImageView imageView;

	/*
	 * 初始化（购物车+分类）
	 */
	@Override
	protected void initValues() {
		super.initValues();
		titleBaseTextView.setText(R.string.main_model_jkwp);
		moreBaseTextView.setBackgroundResource(R.drawable.input);
		View view = View.inflate(context, R.layout.fragment_shopcar, null);
		shopcarCounTextView = getView(view, R.id.tv_hp_shop_car_count);
		imageView = getView(view, R.id.img_hp_shopcar);
		// The badge stays hidden until a count has been loaded.
		shopcarCounTextView.setVisibility(View.INVISIBLE);
		moreBaseLayout.addView(view);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		listView.setOnItemClickListener(this);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopCarListActivity.class);
				startActivity(intent);

			}
		});

		moreBaseTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsListActivity.class);
				startActivity(intent);

			}
		});
	}

	// 数据更新
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list and the cart count refresh after returning from the
		// cart or other pages.
		getDataListInThread();
	}

	// 数据加载
	@Override
	protected List<GoodsListModel> getDataList(int page) {
		String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		String city_id = UserInfoUtils.getUserInfo(context, "city_id");
		String result = MainDataManager.getGoodsList(user_id, "", city_id, page);
		Log.i("wen", "商品列表==" + result);
		// baseCode is stored so the base class can judge the response.
		baseCode = JsonParse.getResponceCode(result);
		List<GoodsListModel> models = ModelUtils.getModelList("code", "result", GoodsListModel.class, result, true);

		count = JsonParse.getParaByname(result, "shop_car_count");
		Log.i("wen", "健康物品count==" + count);
		// A non-zero count shows the badge with that text; zero removes it with GONE.
		if (TurnsUtils.getInt(count) != 0) {
			// Posted to the view because this method runs off the UI thread.
			shopcarCounTextView.post(new Runnable() {
				@Override
				public void run() {
					shopcarCounTextView.setVisibility(View.VISIBLE);
					shopcarCounTextView.setText(count);
				}
			});
		} else {
			shopcarCounTextView.post(new Runnable() {
				@Override
				public void run() {
					shopcarCounTextView.setVisibility(View.GONE);
				}
			});
		}
		return models;
	}

	@Override
	protected SimpleBaseAdapter<GoodsListModel> instanceAdapter(List<GoodsListModel> list) {
		return new GoodsListAdapter(context, list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("wen", "requestCode==" + requestCode + "resultCode==" + resultCode);
		switch (requestCode) {
		// 5 is the request code used below when a product's details are opened.
		case 5:
			if (resultCode == RESULT_OK) {
				// 从详情页面返回数据的处理
				count = data.getStringExtra("car_count");
				Log.i("wen", "count==" + count);
				shopcarCounTextView.setText(count);
			}

			break;
		}
	}

	/*
	 * 商品点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include header rows. A tap on a header just ends the refresh; any other tap at
		// position p opens list item p minus the header count, e.g. with one header, position 3
		// opens item 2.
		if (position < listView.getHeaderViewsCount()) {
			listView.onRefreshComplete();
		} else if (position <= list.size() + listView.getHeaderViewsCount() - 1) {
			Intent intent = new Intent(context, GoodsDetailsActivity.class);
			intent.putExtra("goods_id", list.get(position - listView.getHeaderViewsCount()).getGoods_id());
			startActivityForResult(intent, 5);
		}
	}

}
