/*
 * Lists the user's coupons on three pages: usable, used and expired. Each page is the same
 * fragment type, told its state as the string "1", "2" or "3". The pages report their counts
 * through setCouponCount with that same state string, and only the checked tab shows a count. A
 * tab click moves the pager, and a swipe checks the tab at the same index.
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

public class MyCouponListActivity extends BaseActivity implements
		View.OnClickListener, MyCouponCountListener {
	private RadioGroup radioGroup;
	private RadioButton canUseButton;// 可使用
	private RadioButton usedButton;// 已使用
	private RadioButton passButton;// 已过期
	private List<Fragment> list;
	private CommonPSTAdapter adapter;
	private NoScrollViewPager viewPager;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_my_coupon_list,
				null);
		radioGroup = getView(view, R.id.rg_coupon_group);
		canUseButton = getView(view, R.id.rb_can_use);
		usedButton = getView(view, R.id.rb_used);
		passButton = getView(view, R.id.rb_pass_use);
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
		passButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Relies on the radio group holding the three tabs in page order, so index arg0 is
			// both the page and the tab.
			@Override
			public void onPageSelected(int arg0) {
				radioGroup.check(radioGroup.getChildAt(arg0).getId());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// A radio button inside a radio group becomes checked on its own when clicked, so only the
		// pager position is set here.
		switch (v.getId()) {
		case R.id.rb_can_use:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb_used:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rb_pass_use:
			viewPager.setCurrentItem(2);
			break;
		}

	}

	private void initViewPager() {
		list = new ArrayList<Fragment>();
		// Page i gets state i + 1, so page 0 is "1" (usable), page 1 is "2" (used) and page 2 is
		// "3" (expired); setCouponCount depends on this mapping.
		for (int i = 0; i < 3; i++) {
			MyCouponListFragment frag = new MyCouponListFragment();
			Bundle b = new Bundle();
			b.putString("state", (i + 1) + "");
			frag.setArguments(b);
			list.add(i, frag);
		}
		radioGroup.check(radioGroup.getChildAt(0).getId());
		adapter = new CommonPSTAdapter(getSupportFragmentManager(), context,
				list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// A limit of two keeps both neighbours of any page, so all three fragments stay created.
		viewPager.setOffscreenPageLimit(2);
	}

	@Override
	public void setCouponCount(String count, String type) {
		Log.i("chh", "zhixing ==" + type + count);
		if (type.equals("1") && canUseButton.isChecked()) {
			canUseButton.setText(Html.fromHtml(String.format(
					getString(R.string.can_use_num), count)));
			usedButton.setText(R.string.used);
			passButton.setText(R.string.pass_use);

		} else if (type.equals("2") && usedButton.isChecked()) {

			usedButton.setText(Html.fromHtml(String.format(
					getString(R.string.used_num), count)));
			canUseButton.setText(R.string.can_use);
			passButton.setText(R.string.pass_use);
		} else if (type.equals("3") && passButton.isChecked()) {
			passButton.setText(Html.fromHtml(String.format(
					getString(R.string.pass_use_num), count)));
			usedButton.setText(R.string.used);
			canUseButton.setText(R.string.can_use);
		}

	}

}
