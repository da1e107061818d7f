/*
 * Describes one shop entry in a list view: name, id, area, distance, lowest price, image,
 * appointment count and two availability flags. All values are Strings set and read through plain
 * accessors, with no validation or derived values.
 */
package com.albetia.microdoctor.model;

/**
 * Has no isEmpty check of its own, unlike the detail model, so callers must test shop_id
 * themselves.
 */
public class ShopListModel {
	private	String shop_name;
	private	String shop_id;
	private	String distance;
	private	String is_can_appointment;
	private	String is_can_use_coupon;
	private String area_name;
	/**
	 * The price is stored as text; sorting or arithmetic needs parsing first, and null is possible
	 * if never set.
	 */
	private String min_price;
	private String shop_img;
	/**
	 * The count is text, so "10" sorts before "9" if compared as strings.
	 */
	private String appointment_count;
	public String getAppointment_count() {
		return appointment_count;
	}
	public void setAppointment_count(String appointment_count) {
		this.appointment_count = appointment_count;
	}
	public String getShop_img() {
		return shop_img;
	}
	public void setShop_img(String shop_img) {
		this.shop_img = shop_img;
	}
	public String getMin_price() {
		return min_price;
	}
	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}
	public String getArea_name() {
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	public String getIs_can_use_coupon() {
		return is_can_use_coupon;
	}
	public void setIs_can_use_coupon(String is_can_use_coupon) {
		this.is_can_use_coupon = is_can_use_coupon;
	}
	public String getIs_can_appointment() {
		return is_can_appointment;
	}
	public void setIs_can_appointment(String is_can_appointment) {
		this.is_can_appointment = is_can_appointment;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	
}
