package com.albetia.microdoctor.model;

/**
 * 店铺详情里的优惠券，界面暂未读取其字段
 */
public class CouponListModel {

}
