/*
 * Carries the full detail of one appointment order as strings: order numbers, type and state
 * codes, times, address and contact, quantity and fees. It also holds two nested objects, one for
 * the shop or master and one for the booked service item. Being Serializable lets it go into an
 * Intent or Bundle. Java serialization allows that only if each non-null nested object is
 * serializable too, and ServiceItemInfoModel is.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

/**
 * 预约订单详情，两个嵌套对象由 HHModelUtils 解析
 */
public class AppointOrderDetailsModel implements Serializable {
	private String order_id;
	private String order_sn;
	/**
	 * type, state and is_complaint are kept as raw code strings; this class attaches no meaning or
	 * validation to them.
	 */
	private String type;
	private String state;
	private String is_complaint;
	private String add_time;
	private String time;
	private String address;
	private String consignee;
	private String telphone;
	/**
	 * Counts and money amounts are strings as well, so any arithmetic needs parsing first, and a
	 * null or blank value must be handled by the caller.
	 */
	private String buy_num;
	private String total_fees;
	private String amount_paid;
	private String traffic_fees;
	/**
	 * The two annotated fields are the only non-string members. They stay null until set.
	 */
	@InstanceModel
	private ShopOrMasterInfoModel shopormasterinfo;
	@InstanceModel
	private ServiceItemInfoModel serviceiteminfo;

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

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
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

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}

	public String getTotal_fees() {
		return total_fees;
	}

	public void setTotal_fees(String total_fees) {
		this.total_fees = total_fees;
	}

	public String getAmount_paid() {
		return amount_paid;
	}

	public void setAmount_paid(String amount_paid) {
		this.amount_paid = amount_paid;
	}

	public String getTraffic_fees() {
		return traffic_fees;
	}

	public void setTraffic_fees(String traffic_fees) {
		this.traffic_fees = traffic_fees;
	}

	public ShopOrMasterInfoModel getShopormasterinfo() {
		return shopormasterinfo;
	}

	public void setShopormasterinfo(ShopOrMasterInfoModel shopormasterinfo) {
		this.shopormasterinfo = shopormasterinfo;
	}

	public ServiceItemInfoModel getServiceiteminfo() {
		return serviceiteminfo;
	}

	public void setServiceiteminfo(ServiceItemInfoModel serviceiteminfo) {
		this.serviceiteminfo = serviceiteminfo;
	}

}
