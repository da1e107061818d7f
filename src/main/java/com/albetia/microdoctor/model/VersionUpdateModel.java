/*
 * Holds the fields of a version-update record as Strings, each with a plain getter and setter and
 * no checks.
 */
package com.albetia.microdoctor.model;

/**
 * 版本更新信息
 */
public class VersionUpdateModel {
	private String address;
	private String version_name;
	/**
	 * version_num is text, so comparing two versions means parsing it first; a plain string
	 * comparison puts "10" before "9".
	 */
	private String version_num;
	private String update_time;
	private String update_content;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getVersion_num() {
		return version_num;
	}

	public void setVersion_num(String version_num) {
		this.version_num = version_num;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_content() {
		return update_content;
	}

	public void setUpdate_content(String update_content) {
		this.update_content = update_content;
	}

}
