/*
 * Describes one service item in a list: id, name, image, description, duration, both prices and an
 * appointment count. It also has a boolean choose flag for selection, which is the only non-string
 * field and the only one marked @Ignore.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

/**
 * 服务项目
 */
public class ServiceListModel implements Serializable {
	private String item_id;
	private String item_name;
	private String item_img;
	private String item_desc;
	private String service_time;
	private String original_price;
	private String present_price;
	/**
	 * appointment_count is a string, so sorting or ranking by it needs parsing first.
	 */
	private String appointment_count;
	/**
	 * Starts false on every new instance. Java serialization still writes it, because it is not
	 * transient.
	 */
	@Ignore
	private boolean is_chooseIgnore;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_img() {
		return item_img;
	}

	public void setItem_img(String item_img) {
		this.item_img = item_img;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
	}

	public String getService_time() {
		return service_time;
	}

	public void setService_time(String service_time) {
		this.service_time = service_time;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getPresent_price() {
		return present_price;
	}

	public void setPresent_price(String present_price) {
		this.present_price = present_price;
	}

	public String getAppointment_count() {
		return appointment_count;
	}

	public void setAppointment_count(String appointment_count) {
		this.appointment_count = appointment_count;
	}

	/**
	 * The getter name follows the JavaBeans boolean pattern of "is" plus the capitalised field
	 * name, giving isIs_chooseIgnore.
	 */
	public boolean isIs_chooseIgnore() {
		return is_chooseIgnore;
	}

	public void setIs_chooseIgnore(boolean is_chooseIgnore) {
		this.is_chooseIgnore = is_chooseIgnore;
	}

}
