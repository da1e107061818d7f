/*
 * Summarises one appointment order for a list: identifiers, type and state codes, a complaint
 * flag, service item name, a name, time, address and fees. It is Serializable and all fields are
 * strings, so a whole row can be placed in an Intent extra.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

/**
 * 预约订单
 */
public class MyOrderListModel implements Serializable {
	private String order_id;
	private String order_sn;
	private String type;
	private String state;
	/**
	 * is_complaint is a string flag, not a boolean, so callers compare its text.
	 */
	private String is_complaint;
	private String item_name;
	private String name;
	private String time;
	private String address;
	/**
	 * total_fees and traffic_fees are kept apart; nothing here adds them or checks that either is
	 * numeric.
	 */
	private String total_fees;
	private String traffic_fees;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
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

	public String getIs_complaint() {
		return is_complaint;
	}

	public void setIs_complaint(String is_complaint) {
		this.is_complaint = is_complaint;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTotal_fees() {
		return total_fees;
	}

	public void setTotal_fees(String total_fees) {
		this.total_fees = total_fees;
	}

	public String getTraffic_fees() {
		return traffic_fees;
	}

	public void setTraffic_fees(String traffic_fees) {
		this.traffic_fees = traffic_fees;
	}

}
