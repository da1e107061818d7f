/*
 * Gives one location fix per request. Each getLocation call creates its own client, waits for the
 * first result, stops the client and passes the result to the listener; the singleton itself holds
 * no location state.
 */
package com.albetia.microdoctor.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：每次请求定位一次，在主线程回调
 */
public class BDLocationUtils {
	private static BDLocationUtils instance;

	public static synchronized BDLocationUtils getInstance() {
		if (instance == null) {
			instance = new BDLocationUtils();
		}
		return instance;
	}

	public void getLocation(Context context, final onGetLocationListener listener) {
		// Uses the application context, so the client keeps no reference to the caller's Activity.
		final LocationClient client = new LocationClient(context.getApplicationContext());
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				listener.getLocation(location);
			}
		});
		client.start();
	}

	public interface onGetLocationListener {
		void getLocation(BDLocation location);
	}
}
