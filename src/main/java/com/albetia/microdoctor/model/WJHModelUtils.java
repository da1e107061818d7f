/*
 * Wraps ModelUtils.setModelValues so callers can turn a JSON string into a model with one call,
 * getting null instead of an exception.
 */
package com.albetia.microdoctor.model;

import android.util.Log;

import com.albetia.utils.tools.ModelUtils;

import org.json.JSONObject;

public class WJHModelUtils {
	/**
	 * 把 json 字符串解析为 clazz 的实例，失败时返回 null
	 */
	public static <T> T getModel(Class<T> clazz, String data, boolean isEnstry) {
		T t = null;
		if (data != null) {
			try {
				// Creating a throwaway instance first means a class without an accessible
				// no-argument constructor throws here and the method returns null.
				t = clazz.newInstance();
				// A string that is not a JSON object throws JSONException here; it is caught
				// below, logged, and null is returned.
				JSONObject obj = new JSONObject(data);
				t = ModelUtils.setModelValues(clazz, obj, isEnstry);
			} catch (Exception e) {
				Log.i("ModelUtils", "获取 实例错误==" + e.getClass() + "==" + e.getMessage());
			}
		}

		return t;
	}
}
