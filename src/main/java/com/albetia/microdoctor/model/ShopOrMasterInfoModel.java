/*
 * Pairs an id, a name and an address under generic key_ names so one object can describe either a
 * shop or a master.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances travel in an Intent extra or Bundle; all fields are
 * Strings, so nothing else blocks serialization.
 */
public class ShopOrMasterInfoModel implements Serializable {
	private String key_id;
	private String key_address;
	private String key_name;

	public String getKey_id() {
		return key_id;
	}

	public void setKey_id(String key_id) {
		this.key_id = key_id;
	}

	public String getKey_address() {
		return key_address;
	}

	public void setKey_address(String key_address) {
		this.key_address = key_address;
	}

	public String getKey_name() {
		return key_name;
	}

	public void setKey_name(String key_name) {
		this.key_name = key_name;
	}

}
