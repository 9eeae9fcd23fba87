/*
 * Groups a province name with its cities, kept in the order they were added.
 */
package com.cyridex.yewen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市
 */
public class ProvinceItem extends EntityInfo {

	private String provinceName;
	private List<String> cityList = new ArrayList<String>();

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	/**
	 * Returns the live list, which starts empty and is never null. addCity keeps duplicates.
	 */
	public List<String> getCityList() {
		return cityList;
	}

	public void addCity(String city) {
		cityList.add(city);
	}

}
