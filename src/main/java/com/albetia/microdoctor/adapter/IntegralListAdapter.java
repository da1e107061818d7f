/*
 * Reuses CommStringListAdapter unchanged for a list of strings; the constructor only forwards its
 * arguments.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;

import java.util.List;

/**
 * 可使用的积分列表，行与 CommStringListAdapter 相同
 */
public class IntegralListAdapter extends CommStringListAdapter {

	public IntegralListAdapter(Context context, List<String> list) {
		super(context, list);
	}

}
