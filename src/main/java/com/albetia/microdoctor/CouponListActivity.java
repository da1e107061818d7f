/*
 * Shows two coupon lists on a swipeable pager with a pair of radio-button tabs kept in step with
 * the pages in both directions. Both pages use the same list fragment. Page 0 gets the intent's
 * "type" extra, page 1 gets the other of "0" and "1", and each gets its position. setCouponCount
 * writes a count into the label of whichever tab is checked and resets the other tab to its plain
 * label.
 */
package com.albetia.microdoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albetia.microdoctor.adapter.CommonPSTAdapter;
import com.albetia.microdoctor.frag.MyCouponListFragment;
import com.albetia.microdoctor.imp.MyCouponCountListener;
import com.albetia.microdoctor.view.NoScrollViewPager;
import com.albetia.utils.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠卷列表界面
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener,MyCouponCountListener{
	/**
	 * The group's children must be in page order, because onPageSelected checks the child at the
	 * selected page's index.
	 */
	private RadioGroup radioGroup;
	private RadioButton canUseButton, usedButton;
	private NoScrollViewPager viewPager;
	private CommonPSTAdapter adapter;
	private List<Fragment> list;
	
	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_coupon_list, null);
		radioGroup = getView(view, R.id.rg_coupon_group);
		canUseButton = getView(view, R.id.rb_can_use);
		usedButton = getView(view, R.id.rb_used);
		viewPager = getView(view, R.id.vp_coupon);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.coupon);
		viewPager.setScroll(true);
		initViewPager();
	}

	@Override
	protected void initListeners() {
		canUseButton.setOnClickListener(this);
		usedButton.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Syncs the tab to a swiped page. check() does not fire the buttons' click
				// listeners, so this does not loop back into onClick.
				radioGroup.check(radioGroup.getChildAt(arg0).getId());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rb_can_use:
			// Moving the pager then calls onPageSelected, which re-checks this same button.
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb_used:
			viewPager.setCurrentItem(1);
			break;
		}

	}
	/**
	 * @function:初始化ViewPager
	 */
	private void initViewPager(){
		list = new ArrayList<Fragment>();
		String type = getIntent().getStringExtra("type");
		
		Log.i("wu", "coupon_ type is ==" + type);
		for (int i = 0; i < 2; i++) {
			MyCouponListFragment fragment = new MyCouponListFragment();
			Bundle bundle = new Bundle();
			if (i == 0) {
				bundle.putString("type", type);
			} else {
				// Gives the second page the opposite type. For example, "0" gives page 0 "0" and
				// page 1 "1", while "1" or any other value gives page 1 "0".
				bundle.putString("type", type.equals("0") ? "1" : "0");
			}
			bundle.putInt("posi", i);
			fragment.setArguments(bundle);
			// The list starts empty and i counts up, so add(i, …) simply appends in page order.
			list.add(i, fragment);
		}
		
		// Checks the first tab before the pager exists, so the tab state already matches page 0 on
		// first display.
		radioGroup.check(radioGroup.getChildAt(0).getId());
		adapter = new CommonPSTAdapter(getSupportFragmentManager(), context, list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both fragments alive, so neither is rebuilt when
		// switching tabs.
		viewPager.setOffscreenPageLimit(2);
	}

	@Override
	public void setCouponCount(String num, String type) {
		// Only the checked tab shows the count, inserted into a format string and rendered as
		// HTML. If neither tab is checked, both labels stay unchanged.
		if (canUseButton.isChecked()) {
			canUseButton.setText(Html.fromHtml(String.format(getString(R.string.format_coupon_use_count), num)));
			usedButton.setText(R.string.coupon_use_no);
		} else if (usedButton.isChecked()) {
			usedButton.setText(Html.fromHtml(String.format(getString(R.string.format_coupon_use_no_count), num)));
			canUseButton.setText(R.string.coupon_use);
		}
	}
}
