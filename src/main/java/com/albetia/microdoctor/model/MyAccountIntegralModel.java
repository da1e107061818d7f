/*
 * Holds the account summary as three strings: coupon_count, use_score and user_fees.
 */
package com.albetia.microdoctor.model;

import android.text.TextUtils;

/**
 * 账户信息
 * 
 */
public class MyAccountIntegralModel {
	private String coupon_count, use_score, user_fees;

	public String getCoupon_count() {
		return coupon_count;
	}

	public void setCoupon_count(String coupon_count) {
		this.coupon_count = coupon_count;
	}

	public String getUse_score() {
		return use_score;
	}

	public void setUse_score(String use_score) {
		this.use_score = use_score;
	}

	public String getUser_fees() {
		return user_fees;
	}

	public void setUser_fees(String user_fees) {
		this.user_fees = user_fees;
	}

	/**
	 * Checks the three fields joined together, so it is true only when all three are empty
	 * strings; a null field adds the text "null", which makes the result non-empty.
	 */
	public boolean isEmpty() {
		return TextUtils
				.isEmpty(coupon_count + use_score + user_fees);
	}

}
