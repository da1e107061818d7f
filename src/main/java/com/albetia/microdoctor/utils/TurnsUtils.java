/*
 * Converts strings to numbers; each method swallows parse failures and returns a fixed fallback
 * instead of throwing.
 */
package com.albetia.microdoctor.utils;

import android.text.TextUtils;

/**
 * 
 * 
 * 类描述：  string---int---float 相互转换
 */
public class TurnsUtils {
	/**
	 * int s= getInt(num);
	 */
	public static int getInt(String content) {
		
		// -1 is returned both for empty input and for text such as "12a" or "12.5" that Integer
		// cannot parse.
		int num=-1; 
		
		if (!TextUtils.isEmpty(content)) {
			try {
				  num=Integer.valueOf(content);
			} catch (Exception e) {
			}
		}
		return num;
		
	}/**
	 * float f=  getFloat(num);
	 */
	public static float getFloat(String content) {
		float num=0;
		if (TextUtils.isEmpty(content)) {
			num=0;
		}else {
			// Non-empty text that fails to parse yields -1, while empty or null input yields 0.
			num=-1;
			try {
				  num=Float.valueOf(content);
			} catch (Exception e) {
			}
		}
		return num;
	}
	
	public static double getDouble(String content){
		// Empty and unparsable input both yield 0.
		double num=0;
		if (!TextUtils.isEmpty(content)) {
			try {
				  num=Double.valueOf(content);
			} catch (Exception e) {
			}
		}
		return num;
	}
	
	
}
