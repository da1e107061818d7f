/*
 * Extracts values from JSON response strings: an integer status code, the raw text of a named
 * field, or a named field run through Base64Utils.decode, optionally after reading one field from
 * a nested JSON object. Each method parses its input afresh and keeps no state, so calls can come
 * in any order; empty input or a JSONException yields the fallback of -1 or an empty string.
 */
package com.albetia.microdoctor.data;

import android.text.TextUtils;

import com.albetia.utils.tools.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
	public static int getResponceCode(String json)
	{
		// The key defaults to "code", so {"code":"200"} gives 200.
		return getResponceCode(json, "code");
	}
	/**
	 * @param json
	 * @param name
	 * @return -1  失败
	 *   其他   返回状态
	 */
	public static int getResponceCode(String json,String name)
	{
		// -1 comes back for empty input and for a parse failure or missing key alike, so callers
		// cannot tell these cases apart from a server code of -1.
		int code = -1;
		if(!TextUtils.isEmpty(json))
		{
			JSONObject object;
			try {
				object = new JSONObject(json);
				code = Integer.valueOf(object.getString(name));
			} catch(JSONException e)
			{
				e.printStackTrace();
				return -1;
			}
		}
		return code;
	}
	/**
	 * @param json
	 * @param name
	 * @return 根据接口字段名称获取json中对应数据主体（解密后）
	 */
	public static String getParaByname(String json,String name)
	{
		String value = "";
		if(!TextUtils.isEmpty(json))
		{
			JSONObject object;
			try {
				object = new JSONObject(json);
				// The field text goes through Base64Utils.decode with mode 1; getResult lets the
				// caller choose the mode instead.
				value = Base64Utils.decode(object.getString(name),1);
			} catch(JSONException e)
			{
				e.printStackTrace();
				return "";
			}
		}
		return value;
	}
	/**
	 * @param json
	 * @param name
	 * @return 根据接口字段名称获取json中对应数据主体（不解密）
	 */
	public static String getParaBynameNoDencstry(String json,String name)
	{
		String value = "";
		if(!TextUtils.isEmpty(json))
		{
			JSONObject object;
			try {
				object = new JSONObject(json);
				// This is the same lookup as getParaByname, but the field text is returned
				// unchanged.
				value = object.getString(name);
			} catch(JSONException e)
			{
				e.printStackTrace();
				return "";
			}
		}
		return value;
	}
	/**
	 * 获取json中数据主体，并可传入fieldName可从主体中获取对应字段值，结果按type解码
	 */
	public static String getResult(String json,String name,String fieldName,int type)
	{
		String result = "";
		// There is no empty-input guard here; an empty json makes the constructor throw
		// JSONException, which is caught, so the result is "".
		try {
			JSONObject object = new JSONObject(json);
			String body = object.getString(name);
			if(TextUtils.isEmpty(fieldName))
			{
				result = Base64Utils.decode(body, type);
			}else 
			{
				// With a fieldName, the named field must itself hold JSON object text; for
				// example, name "data" with {"data":"{\"token\":\"x\"}"} and fieldName "token"
				// decodes only "x".
				JSONObject bodyObject = new JSONObject(body);
				result = Base64Utils.decode(bodyObject.getString(fieldName),type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		
		return result;
	}

}
