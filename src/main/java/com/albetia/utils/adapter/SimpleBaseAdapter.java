/*
 * Holds the caller's list by reference, so edits to it show up after notifyDataSetChanged; a null
 * list counts as empty.
 */
package com.albetia.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a list the caller owns; subclasses write getView.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public SimpleBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows move.
		return position;
	}

	/**
	 * The generic return type lets subclasses skip the cast.
	 */
	protected <V extends View> V getViewByID(View parent, int id) {
		return parent.findViewById(id);
	}
}
