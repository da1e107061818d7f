/*
 * Wraps a single help page address string, null until set.
 */
package com.albetia.microdoctor.model;

/**
 * 帮助页面地址
 */
public class HelpModel {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
