/*
 * Gson-mapped city entry: the JSON "name" becomes the city name and "area" becomes a list of area
 * name strings, both exposed through plain getters and setters.
 */
package com.welnotix.android.activity.mobile.show;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CityListBean implements Serializable {

    @SerializedName("area")
    private List<String> area;
    @SerializedName("name")
    private String name;

    public List<String> getArea() {
        return area;
    }

    public void setArea(List<String> area) {
        this.area = area;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
