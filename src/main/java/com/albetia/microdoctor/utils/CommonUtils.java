/*
 * Small helpers used across screens: a device id with two fallbacks, a text label for an
 * order-state code, and a formatted line total from a price and a count given as strings.
 */
package com.albetia.microdoctor.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.albetia.microdoctor.R;

import java.text.DecimalFormat;

/**
 * 通用工具
 */
public class CommonUtils {
	/**
	 * 设备号，用作推送账号和登录的 device_token；取不到 IMEI 时用 ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = manager.getDeviceId();
		} catch (SecurityException e) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The last fallback is a fixed constant, so the method never returns null or empty.
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}
		return imei;
	}

	/**
	 * 商品订单状态：1 未付款，2 待发货，3 已取消，4 已发货，5 已收货
	 */
	public static String getOrderStateStr(Context context, String state) {
		switch (TurnsUtils.getInt(state)) {
		case 1:
			return context.getString(R.string.not_pay);
		case 2:
			return context.getString(R.string.wait_send);
		case 3:
			return context.getString(R.string.already_cancel);
		case 4:
			return context.getString(R.string.already_send);
		case 5:
			return context.getString(R.string.already_accept);
		// Any other value that TurnsUtils.getInt returns gives an empty label.
		default:
			return "";
		}
	}

	/**
	 * 单价乘数量，数量为空时按 0 算
	 */
	public static String getTotalMoney(Context context, String price, String num) {
		float price_item = TextUtils.isEmpty(price) ? 0f : Float.valueOf(price);
		int count = TextUtils.isEmpty(num) ? 0 : Integer.valueOf(num);
		DecimalFormat df = new DecimalFormat("#0.00");
		// For price "12.5" and num "3" the product is 37.5, formatted as "37.50" and placed into
		// the format_service_price string.
		return String.format(context.getString(R.string.format_service_price), df.format(count * price_item));
	}
}
