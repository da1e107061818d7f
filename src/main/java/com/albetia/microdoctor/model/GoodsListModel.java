/*
 * Holds one product entry for a list: id, name, image address, and both the present and original
 * price. Prices stay strings as received, so sorting or comparing by price needs parsing, and any
 * field may be null.
 */
package com.albetia.microdoctor.model;

/**
 * 商品
 */
public class GoodsListModel {
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String present_price;
	private String original_price;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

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

	public String getPresent_price() {
		return present_price;
	}

	public void setPresent_price(String present_price) {
		this.present_price = present_price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

}
