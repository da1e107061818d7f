/*
 * Holds one advert entry as six strings: id, title, image source, type, key id and content.
 * ModulesShopModel keeps a list of these. No field is parsed or checked here.
 */
package com.albetia.microdoctor.model;

/**
 * 服务中广告主界面
 * 
 */
public class AdverListModel {

	private String advert_id;
	private String advert_title;
	private String source_img;
	/**
	 * type and key_id stay raw strings; any meaning comes from the code that reads them.
	 */
	private String type;
	private String key_id;
	private String advert_content;

	public String getAdvert_content() {
		return advert_content;
	}

	public void setAdvert_content(String advert_content) {
		this.advert_content = advert_content;
	}

	public String getKey_id() {
		return key_id;
	}

	public void setKey_id(String key_id) {
		this.key_id = key_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource_img() {
		return source_img;
	}

	public void setSource_img(String source_img) {
		this.source_img = source_img;
	}

	public String getAdvert_title() {
		return advert_title;
	}

	public void setAdvert_title(String advert_title) {
		this.advert_title = advert_title;
	}

	public String getAdvert_id() {
		return advert_id;
	}

	public void setAdvert_id(String advert_id) {
		this.advert_id = advert_id;
	}

}
