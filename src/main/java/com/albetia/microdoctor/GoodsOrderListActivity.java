/*
 * Shows goods orders in four swipeable pages under a tab strip. Each page is a list fragment
 * created with an order_mark argument from "0" to "3" and stored at the matching index of a list.
 * The titles from the order_type string array are paired with that list by position. The pager
 * keeps every page alive, and each page selection shows the selected fragment and hides the
 * others.
 */
package com.albetia.microdoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.albetia.microdoctor.adapter.CommonPSTAdapter;
import com.albetia.microdoctor.frag.GoodsOrderListFragment;
import com.albetia.microdoctor.view.PagerSlidingTabStrip;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品订单列表
 */
public class GoodsOrderListActivity extends BaseActivity
{

	private PagerSlidingTabStrip typePST;

	private ViewPager viewePager;

	private CommonPSTAdapter adapter;

	private List<Fragment> list;

	/**
	 * Each fragment is also held in list at the index equal to its order_mark, e.g.
	 * waitPayFragment at index 1 with mark "1".
	 */
	public GoodsOrderListFragment allFragment, waitPayFragment, waitAcceptFragment, finishFragment;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_goods_order_list, null);
		typePST = getView(view, R.id.pst_shop_order);
		viewePager = getView(view, R.id.vp_shop_order);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.goods_order);
		initPST();
	}

	@Override
	protected void initListeners() {
		
	}

	@SuppressWarnings("deprecation")
	private void initPST() {
		// Title i labels list.get(i), so this array must list its titles in the same order as the
		// fragments.
		String[] typeArray = getResources().getStringArray(R.array.order_type);
		allFragment = creatFragmentWithBundle("0");
		waitPayFragment = creatFragmentWithBundle("1");
		waitAcceptFragment = creatFragmentWithBundle("2");
		finishFragment = creatFragmentWithBundle("3");
		list = new ArrayList<Fragment>();
		list.add(0, allFragment);
		list.add(1, waitPayFragment);
		list.add(2, waitAcceptFragment);
		list.add(3, finishFragment);
		adapter = new CommonPSTAdapter(getSupportFragmentManager(), context, list, typeArray);
		// The off-screen limit equals the page count (4), so no page is torn down and reloaded
		// while swiping.
		viewePager.setOffscreenPageLimit(list.size());
		viewePager.setAdapter(adapter);
		// 10 dp is converted to pixels for the screen density, e.g. 20 px at a density of 2.0.
		int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());
		viewePager.setPageMargin(marginPixels);
		typePST.setViewPager(viewePager);
		typePST.setUnderlineColorResource(R.color.common_blue);
		typePST.setIndicatorHeight(3);
		typePST.setTextSize(DensityUtils.sp2px(context, 16));
		typePST.setUnderlineHeight(0);
		typePST.setIndicatorColorResource(R.color.common_blue);
		typePST.setTextColorResource(R.color.common_black);
		typePST.setSelectedTextColorResource(R.color.common_blue);
		typePST.setShouldExpand(true);
		typePST.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each fragment gets its own transaction, committed separately: the one at the
				// selected position is shown and every other one is hidden.
				for (int i = 0; i < list.size(); i++) {
					Fragment fragment = list.get(i);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if (position == i) {
						transaction.show(fragment);
					} else {
						transaction.hide(fragment);
					}
					transaction.commit();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Each fragment reads order_mark from its arguments, which are set here before it is handed to
	 * the adapter.
	 */
	private GoodsOrderListFragment creatFragmentWithBundle(String bundleStr) {
		GoodsOrderListFragment fragment = new GoodsOrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("order_mark", bundleStr);
		fragment.setArguments(bundle);
		return fragment;
	}

}
