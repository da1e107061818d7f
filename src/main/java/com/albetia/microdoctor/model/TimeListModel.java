/*
 * Holds one time slot: its time text and a usage flag, both Strings.
 */
package com.albetia.microdoctor.model;

public class TimeListModel {
	/**
	 * The flag is text; this class gives no meaning to its values.
	 */
	private String is_use;
	private String use_time;
	public String getIs_use() {
		return is_use;
	}
	public void setIs_use(String is_use) {
		this.is_use = is_use;
	}
	public String getUse_time() {
		return use_time;
	}
	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}
	
}
