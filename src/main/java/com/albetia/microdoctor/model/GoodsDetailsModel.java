/*
 * Carries a product's detail data: prices, freight, stock, sales, a detail text and its photo
 * list. All scalar values are strings, and the photo list is the only collection. Serializable, so
 * it can travel in an Intent, which requires every photo element to be serializable as well.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情
 */
public class GoodsDetailsModel implements Serializable {
	private String goods_id;
	private String goods_name;
	/**
	 * present_price and original_price are separate strings; this class neither compares them nor
	 * checks their format.
	 */
	private String present_price;
	private String original_price;
	private String freight;
	private String stock;
	private String sales;
	private String goods_detail;
	/**
	 * Starts as an empty list, so getGoodsphotoslist returns null only after setGoodsphotoslist is
	 * given null. Callers can otherwise loop over it without a null check.
	 */
	private ArrayList<GoodsPhotoListModel> goodsphotoslist = new ArrayList<GoodsPhotoListModel>();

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

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getGoods_detail() {
		return goods_detail;
	}

	public void setGoods_detail(String goods_detail) {
		this.goods_detail = goods_detail;
	}

	public ArrayList<GoodsPhotoListModel> getGoodsphotoslist() {
		return goodsphotoslist;
	}

	public void setGoodsphotoslist(ArrayList<GoodsPhotoListModel> goodsphotoslist) {
		this.goodsphotoslist = goodsphotoslist;
	}

}
