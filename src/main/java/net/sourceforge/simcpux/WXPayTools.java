/*
 * Builds a payment request from an order number, an amount and a description, and hands it to the
 * payment SDK. One shared instance serves all callers. Each pay call creates and registers its own
 * API object with the app id.
 */
package net.sourceforge.simcpux;

import android.content.Context;

import com.albetia.hhbaseutils.share.ShareUtils;
import com.albetia.microdoctor.utils.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：结果由 wxapi.WXPayEntryActivity 以广播 pay_state_* 发出
 */
public class WXPayTools {
	// 微信开放平台的 AppID（与分享同一个）和商户号（占位，需换成签约的值）
	public static final String APP_ID = ShareUtils.WX_APP_ID;
	private static final String MCH_ID = "1000000000";

	private static WXPayTools instance;

	private WXPayTools() {
	}

	/**
	 * Created lazily on first use. The method is synchronized, so concurrent first calls get the
	 * same instance.
	 */
	public static synchronized WXPayTools getInstance(Context context) {
		if (instance == null) {
			instance = new WXPayTools();
		}
		return instance;
	}

	/**
	 * @param totalFee
	 *            金额，单位元
	 */
	public void pay(Context context, String outTradeNo, String totalFee, String body) {
		// The application context is passed, not the caller's context, so the API object does not
		// refer to an Activity.
		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		// 预支付单号应由商户后台向微信统一下单获得，这里没有该接口，用订单号代替
		req.prepayId = outTradeNo;
		req.packageValue = "Sign=WXPay";
		// The nonce is an MD5 of the nanosecond clock, so two requests get different values.
		req.nonceStr = MD5.getMD5(String.valueOf(System.nanoTime()));
		// The timestamp is in whole seconds: 12345 ms gives "12".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The amount goes only into extData; no other field of the request carries it.
		req.extData = totalFee;
		api.sendReq(req);
	}
}
