/*
 * Two static helpers: a regex check for mobile numbers, and half-up rounding of a float to a fixed
 * number of decimals.
 */
package com.albetia.microdoctor.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 格式校验与数字格式化
 */
public class WJHFormatUtils {
	/**
	 * 是否为手机号
	 */
	public static boolean isTel(String tel) {
		return !TextUtils.isEmpty(tel) && tel.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 保留 count 位小数，如 setDecimalCount(12.5f, 2) 得到 "12.50"
	 */
	public static String setDecimalCount(float value, int count) {
		// Going through Float.toString gives BigDecimal the short decimal text, so 2.675f becomes
		// "2.675" and rounds half up to "2.68".
		return new BigDecimal(Float.toString(value)).setScale(count, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
