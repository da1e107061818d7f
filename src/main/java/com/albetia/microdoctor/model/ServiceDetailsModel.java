/*
 * Carries the detail of one service item: name, image, duration, both prices, a detail text,
 * special warnings and ordering information. All fields are strings, and isEmpty uses item_id
 * alone to tell whether the model holds a real item.
 */
package com.albetia.microdoctor.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 服务项目详情
 */
public class ServiceDetailsModel implements Serializable {
	private String item_id;
	private String item_name;
	private String item_img;
	/**
	 * service_time is a string; this class neither parses it nor fixes a unit.
	 */
	private String service_time;
	private String original_price;
	private String present_price;
	private String item_detail;
	private String special_warn;
	private String order_infomation;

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

	public String getItem_detail() {
		return item_detail;
	}

	public void setItem_detail(String item_detail) {
		this.item_detail = item_detail;
	}

	public String getSpecial_warn() {
		return special_warn;
	}

	public void setSpecial_warn(String special_warn) {
		this.special_warn = special_warn;
	}

	public String getOrder_infomation() {
		return order_infomation;
	}

	public void setOrder_infomation(String order_infomation) {
		this.order_infomation = order_infomation;
	}

	public boolean isEmpty() {
		// True for a null or empty item_id regardless of the other fields. A model with only a
		// name filled in still counts as empty.
		return TextUtils.isEmpty(item_id);
	}

}
