/*
 * Pairs a city name with the letters used to sort and group it in a city list.
 */
package com.welvivik.cigar.model;

/**
 * @ClassName: LocationCity
 * @Description: 城市列表的实体类
 * 
 */
public class LocationCity {

	private String city;
	// 排序用的首字母
	private String sortLetters;

	public String getCity() {
		return city;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
