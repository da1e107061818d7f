// Stand-in for the Baidu location SDK's LocationClient: start() reports the set device position once, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * One report only; Baidu's client repeats fixes when scanning is set.
	 */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(BDLocation.current());
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
