// Stand-in for the Tencent XG push SDK's XGPushManager: registration always succeeds, no push service is contacted.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	/**
	 * Calls back onSuccess on the main thread with a device token made from the account.
	 */
	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess("token_" + account, 0);
			}
		});
	}
}
