/*
 * Holds one saved delivery address with contact, house number, default flag and coordinates, all
 * as strings. isEmpty treats a model without an address id as no address at all, whatever else it
 * holds.
 */
package com.albetia.microdoctor.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ReceiverAddressModel implements Serializable {
	private String address_id;
	private String consignee;
	private String tel_phone;
	private String address;
	private String house_number;
	private String is_default;
	/**
	 * Latitude and longitude are strings, so map or distance code must parse them and handle null.
	 */
	private String latitude;
	private String longitude;

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTel_phone() {
		return tel_phone;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHouse_number() {
		return house_number;
	}

	public void setHouse_number(String house_number) {
		this.house_number = house_number;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public boolean isEmpty() {
		// TextUtils.isEmpty is true for both null and "". A model built with a consignee and phone
		// but no address_id still reports empty.
		return TextUtils.isEmpty(address_id);
	}

}
