/*
 * Callback that reports a coupon count and its type, both as strings.
 */
package com.albetia.microdoctor.imp;

/**
 * 用于添加优惠券
 * 
 */
public interface MyCouponCountListener {

	public void setCouponCount(String count, String type);
}
