/*
 * Holds one master's detail record: profile strings, distance and fee text, counts, a collect
 * flag, and two nested lists for service items and photos. Every scalar is stored as a String,
 * including counts, years, fees and distances, so callers must parse it before any arithmetic.
 * isEmpty treats the whole record as absent when master_id is null or empty, whatever the other
 * fields hold.
 */
package com.albetia.microdoctor.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 医生详情
 * 
 */
public class MasterDetailsModel {
	/**
	 * Fee, distance and description text; no unit or number format is enforced here.
	 */
	private String traffic_fees,free_distance,master_desc;

	/**
	 * is_collect is a String, not a boolean, so tests on it depend on the exact text received.
	 */
	private String profession_title, work_place, speciality, work_year,
			master_photo, real_name, master_id, is_collect,comment_count,order_count,distance;
	/**
	 * The nested lists stay null until set, and the getters return the stored list itself, so
	 * edits made through them change this model.
	 */
	private ArrayList<ServiceListModel> serviceitemlist;
	private ArrayList<PhotoListModel> photolist;
	
	public String getFree_distance() {
		return free_distance;
	}

	public void setFree_distance(String free_distance) {
		this.free_distance = free_distance;
	}

	public String getTraffic_fees() {
		return traffic_fees;
	}

	public void setTraffic_fees(String traffic_fees) {
		this.traffic_fees = traffic_fees;
	}

	public String getMaster_desc() {
		return master_desc;
	}

	public void setMaster_desc(String master_desc) {
		this.master_desc = master_desc;
	}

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

	public String getOrder_count() {
		return order_count;
	}

	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getProfession_title() {
		return profession_title;
	}

	public void setProfession_title(String profession_title) {
		this.profession_title = profession_title;
	}

	public String getWork_place() {
		return work_place;
	}

	public void setWork_place(String work_place) {
		this.work_place = work_place;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getWork_year() {
		return work_year;
	}

	public void setWork_year(String work_year) {
		this.work_year = work_year;
	}

	public String getMaster_photo() {
		return master_photo;
	}

	public void setMaster_photo(String master_photo) {
		this.master_photo = master_photo;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getMaster_id() {
		return master_id;
	}

	public void setMaster_id(String master_id) {
		this.master_id = master_id;
	}

	public ArrayList<ServiceListModel> getServiceitemlist() {
		return serviceitemlist;
	}

	public void setServiceitemlist(ArrayList<ServiceListModel> serviceitemlist) {
		this.serviceitemlist = serviceitemlist;
	}

	public ArrayList<PhotoListModel> getPhotolist() {
		return photolist;
	}

	public void setPhotolist(ArrayList<PhotoListModel> photolist) {
		this.photolist = photolist;
	}

	/**
	 * Example: a master_id of "" or null gives true even when real_name is set, while any
	 * non-empty id such as "7" gives false.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(master_id);
	}

}
