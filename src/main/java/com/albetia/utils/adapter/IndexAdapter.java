/*
 * Groups an Indexable list into letter sections for a list's fast scroll and row headers.
 * buildSections walks the list once and records each letter where it differs from the previous
 * row, so sections follow list order, and a list not sorted by index can show the same letter more
 * than once. getView and the SectionIndexer methods all read these two parallel lists.
 */
package com.albetia.utils.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.utils.imp.Indexable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows grouped by the first letter of Indexable.getIndex(); the first row of a group shows the
 * letter. The list is kept by reference and its sections are rebuilt on notifyDataSetChanged.
 */
public class IndexAdapter extends SimpleBaseAdapter<Indexable> implements SectionIndexer {
	private List<String> sections = new ArrayList<String>();
	/**
	 * Start row of each entry in sections; same order and size.
	 */
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public IndexAdapter(Context context, List<Indexable> list) {
		super(context, list);
		buildSections();
	}

	private static String getLetter(Indexable indexable) {
		String index = indexable.getIndex();
		if (TextUtils.isEmpty(index)) {
			return "#";
		}
		char c = Character.toUpperCase(index.charAt(0));
		// Example: "zhang" gives Z, while "3d" and "é" give #.
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private void buildSections() {
		sections.clear();
		sectionPositions.clear();
		for (int i = 0; i < list.size(); i++) {
			String letter = getLetter(list.get(i));
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before notifying so the redrawn rows read the new sections.
		buildSections();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_index, null);
		}
		TextView letterTextView = convertView.findViewById(R.id.tv_index_letter);
		TextView nameTextView = convertView.findViewById(R.id.tv_index_name);
		int section = getSectionForPosition(position);
		// Only the first row of a section shows its letter.
		if (getPositionForSection(section) == position) {
			letterTextView.setVisibility(View.VISIBLE);
			letterTextView.setText(sections.get(section));
		} else {
			letterTextView.setVisibility(View.GONE);
		}
		nameTextView.setText(list.get(position).getName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sections.isEmpty()) {
			return 0;
		}
		// Clamped: with 5 sections, index 9 maps to section 4.
		sectionIndex = Math.max(0, Math.min(sectionIndex, sections.size() - 1));
		return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Finds the last section starting at or before position: starts 0, 3, 7 and position 5
		// give 1. Linear in the number of sections and run for every row drawn.
		for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}
}
