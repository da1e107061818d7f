/*
 * Plain holder for one share: ShareUtils sends linkUrl as the web page, together with the title
 * and description.
 */
package com.albetia.hhbaseutils.model;

import android.graphics.Bitmap;

/**
 * What ShareUtils shares: a link with title, description and a thumbnail given either as a
 * bitmap or as an image url.
 */
public class HHShareModel {
	private String title;
	private String description;
	/**
	 * Downloaded for the thumbnail only when thumpBitmap is null.
	 */
	private String imageUrl;
	/**
	 * Used as the thumbnail when set; imageUrl is then never fetched.
	 */
	private Bitmap thumpBitmap;
	private String linkUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getThumpBitmap() {
		return thumpBitmap;
	}

	public void setThumpBitmap(Bitmap thumpBitmap) {
		this.thumpBitmap = thumpBitmap;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
