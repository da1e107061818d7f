/*
 * Shows a full-screen popup list dropped down from an anchor view, backed by either an area
 * adapter or a plain string adapter. Tapping an item closes the popup and reports the item's
 * position, while tapping the popup's root layout only closes it. Every close, whichever path
 * triggers it, reaches the caller through onWindowDismiss on the same listener.
 */
package com.albetia.microdoctor.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.AreaListAdapter;
import com.albetia.microdoctor.adapter.CommStringListAdapter;
import com.albetia.microdoctor.imp.OnWindowItemClickListener;
import com.albetia.microdoctor.model.AreaListModel;
import com.albetia.utils.tools.ViewHelper;

import java.util.List;

public class WindowUtils {
	/**
	 * Shows a full-screen list popup under vLeftSelectedContainer; vLocation only supplies the
	 * context. stringList is used only when areaList is null.
	 */
	public static void showStringWindow(View vLocation,
			View vLeftSelectedContainer, List<AreaListModel> areaList,
			List<String> stringList,
			final OnWindowItemClickListener listener) {
		Context context = vLocation.getContext();
		View view = View.inflate(context, R.layout.popup_common_string, null);
		final PopupWindow window = new PopupWindow(context);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.MATCH_PARENT);
		ListView lvLeft = ViewHelper.getView(view, R.id.lv_left);
		if (areaList == null) {
			CommStringListAdapter adapter = new CommStringListAdapter(context,
					stringList);
			lvLeft.setAdapter(adapter);
		} else {
			AreaListAdapter adapter = new AreaListAdapter(context,
					areaList);
			lvLeft.setAdapter(adapter);
		}
		window.setContentView(view);
		// Focusable lets the back key close the popup, and outside-touchable together with the
		// background drawable set below lets touches outside it close it too.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.black));
		window.setBackgroundDrawable(colorDrawable);
		window.setAnimationStyle(R.style.anim_window_select);

		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Closing here also fires the dismiss listener, so a pick gives the caller both
				// onWindowDismiss and onWindowItemClick.
				window.dismiss();
				if (listener != null) {
					listener.onWindowItemClick(position);
				}
			}
		});

		// Catches taps on the popup's root layout outside the list rows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onWindowDismiss();
				}
			}
		});

		window.showAsDropDown(vLeftSelectedContainer);
	}
}
