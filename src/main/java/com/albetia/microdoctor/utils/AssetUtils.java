/*
 * Builds one HTML page string by concatenation. The given fragment goes unchanged into the body,
 * after a fixed head of charset, viewport and style rules.
 */
package com.albetia.microdoctor.utils;

import android.content.Context;

/**
 * 网页内容工具
 */
public class AssetUtils {
	/**
	 * 把服务器给的 html 片段包成完整页面：适配屏幕宽度，图片不超出屏幕
	 */
	public static String getNewWebContent(Context context, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>body{margin:8px;word-wrap:break-word;}img{max-width:100%;height:auto;}</style>"
				+ "</head><body>" + content + "</body></html>";
	}
}
