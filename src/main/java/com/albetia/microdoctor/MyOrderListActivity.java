/*
 * Shows appointment orders on four pages, one per order type, under a sliding tab strip bound to
 * the pager. Each page is an order list fragment built with its type index 0 to 3, and the tab
 * titles come from a string array in the same order. Swiping the pager is turned off, so pages
 * change through the tab strip. When a page is selected, its fragment is shown and the other three
 * are hidden.
 */
package com.albetia.microdoctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.albetia.microdoctor.adapter.CommonPSTAdapter;
import com.albetia.microdoctor.frag.MyOrderListFragment;
import com.albetia.microdoctor.view.NoScrollViewPager;
import com.albetia.microdoctor.view.PagerSlidingTabStrip;
import com.albetia.utils.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约订单列表
 * 
 */
public class MyOrderListActivity extends BaseActivity {
	private PagerSlidingTabStrip typeView;
	private NoScrollViewPager viewPager;
	private List<Fragment> fragments;
	private CommonPSTAdapter adapter;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_my_order_list, null);
		typeView = getView(view, R.id.pst_my_order);
		viewPager = getView(view, R.id.vp_my_order);
		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		// Swiping is turned off here, so the tab strip is the only way shown for changing pages.
		viewPager.setNoScroll(true);
		titleBaseTextView.setText(R.string.appoint_order);
		addDataToView();
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * 为视图添加数据
	 */
	private void addDataToView() {
		// The array must hold one title per fragment, in the order the fragments are added.
		String[] typeArray = getResources().getStringArray(R.array.my_order_type);
		fragments = new ArrayList<Fragment>();
		MyOrderListFragment frag1 = new MyOrderListFragment(0);
		MyOrderListFragment frag2 = new MyOrderListFragment(1);
		MyOrderListFragment frag3 = new MyOrderListFragment(2);
		MyOrderListFragment frag4 = new MyOrderListFragment(3);
		fragments.add(frag1);
		fragments.add(frag2);
		fragments.add(frag3);
		fragments.add(frag4);
		adapter = new CommonPSTAdapter(getSupportFragmentManager(), context, fragments, typeArray);
		// The limit equals the page count, so every order page is kept created rather than rebuilt
		// when the user moves away.
		viewPager.setOffscreenPageLimit(fragments.size());
		// The adapter is set before the strip is bound to the pager, so the strip has pages and
		// titles to read.
		viewPager.setAdapter(adapter);
		// 设置页面间的间距
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		typeView.setViewPager(viewPager);
		// 底部线的颜色
		typeView.setUnderlineColorResource(R.color.common_blue);
		// 底部指示器的高度
		typeView.setIndicatorHeight(3);
		// 整个控件底部线的高
		typeView.setUnderlineHeight(0);
		// 底部指示器的颜色
		typeView.setIndicatorColorResource(R.color.common_blue);
		// 常规的标题的颜色
		typeView.setTextColorResource(R.color.common_black);
		// 选中的标题的颜色
		typeView.setSelectedTextColorResource(R.color.common_blue);
		// 是否将所有的条目平分
		typeView.setShouldExpand(true);

		typeView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Commits a separate transaction for each fragment, showing only the one at the
				// selected index; for example, selecting 2 shows frag3 and hides the other three.
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = fragments.get(i);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					if (arg0 == i) {
						ft.show(fragment);
					} else {
						ft.hide(fragment);
					}
					ft.commit();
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

}
