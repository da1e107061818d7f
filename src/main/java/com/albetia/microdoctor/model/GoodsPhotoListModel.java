/*
 * Holds one goods photo as three strings: a big image, soure_img and an id. Serializable lets an
 * instance travel in an Intent extra or Bundle, as long as every field stays serializable.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

public class GoodsPhotoListModel implements Serializable {

	private String big_img;
	private String soure_img;
	private String photo_id;

	public String getBig_img() {
		return big_img;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	public String getSoure_img() {
		return soure_img;
	}

	public void setSoure_img(String soure_img) {
		this.soure_img = soure_img;
	}

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

}
