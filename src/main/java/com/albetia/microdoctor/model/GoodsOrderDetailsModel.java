/*
 * Holds one goods order in full: identifiers, time, state, count and amount, and a memo. It also
 * holds the delivery address as a nested object and the ordered product lines. Unlike the
 * appointment models it is not Serializable, so it cannot go into an Intent extra as it stands.
 */
package com.albetia.microdoctor.model;

import java.util.ArrayList;

/**
 * 商品订单详情，嵌套对象由 HHModelUtils 解析
 */
public class GoodsOrderDetailsModel {
	private String order_id;
	private String order_sn;
	private String add_time;
	private String order_state;
	private String goods_count;
	private String order_amount;
	private String memo;
	/**
	 * The address is the only annotated field; the product lines below are a plain list field.
	 */
	@InstanceModel
	private AddressInfoModel addressinfo;
	/**
	 * No initial list is assigned, so getOrdergoodslist returns null until set, and callers must
	 * check before looping.
	 */
	private ArrayList<GoodsCommonModel> ordergoodslist;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public AddressInfoModel getAddressinfo() {
		return addressinfo;
	}

	public void setAddressinfo(AddressInfoModel addressinfo) {
		this.addressinfo = addressinfo;
	}

	public ArrayList<GoodsCommonModel> getOrdergoodslist() {
		return ordergoodslist;
	}

	public void setOrdergoodslist(ArrayList<GoodsCommonModel> ordergoodslist) {
		this.ordergoodslist = ordergoodslist;
	}

}
