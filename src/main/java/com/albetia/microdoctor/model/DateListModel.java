/*
 * Holds one selectable appointment date as three strings: a display name, a time value, and a
 * selection flag that is a string rather than a boolean.
 */
package com.albetia.microdoctor.model;

/**
 * 预约日期，本地生成
 */
public class DateListModel {
	private String date_name;
	private String date_time;
	private String is_selected;

	public String getDate_name() {
		return date_name;
	}

	public void setDate_name(String date_name) {
		this.date_name = date_name;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getIs_selected() {
		return is_selected;
	}

	public void setIs_selected(String is_selected) {
		this.is_selected = is_selected;
	}

}
