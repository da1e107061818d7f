/*
 * Serves a fixed list of fragments to a ViewPager and gives each page a tab title.
 * FragmentPagerAdapter asks getItem only the first time a page is needed. After that the fragment
 * stays held by the FragmentManager.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的fragment分页,标题供PagerSlidingTabStrip使用
 */
public class CommonPSTAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	private String[] titles;

	public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> list) {
		// Without titles, every page title comes back as an empty string.
		this(fm, context, list, null);
	}

	public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> list, String[] titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A non-null titles must be at least as long as list. Otherwise asking for a higher
		// position throws ArrayIndexOutOfBoundsException.
		return titles == null ? "" : titles[position];
	}
}
