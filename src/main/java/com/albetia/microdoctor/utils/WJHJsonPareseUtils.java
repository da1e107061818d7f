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
	public static String getResponseInfo(String result, String param1Key,
			String param2Key, boolean param2Type) {
		// Stays empty when result is empty or any JSON lookup fails.
		String returnValue = "";
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// The value under param1Key is itself JSON text, so it is parsed a second time.
				String param1 = mJsonObject.getString(param1Key);
				mJsonObject = new JSONObject(param1);
				returnValue = mJsonObject.optString(param2Key);
				if (param2Type) {
					returnValue = Base64Utils.decode(returnValue, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.i(TAG, param2Key + " is==  " + returnValue);
		return returnValue;
	}
}
