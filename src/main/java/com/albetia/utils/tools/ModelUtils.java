/*
 * Builds model objects from a server reply by reflection, matching each field name to a JSON key.
 * getModel and getModelList read the reply code and result under caller-given keys, and
 * setModelValues fills one instance. setModelValues recurses into nested objects and, through
 * addModels, into lists of models. parse lets any of these values also arrive as a string holding
 * JSON. The private four-argument setModelValues takes the value for missing strings, which is
 * null for the empty-model case and "" otherwise.
 */
package com.albetia.utils.tools;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the reply JSON onto model classes whose fields are named like the JSON keys. null means the
 * reply was empty or not JSON; a code other than 100 gives an empty list, or an empty model whose
 * strings stay null (callers tell it from a found one by its id being null).
 */
public class ModelUtils {

	public static <T> T getModel(String codeName, String resultName, Class<T> clazz, String json,
			boolean isEnstry) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Object result = null;
			// optString compares the code as text, so both "100" and the number 100 match. A
			// missing code or any other value skips the result entirely.
			if ("100".equals(obj.optString(codeName))) {
				result = parse(obj.opt(resultName));
			}
			// A missing result, an array, or text that is not a JSON object all lead here. Strings
			// stay null, list fields get empty lists, and other fields keep their initial values.
			if (!(result instanceof JSONObject)) {
				return setModelValues(clazz, new JSONObject(), isEnstry, null);
			}
			return setModelValues(clazz, (JSONObject) result, isEnstry);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> List<T> getModelList(String codeName, String resultName, Class<T> clazz,
			String json, boolean isEnstry) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			List<T> list = new ArrayList<>();
			if ("100".equals(obj.optString(codeName))) {
				Object result = parse(obj.opt(resultName));
				// Only an array fills the list, and addModels skips any item that is not an
				// object, so the list can be shorter than the array.
				if (result instanceof JSONArray) {
					addModels(list, clazz, (JSONArray) result, isEnstry);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fields that are static, end in "Ignore" or carry an @Ignore annotation are left alone.
	 * Strings absent from obj become "", lists absent become empty lists.
	 */
	public static <T> T setModelValues(Class<T> clazz, JSONObject obj, boolean isEnstry) throws Exception {
		return setModelValues(clazz, obj, isEnstry, "");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> T setModelValues(Class<T> clazz, JSONObject obj, boolean isEnstry, String absent)
			throws Exception {
		// The class needs an accessible no-argument constructor. A failure here reaches the public
		// methods' catch blocks, so they return null.
		T t = clazz.newInstance();
		// Walks up the superclasses so inherited fields are filled too, with the most derived
		// class's fields first.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String name = field.getName();
				if (Modifier.isStatic(field.getModifiers()) || name.endsWith("Ignore") || isIgnored(field)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				if (type == String.class) {
					// isNull is true both for a missing key and for JSON null, so {"name":null}
					// and {} give the same result.
					String value = obj.isNull(name) ? absent : obj.optString(name);
					// Decoding is skipped for null, so strings in the empty model stay null even
					// when isEnstry is set.
					field.set(t, isEnstry && value != null ? Base64Utils.decode(value, 1) : value);
				} else if (List.class.isAssignableFrom(type)) {
					List list = new ArrayList();
					Object value = parse(obj.opt(name));
					// The item class comes from the field's generic argument, so a raw List field
					// always ends up as an empty list.
					if (value instanceof JSONArray && field.getGenericType() instanceof ParameterizedType) {
						Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType())
								.getActualTypeArguments()[0];
						addModels(list, item, (JSONArray) value, isEnstry);
					}
					field.set(t, list);
				} else if (obj.isNull(name)) {
					continue;
				} else if (type == int.class || type == Integer.class) {
					// optInt also converts a numeric string, so "7" gives 7, and a value that
					// cannot convert gives 0.
					field.set(t, obj.optInt(name));
				} else if (type == long.class || type == Long.class) {
					field.set(t, obj.optLong(name));
				} else if (type == double.class || type == Double.class) {
					field.set(t, obj.optDouble(name));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(t, obj.optBoolean(name));
				} else if (!type.isPrimitive()) {
					Object value = parse(obj.opt(name));
					if (value instanceof JSONObject) {
						field.set(t, setModelValues(type, (JSONObject) value, isEnstry));
					}
				}
			}
		}
		return t;
	}

	private static <T> void addModels(List<T> list, Class<T> clazz, JSONArray array, boolean isEnstry)
			throws Exception {
		for (int i = 0; i < array.length(); i++) {
			Object item = parse(array.opt(i));
			if (item instanceof JSONObject) {
				list.add(setModelValues(clazz, (JSONObject) item, isEnstry));
			}
		}
	}

	private static boolean isIgnored(Field field) {
		for (Annotation annotation : field.getAnnotations()) {
			// The annotation is matched by simple name, so an Ignore annotation from any package
			// counts, as long as it is kept at runtime.
			if ("Ignore".equals(annotation.annotationType().getSimpleName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A value may be nested JSON or a string that holds JSON.
	 */
	private static Object parse(Object value) {
		if (value instanceof String) {
			try {
				// "[1,2]" becomes a JSONArray; text that fails to parse is returned as it came.
				return new JSONTokener((String) value).nextValue();
			} catch (JSONException e) {
				return value;
			}
		}
		return value;
	}
}
