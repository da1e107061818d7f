/*
 * Unwraps a server response before mapping it. It checks the status field named codeName, takes
 * the field named resultName whether it is a nested object or a JSON string, and passes that
 * object to ModelUtils.setModelValues.
 */
package com.albetia.microdoctor.utils;

import android.text.TextUtils;

import com.albetia.utils.tools.ModelUtils;

import org.json.JSONObject;

/**
 * 解析含嵌套对象的实体（@InstanceModel 的属性、ArrayList 属性）；字段映射交给 ModelUtils.setModelValues，@Ignore 的属性跳过
 */
public class HHModelUtils {
	/**
	 * json 为空或不是 JSON 时返回 null；code 不是 100 或没有 result 时返回空实例
	 */
	public static <T> T getModel(String codeName, String resultName, Class<T> clazz, String json, boolean isEnstry) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject result = null;
			if ("100".equals(obj.optString(codeName))) {
				Object value = obj.opt(resultName);
				if (value instanceof JSONObject) {
					result = (JSONObject) value;
				} else if (value instanceof String && ((String) value).trim().startsWith("{")) {
					result = new JSONObject((String) value);
				}
			}
			return ModelUtils.setModelValues(clazz, result == null ? new JSONObject() : result, isEnstry);
		} catch (Exception e) {
			return null;
		}
	}
}
