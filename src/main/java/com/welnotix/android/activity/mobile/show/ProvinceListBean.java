/*
 * Holds one province's name and its list of cities, read by Gson from the JSON keys name and city.
 * It is Serializable, so it can be passed in an Intent or a Bundle.
 */
package com.welnotix.android.activity.mobile.show;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProvinceListBean implements Serializable{

	@SerializedName("name")
	private String name;

	@SerializedName("city")
	private List<CityListBean> city;

	public List<CityListBean> getCity() {
		return city;
	}

	public void setCity(List<CityListBean> city) {
		this.city = city;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
