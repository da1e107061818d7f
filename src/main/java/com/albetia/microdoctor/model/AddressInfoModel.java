/*
 * Holds the delivery address of a goods order as three plain strings: consignee, address and
 * phone, each null until set.
 */
package com.albetia.microdoctor.model;

/**
 * 商品订单的收货地址
 */
public class AddressInfoModel {
	private String consignee;
	private String address;
	private String tel_phone;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel_phone() {
		return tel_phone;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

}
