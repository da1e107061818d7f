/*
 * Holds one message entry: its id, title, a type code and creation time. All are strings with no
 * parsing or validation, each null until set.
 */
package com.albetia.microdoctor.model;

/**
 * 消息
 */
public class MsgModel {
	private String system_id;
	private String title;
	private String type;
	private String add_time;

	public String getSystem_id() {
		return system_id;
	}

	public void setSystem_id(String system_id) {
		this.system_id = system_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
