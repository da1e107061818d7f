/*
 * Builds an order string from the fixed partner and seller values plus the caller's order fields.
 * It runs the Alipay PayTask on a new thread and posts the raw result string to the caller's
 * Handler; isSuccess then reads resultStatus out of that string.
 */
package com.albetia.microdoctor.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：结果以 what = 10000、obj = 结果字符串 发给 handler
 */
public class AlipayTools {
	public static final int SDK_PAY_FLAG = 10000;
	// 商户号和收款账号（占位，需换成签约的值）
	private static final String PARTNER = "2088000000000000";
	private static final String SELLER = "pay@microdoctor.example";

	public static void pay(final Activity activity, final Handler handler, String subject, String body, String price,
			String outTradeNo) {
		final String orderInfo = getOrderInfo(subject, body, price, outTradeNo);
		// PayTask.pay blocks until the payment screen finishes, so it runs off the calling thread
		// and the result comes back through the Handler.
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				Message msg = handler.obtainMessage();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * resultStatus 为 9000 表示支付成功
	 */
	public static boolean isSuccess(String result) {
		return "9000".equals(getValue(result, "resultStatus"));
	}

	private static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/**
	 * Returns the text between "key={" and the next "}". For "resultStatus={9000};memo={}" and the
	 * key resultStatus it returns "9000"; a key that is not present gives "".
	 */
	private static String getValue(String result, String key) {
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start == -1) {
			return "";
		}
		start += prefix.length();
		return result.substring(start, result.indexOf("}", start));
	}
}
