/*
 * Logs the error string of each WeChat SDK response, then passes the response on to the base
 * activity's handling.
 */
package com.albetia.microdoctor.wxapi;

import android.util.Log;

import com.albetia.hhbaseutils.ui.HHWXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXEntryActivity extends HHWXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		Log.i("wx_entry", "reason:" + resp.errStr);
		super.onResp(resp);
	}
	
}
