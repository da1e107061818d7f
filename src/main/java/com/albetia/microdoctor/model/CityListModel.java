/*
 * Describes a city for an indexed list sorted by spelling. getIndex and compareTo both use
 * chinese_spell, while getName returns city_name.
 */
package com.albetia.microdoctor.model;

import com.albetia.utils.imp.Indexable;

/**
 * 城市，按拼音排序
 */
public class CityListModel implements Indexable, Comparable<CityListModel> {
	private String city_id;
	private String city_name;
	private String chinese_spell;
	private String telphone;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getChinese_spell() {
		return chinese_spell;
	}

	public void setChinese_spell(String chinese_spell) {
		this.chinese_spell = chinese_spell;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	@Override
	public String getIndex() {
		return chinese_spell;
	}

	@Override
	public String getName() {
		return city_name;
	}

	@Override
	public int compareTo(CityListModel another) {
		// Plain String.compareTo, so the order is case-sensitive by character code. "beijing"
		// comes before "shanghai", and "Shanghai" comes before "beijing". A null chinese_spell on
		// either side throws NullPointerException.
		return chinese_spell.compareTo(another.chinese_spell);
	}

}
