/*
 * Plain holder for one version record; values stay as the strings received, so comparing
 * editionNum or parsing updateTime is up to the caller.
 */
package com.albetia.utils.model;

/**
 * Latest version as the server reports it.
 */
public class VersionModel {
	/**
	 * Every field stays null until its setter runs; nothing here validates or converts.
	 */
	private String address;
	private String editionName;
	private String editionNum;
	private String updateTime;
	private String updateContent;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	public String getEditionNum() {
		return editionNum;
	}

	public void setEditionNum(String editionNum) {
		this.editionNum = editionNum;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
}
