/*
 * Shows services handed in through the "list" argument and opens ServiceDetailsActivity with the
 * tapped item's id. The first item's choose flag is set on setup, and Change moves the flag so
 * only the given position keeps it.
 */
package com.albetia.microdoctor.frag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ServiceDetailsActivity;
import com.albetia.microdoctor.adapter.MasterServiceListAdapter;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.utils.ui.frag.HHBaseFragment;

import java.util.List;

public class MasterServiceListFragment extends HHBaseFragment {

	private ListView listView;
	private List<ServiceListModel> list;
	private MasterServiceListAdapter adapter;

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
		// Unchecked cast of the serialized argument; with a null or empty list no adapter is set
		// and adapter stays null.
		list = (List<ServiceListModel>) getArguments().getSerializable("list");
		if (list != null && list.size() > 0) {
			// The first service is flagged before the adapter is built, so its first draw shows it
			// chosen.
			list.get(0).setIs_chooseIgnore(true);
			adapter = new MasterServiceListAdapter(context, list);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void initListeners() {
		Log.i("xiao", "initListeners==");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(context,	ServiceDetailsActivity.class);
				// Positions map straight to list indexes because this ListView gets no header
				// views here.
				intent.putExtra("id", list.get(arg2).getItem_id());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sets the flag on position and clears it on every other item. For example, Change(2, …) on
	 * four items leaves only the third flagged, and a position outside the list clears them all.
	 */
	public void Change(int position, boolean isChecked) {
        for (int i = 0; i < list.size(); i++) {
        	if(i == position)
        		list.get(i).setIs_chooseIgnore(true);
        	else
        		list.get(i).setIs_chooseIgnore(false);
            adapter.notifyDataSetChanged();
        }
    }
}
