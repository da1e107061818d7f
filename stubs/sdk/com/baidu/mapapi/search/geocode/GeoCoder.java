// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding knows only the set device position (see BDLocation.current()).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers on the main thread. The set position gets its city and district; any other point gets
	 * an address without them.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		BDLocation current = BDLocation.current();
		final ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
		// Baidu's geocoder looks the point up; here one more than 1e-6 degrees off the set
		// position gets null city and district.
		if (Math.abs(option.location.latitude - current.getLatitude()) < 1e-6
				&& Math.abs(option.location.longitude - current.getLongitude()) < 1e-6) {
			address.city = current.getCity();
			address.district = current.getDistrict();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
				}
			}
		});
		return true;
	}

	/** Releases the listener: no answer reaches it afterwards. */
	public void destroy() {
		listener = null;
	}
}
