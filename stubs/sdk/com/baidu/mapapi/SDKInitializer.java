// Stand-in for the Baidu map SDK initialiser: it only keeps the context it was given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context initializedWith;

	public static void initialize(Context context) {
		initializedWith = context;
	}
}
