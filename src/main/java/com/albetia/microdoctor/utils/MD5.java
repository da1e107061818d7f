/*
 * Hashes the UTF-8 bytes of content with MessageDigest and hex-encodes them; any exception gives
 * "".
 */
package com.albetia.microdoctor.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回 32 位小写十六进制
 */
public class MD5 {
	public static String getMD5(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(content.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a byte such as -1 into 255 ("ff"), and %02x pads 10 to
				// "0a".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
