/*
 * Holds one row of a master list as eleven strings. It is a lighter form of MasterDetailsModel: it
 * adds native_place, but has no speciality, description, collect flag, comment count or nested
 * lists. Counts, years, distance and fees are text and need parsing before use.
 */
package com.albetia.microdoctor.model;

/**
 * 医生列表数据
 * 
 */
public class MasterListModel {
	/**
	 * There is no isEmpty check here, unlike in MasterDetailsModel, so a missing master_id goes
	 * undetected at this level.
	 */
	private String profession_title, work_place, native_place, work_year,
							master_photo, real_name, master_id, order_count,distance,traffic_fees,free_distance;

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

	public String getNative_place() {
		return native_place;
	}

	public void setNative_place(String native_place) {
		this.native_place = native_place;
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

}
