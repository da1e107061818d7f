/*
 * Receives the payment result that the WeChat SDK delivers to this activity, turns it into one of
 * three broadcast actions and closes itself; it shows no screen of its own.
 */
package com.albetia.microdoctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.WXPayTools;

/**
 * 微信支付结果回调：发出广播 pay_state_success / pay_state_cancel / pay_state_failed
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXPayTools.APP_ID);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent above keeps getIntent in step with the intent being handled when the activity
		// is reused.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (!api.handleIntent(intent, this)) {
			// An intent the SDK cannot handle never reaches onResp, so the activity closes at
			// once.
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String action;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			action = "pay_state_success";
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			action = "pay_state_cancel";
		} else {
			// Every other error code, not only a plain failure, is reported as failed.
			action = "pay_state_failed";
		}
		sendBroadcast(new Intent(action));
		finish();
	}
}
