/*
 * Pairs an area's id with its display name; both are plain strings, null until set, with no
 * checks.
 */
package com.albetia.microdoctor.model;

/**
 * 区域
 */
public class AreaListModel {
	private String area_id;
	private String area_name;

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

}
