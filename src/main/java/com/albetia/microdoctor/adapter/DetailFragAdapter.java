/*
 * Pages a caller-supplied fragment list under the detail screen. Each page title comes from a
 * parallel list at the same index.
 */
package com.albetia.microdoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 详情页下方的fragment分页. The detail screens build a new adapter with new fragments on every
 * reload, so a state adapter is used: it drops the old fragments instead of reattaching them.
 */
public class DetailFragAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> list;
	private List<String> titles;

	public DetailFragAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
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
		// titles must hold at least as many entries as list. A missing title for a page position
		// throws IndexOutOfBoundsException, and a null titles list throws NullPointerException.
		return titles.get(position);
	}
}
