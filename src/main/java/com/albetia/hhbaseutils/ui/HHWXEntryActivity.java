/*
 * WeChat delivers share results to this activity, which closes on any response.
 */
package com.albetia.hhbaseutils.ui;

import android.app.Activity;
import android.os.Bundle;

import com.albetia.hhbaseutils.share.ShareUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to a share and closes.
 */
public class HHWXEntryActivity extends Activity implements IWXAPIEventHandler {
	protected IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ShareUtils.WX_APP_ID);
		// An intent the API does not handle closes the activity at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Closes whatever the response's result is; success and failure are treated alike.
		finish();
	}
}
