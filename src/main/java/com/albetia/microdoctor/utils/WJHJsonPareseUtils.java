/*
 * Pulls one field out of a response whose body key holds a nested JSON string, optionally
 * Base64-decoding the field's value.
 */
package com.albetia.microdoctor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.albetia.utils.tools.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WJHJsonPareseUtils {

	private static final String TAG = "json_parse";

	/**
	 * 解析返回信息
	 */
	public static String getResponseInfo(String result, String bodyKey,
			String fieldKey, boolean isEnstry) {
		// Empty input, a missing bodyKey or malformed JSON all leave this as ""; a missing
		// fieldKey also gives "" through optString.
		String returnValue = "";
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// The value under bodyKey is itself JSON text, so it is parsed a second time.
				String body = mJsonObject.getString(bodyKey);
				mJsonObject = new JSONObject(body);
				returnValue = mJsonObject.optString(fieldKey);
				if (isEnstry) {
					returnValue = Base64Utils.decode(returnValue, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Logged whether or not parsing succeeded.
		Log.i(TAG, fieldKey + " is==  " + returnValue);
		return returnValue;
	}
}
