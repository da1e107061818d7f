/*
 * Holds one photo of a master as source image, big image and id strings. MasterDetailsModel keeps
 * a list of these, and Serializable lets them be passed in an Intent extra or Bundle.
 */
package com.albetia.microdoctor.model;

import java.io.Serializable;

/**
 * 用于存储医生文件图片
 * 
 */
public class PhotoListModel implements Serializable {

	private String source_img;
	private String big_img;
	private String photo_id;

	public String getSource_img() {
		return source_img;
	}

	public void setSource_img(String source_img) {
		this.source_img = source_img;
	}

	public String getBig_img() {
		return big_img;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}
}
