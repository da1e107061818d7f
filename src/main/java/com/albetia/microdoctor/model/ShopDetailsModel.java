/*
 * Holds the details of one shop as plain string fields plus three lists of service items, coupons
 * and photos, all read and written through paired getters and setters. Every scalar, including
 * flags, coordinates, distance and counts, is kept as a String, so any parsing or comparison is
 * left to callers. isEmpty is the one method with logic: it treats the whole record as blank based
 * only on shop_id.
 */
package com.albetia.microdoctor.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 美容院详情
 *
 */
public class ShopDetailsModel {

	/**
	 * The three lists stay null until their setters run; setters keep the caller's list reference
	 * and getters hand back that same object, so edits made through either side show in this
	 * model.
	 */
	private ArrayList<ServiceListModel> serviceitemlist;
	private ArrayList<CouponListModel> couponlist;
	private ArrayList<PhotoListModel> photolist;
	private String shop_id;
	private String shop_name;
	private String tel_phone;
	private String shop_address;
	private String distance;
	/**
	 * Both flags are raw strings; nothing in this class interprets their values.
	 */
	private String is_can_appointment;
	private String is_can_use_coupon;
	/**
	 * Coordinates are kept as text, so map or distance code must convert them and handle null or
	 * malformed values itself.
	 */
	private String longitude;
	private String latitude;
	/**
	 * A count held as text, not a number.
	 */
	private String comment_count;
	private String is_collect;

	public String getIs_collect() {
		return is_collect;
	}
	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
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
	public String getShop_address() {
		return shop_address;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public String getTel_phone() {
		return tel_phone;
	}
	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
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

	public ArrayList<PhotoListModel> getPhotolist() {
		return photolist;
	}

	public void setPhotolist(ArrayList<PhotoListModel> photolist) {
		this.photolist = photolist;
	}
	public ArrayList<ServiceListModel> getServiceitemlist() {
		return serviceitemlist;
	}

	public void setServiceitemlist(ArrayList<ServiceListModel> serviceitemlist) {
		this.serviceitemlist = serviceitemlist;
	}

	public ArrayList<CouponListModel> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(ArrayList<CouponListModel> couponlist) {
		this.couponlist = couponlist;
	}
	/**
	 * TextUtils.isEmpty is true for null or zero length, so a record whose shop_id was never set
	 * or is "" counts as empty even when other fields are filled, while " " does not count as
	 * empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(shop_id);
	}
	
}
