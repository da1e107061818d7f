/*
 * Turns UTF-8 text into single-line Base64 and back; both methods return a string for every input
 * instead of throwing.
 */
package com.albetia.utils.tools;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text. Type 1 (single values) and type 2 (whole payloads) use the same standard
 * alphabet without line breaks.
 */
public class Base64Utils {

	public static String encode(String s, int type) {
		if (s == null) {
			return "";
		}
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * null or "" gives ""; text that is not Base64 is returned unchanged.
	 */
	public static String decode(String s, int type) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		// A cheap shape check before decoding: "abc" has length 3 and comes back untouched, as
		// does anything with characters outside the alphabet.
		if (s.length() % 4 != 0 || !s.matches("[A-Za-z0-9+/]*={0,2}")) {
			return s;
		}
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
