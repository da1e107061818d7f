/*
 * Holds one account record as seven strings: time added, two fee amounts, record and key ids, a
 * detail text and a change type. None of them is parsed or validated here.
 */
package com.albetia.microdoctor.model;

/**
 * 使用账户消费
 * 
 */
public class MyAccountListModel {
	/**
	 * account_fees and receive_fees are separate text amounts; change_type is kept exactly as
	 * received, so how a record is shown is left to whoever reads it.
	 */
	private String add_time,account_fees, receive_fees, record_id,key_id,record_detail,change_type;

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

	public String getAccount_fees() {
		return account_fees;
	}

	public void setAccount_fees(String account_fees) {
		this.account_fees = account_fees;
	}

	public String getReceive_fees() {
		return receive_fees;
	}

	public void setReceive_fees(String receive_fees) {
		this.receive_fees = receive_fees;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

}
