/*
 * Carries a user's profile as plain String fields, each with a getter and a setter and no other
 * logic. No field carries @Ignore, so a parser that fills fields from JSON and skips @Ignore ones
 * fills all of them.
 */
package com.albetia.microdoctor.model;

/**
 * 用户信息
 */
public class UserInfoModel {
	private String user_id;
	private String user_tel;
	private String nick_name;
	private String head_img;
	private String sex;
	private String user_type;
	/**
	 * user_fees, use_score and coupon_count are text like every other field, so any arithmetic on
	 * them must parse the string first and handle a null or empty value.
	 */
	private String user_fees;
	private String use_score;
	private String coupon_count;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUser_fees() {
		return user_fees;
	}

	public void setUser_fees(String user_fees) {
		this.user_fees = user_fees;
	}

	public String getUse_score() {
		return use_score;
	}

	public void setUse_score(String use_score) {
		this.use_score = use_score;
	}

	public String getCoupon_count() {
		return coupon_count;
	}

	public void setCoupon_count(String coupon_count) {
		this.coupon_count = coupon_count;
	}

}
