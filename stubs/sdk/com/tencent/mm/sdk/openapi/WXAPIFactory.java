// Stand-in for the WeChat Open SDK's WXAPIFactory: there is no WeChat app; each request is answered at once through the app's own wxapi entry activity.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** The request sent last, for tests to look at. */
	public static BaseReq lastRequest;
	/**
	 * errCode of the next answer. It is "cancelled" (not paid, not shared) unless a test sets it,
	 * e.g. to BaseResp.ErrCode.ERR_OK; it goes back to "cancelled" after each answer.
	 */
	public static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	private static final String KEY_TYPE = "stub_wx_type";
	private static final String KEY_ERR_CODE = "stub_wx_err_code";
	private static final String KEY_TRANSACTION = "stub_wx_transaction";
	private static final String KEY_EXT_DATA = "stub_wx_ext_data";

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The appId is neither checked nor kept.
		return new StubWXAPI(context);
	}

	private static class StubWXAPI implements IWXAPI {
		private Context context;

		StubWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * Starts <package>.wxapi.WXPayEntryActivity for a PayReq, <package>.wxapi.WXEntryActivity
		 * for anything else, with the answer in the intent.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			lastRequest = req;
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + (req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
			intent.putExtra(KEY_TYPE, req.getType());
			intent.putExtra(KEY_ERR_CODE, nextErrCode);
			intent.putExtra(KEY_TRANSACTION, req.transaction);
			if (req instanceof PayReq) {
				intent.putExtra(KEY_EXT_DATA, ((PayReq) req).extData);
			}
			nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(KEY_TYPE)) {
				return false;
			}
			BaseResp resp;
			if (intent.getIntExtra(KEY_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
				PayResp payResp = new PayResp();
				payResp.extData = intent.getStringExtra(KEY_EXT_DATA);
				resp = payResp;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
			// Only onResp is ever called; WeChat's handleIntent also passes requests coming from
			// WeChat to onReq.
			handler.onResp(resp);
			return true;
		}
	}
}
