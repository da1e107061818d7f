/*
 * Describes one of the user's coupons: id, name, amount, type code, state code and validity
 * period. Everything is kept as a string. The amount must be parsed before any arithmetic, and the
 * type and state codes carry no meaning inside this class.
 */
package com.albetia.microdoctor.model;

/**
 * 我的优惠券
 */
public class MyCouponListModel {
	private String coupon_id;
	private String coupon_name;
	private String coupon_amount;
	private String type;
	private String state;
	private String validity_period;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}

	public String getCoupon_amount() {
		return coupon_amount;
	}

	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getValidity_period() {
		return validity_period;
	}

	public void setValidity_period(String validity_period) {
		this.validity_period = validity_period;
	}

}
