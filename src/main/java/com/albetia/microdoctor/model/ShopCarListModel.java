/*
 * Holds one shopping-cart row, with every value kept as a String. It is Serializable, so a whole
 * row, including its choose flag, can be written out and read back with Java serialization.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

/**
 * 购物车商品
 */
public class ShopCarListModel implements Serializable {
	private String shop_car_id;
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String price;
	private String buy_num;
	@Ignore
	private String is_chooseIgnore = "1";

	public String getShop_car_id() {
		return shop_car_id;
	}

	public void setShop_car_id(String shop_car_id) {
		this.shop_car_id = shop_car_id;
	}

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

	public String getIs_chooseIgnore() {
		return is_chooseIgnore;
	}

	public void setIs_chooseIgnore(String is_chooseIgnore) {
		this.is_chooseIgnore = is_chooseIgnore;
	}

}
