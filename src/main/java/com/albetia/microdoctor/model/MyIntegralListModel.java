/*
 * Holds one score record with the same shape as MyAccountListModel, using use_score and
 * receive_score in place of the two fee fields; every value is a string.
 */
package com.albetia.microdoctor.model;

/**
 * 积分记录
 * 
 */
public class MyIntegralListModel {
	/**
	 * Score values are text, so summing or comparing them needs parsing first, and an empty or
	 * null value is not rejected here.
	 */
	private String add_time, use_score, receive_score, record_id,key_id,record_detail,change_type;

	public String getChange_type() {
		return change_type;
	}

	public void setChange_type(String change_type) {
		this.change_type = change_type;
	}

	public String getKey_id() {
		return key_id;
	}

	public void setKey_id(String key_id) {
		this.key_id = key_id;
	}

	public String getRecord_detail() {
		return record_detail;
	}

	public void setRecord_detail(String record_detail) {
		this.record_detail = record_detail;
	}


	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getUse_score() {
		return use_score;
	}

	public void setUse_score(String use_score) {
		this.use_score = use_score;
	}

	public String getReceive_score() {
		return receive_score;
	}

	public void setReceive_score(String receive_score) {
		this.receive_score = receive_score;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}
}
