/*
 * Groups the shop home page data: a list of adverts and a list of shop entries.
 */
package com.albetia.microdoctor.model;

import java.util.ArrayList;

/**
 * 商城主页
 */
public class ModulesShopModel {
	private ArrayList<AdverListModel> advertlist;
	private ArrayList<ShopListModel> arrivalshoplist;

	public ArrayList<AdverListModel> getAdvertlist() {
		return advertlist;
	}

	public void setAdvertlist(ArrayList<AdverListModel> advertlist) {
		this.advertlist = advertlist;
	}

	public ArrayList<ShopListModel> getArrivalshoplist() {
		return arrivalshoplist;
	}

	public void setArrivalshoplist(ArrayList<ShopListModel> arrivalshoplist) {
		this.arrivalshoplist = arrivalshoplist;
	}

	/**
	 * True only when both lists exist and both are empty; a null advertlist with an empty shop
	 * list gives false, as does any list holding an item.
	 */
	public boolean isEmpty() {
		return advertlist != null && arrivalshoplist != null
				&& advertlist.size() == 0 && arrivalshoplist.size() == 0;
	}
}
