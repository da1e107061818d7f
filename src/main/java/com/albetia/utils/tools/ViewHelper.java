package com.albetia.utils.tools;

import android.view.View;

public class ViewHelper {

	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View parent, int id) {
		return (T) parent.findViewById(id);
	}
}
