/*
 * Shows the user's collected items as two pages, shop and master, in a view pager whose position
 * is kept in step with a radio group of two tabs. A tab click checks that tab and moves the pager,
 * and a swipe checks the matching tab, so either path leaves both showing the same page. The page
 * fragments report their item counts through setCollectCount, which puts the count on the checked
 * tab and resets the other tab to its plain label. initValues and initListeners use the views
 * found in initView, so initView must run first.
 */
package com.albetia.microdoctor;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albetia.microdoctor.adapter.CommonPSTAdapter;
import com.albetia.microdoctor.frag.CollectMasterFragment;
import com.albetia.microdoctor.frag.CollectShopFragment;
import com.albetia.microdoctor.imp.MyCollectCountListener;
import com.albetia.microdoctor.view.NoScrollViewPager;
import com.albetia.utils.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 * 
 */
public class MyCollectActivity extends BaseActivity implements
		View.OnClickListener, MyCollectCountListener {

	private RadioGroup radioGroup;
	private RadioButton shopButton;
	private RadioButton masterButton;
	private NoScrollViewPager viewPager;
	private CommonPSTAdapter adapter;
	private List<Fragment> list;

	/**
	 * Finds the tab buttons and the pager in the inflated layout and places it in the base
	 * container; every later method reads these fields.
	 */
	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_my_collect, null);
		radioGroup = getView(view, R.id.rg_collect_main_group);
		// 商家
		shopButton = getView(view, R.id.rb_collect_shop);
		masterButton = getView(view, R.id.rb_collect_master);
		// 中间内容的viewPager
		viewPager = getView(view, R.id.vp_collect);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.my_collect);
		viewPager.setScroll(true);
		initViewPager();
	}

	@Override
	protected void initListeners() {
		shopButton.setOnClickListener(this);
		masterButton.setOnClickListener(this);
		// The radio group's children must be in the same order as the pages, because the page
		// index is used as the child index.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swiped page checks its tab, so that its count is shown.
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Pager indices 0 and 1 here match the order in which initViewPager adds the shop and
		// master fragments.
		switch (v.getId()) {
		case R.id.rb_collect_shop:
			radioGroup.check(R.id.rb_collect_shop);
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb_collect_master:
			radioGroup.check(R.id.rb_collect_master);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		list = new ArrayList<Fragment>();
		list.add(0, new CollectShopFragment());
		list.add(1, new CollectMasterFragment());

		// 设置默认显示的界面，
		radioGroup.check(radioGroup.getChildAt(0).getId());
		adapter = new CommonPSTAdapter(getSupportFragmentManager(), context,
				list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// With only two pages, keeping one page off screen keeps both fragments alive while the
		// user switches.
		viewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void setCollectCount(String count, int position) {
		// A count is applied only when it comes from the page whose tab is checked, so a late
		// report from the other page is ignored. For example, count "5" at position 0 while shop
		// is checked formats "5" into the shop label and resets the master label. An empty count
		// restores the plain label.
		if (shopButton.isChecked() && position == 0) {
			masterButton.setText(R.string.collect_master);
			if (TextUtils.isEmpty(count)) {
				shopButton.setText(R.string.collect_shop);
			} else {
				shopButton.setText(Html.fromHtml(String.format(
						getString(R.string.collect_shop_format), count)));
			}

		} else if (masterButton.isChecked() && position == 1) {
			shopButton.setText(R.string.collect_shop);
			if (TextUtils.isEmpty(count)) {
				masterButton.setText(R.string.collect_master);
			} else {
				masterButton.setText(Html.fromHtml(String.format(
						getString(R.string.collect_master_format), count)));
			}

		}

	}

}
