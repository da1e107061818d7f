/*
 * Finds a view under parent by id, typed to the caller's variable.
 */
package com.albetia.utils.tools;

import android.view.View;

public class ViewHelper {

	public static <T extends View> T getView(View parent, int id) {
		return parent.findViewById(id);
	}
}
