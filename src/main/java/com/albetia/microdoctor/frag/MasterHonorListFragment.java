/*
 * Shows honour photos handed in through the "list" fragment argument, without a top bar and with
 * no fetch of its own. Tapping a row opens ImageBrowerActivity at that position with every photo's
 * URLs.
 */
package com.albetia.microdoctor.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetia.microdoctor.ImageBrowerActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.MasterHonorListAdapter;
import com.albetia.microdoctor.model.PhotoListModel;
import com.albetia.utils.ui.frag.HHBaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * [荣誉列表]
 * 
 */
public class MasterHonorListFragment extends HHBaseFragment {

	private ListView listView; 
	private List<PhotoListModel> list;

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.frag_master_info_list, null);
		listView = getView(view, R.id.id_stickynavlayout_innerscrollview);
		addViewToContainer(view);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		// Unchecked cast of the serialized argument; a null or empty list leaves the ListView
		// without an adapter.
		list = (List<PhotoListModel>) getArguments().getSerializable("list");
		if (list != null && list.size() > 0) {
			listView.setAdapter(new MasterHonorListAdapter(context, list));
		}
	}

	@Override
	protected void initListeners() {
		// The click listener is attached only when there is data, matching the adapter check in
		// initValues, so initValues must run first.
		if (list != null && list.size() > 0) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Both URL lists are rebuilt from the whole list in the same order, so arg2
					// indexes both. "list" carries getSource_img values and "big" carries
					// getBig_img; tapping the third row sends posi 2.
					List<String> bigList = new ArrayList<String>();
					List<String> smallList = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						bigList.add(list.get(i).getBig_img());
						smallList.add(list.get(i).getSource_img());
					}
					Intent intent = new Intent();
					intent.setClass(context, ImageBrowerActivity.class);
					intent.putExtra("posi", arg2);
					intent.putExtra("list", (Serializable) smallList);
					intent.putExtra("big", (Serializable) bigList);
					context.startActivity(intent);
				}
			});
		}
	}
}
