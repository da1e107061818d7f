/*
 * Sends a form POST whose single field carries the map as Base64-encoded JSON, then decodes the
 * Base64 reply; every failure path, a null map included, returns an empty string.
 */
package com.albetia.utils.tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class GetPostUtils {

	/**
	 * POSTs the form field para (each value type-1 encoded, the JSON then encoded with the given
	 * type) and returns the decoded reply, or "" on any failure.
	 */
	public static String getDataByPostEnstry(String url, Map<String, String> map, int type) {
		HttpURLConnection conn = null;
		try {
			JSONObject obj = new JSONObject();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Each value is encoded on its own first: {id: "7"} becomes {"id":"Nw=="}.
				obj.put(entry.getKey(), Base64Utils.encode(value, 1));
			}
			// URL-encoding is needed because Base64 uses +, / and =, which a form body would
			// otherwise misread.
			byte[] body = ("para=" + URLEncoder.encode(Base64Utils.encode(obj.toString(), type), "UTF-8"))
					.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s to read; a timeout throws and ends in the catch.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// Trimmed so a trailing newline does not fail decode's length check, which would
			// return the reply undecoded.
			return Base64Utils.decode(bos.toString("UTF-8").trim(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, including the early return on a non-200 response.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
