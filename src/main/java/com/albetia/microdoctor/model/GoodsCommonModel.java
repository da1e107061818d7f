/*
 * Describes one product line inside an order: name, image address, price and bought quantity.
 * Price and quantity are strings, so a line total needs both parsed first.
 */
package com.albetia.microdoctor.model;

/**
 * 订单中的商品
 */
public class GoodsCommonModel {
	private String goods_name;
	private String goods_img;
	private String price;
	private String buy_num;

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}

}
