// Stand-in for the Alipay SDK's PayTask: no Alipay app or service; every payment answers "cancelled" (6001) unless a test set nextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/**
	 * resultStatus of the next answer; only a test sets it (e.g. "9000" = paid). It goes back to
	 * "6001" after each answer.
	 */
	public static String nextResultStatus = "6001";
	/** The order string paid last, for tests to look at. */
	public static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once, ignoring isShowPayLoading; Alipay's SDK blocks while its payment screen
	 * runs.
	 */
	public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		String status = nextResultStatus;
		nextResultStatus = "6001";
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={" + status + "};memo={用户中途取消};result={}";
	}
}
