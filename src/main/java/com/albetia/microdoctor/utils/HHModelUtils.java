package com.albetia.microdoctor.utils;

import android.text.TextUtils;

import com.albetia.microdoctor.model.Ignore;
import com.albetia.microdoctor.model.InstanceModel;
import com.albetia.utils.tools.Base64Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析含嵌套对象的实体：@InstanceModel 的属性按对象解析，ArrayList 属性按列表解析，@Ignore 的属性跳过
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
			return setModelValues(clazz, result == null ? new JSONObject() : result, isEnstry);
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> T setModelValues(Class<T> clazz, JSONObject obj, boolean isEnstry) throws Exception {
		T t = clazz.newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Ignore.class)) {
				continue;
			}
			field.setAccessible(true);
			String name = field.getName();
			Class<?> type = field.getType();
			if (type == String.class) {
				String value = obj.isNull(name) ? "" : obj.optString(name, "");
				if (isEnstry) {
					value = Base64Utils.decode(value, 1);
				}
				field.set(t, value);
			} else if (List.class.isAssignableFrom(type)) {
				Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				ArrayList<Object> list = new ArrayList<Object>();
				JSONArray array = obj.optJSONArray(name);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						list.add(setModelValues(itemClass, array.getJSONObject(i), isEnstry));
					}
				}
				field.set(t, list);
			} else if (field.isAnnotationPresent(InstanceModel.class)) {
				JSONObject child = obj.optJSONObject(name);
				if (child != null) {
					field.set(t, setModelValues(type, child, isEnstry));
				}
			}
		}
		return t;
	}
}
