/*
 * Geographic location mapped from the JSON keys coordinate_x, coordinate_y, province, city and
 * region, plus static getLocation helpers that build a short display string. The one-argument form
 * delegates with isNeedCityName true. The two-argument form strips 省 or 市, then joins two parts
 * with a hyphen.
 */
package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("all")
public class Location implements Serializable {
    private static final long serialVersionUID = -7674091275173200707L;
    /**
     * coordinate_x holds longitude and coordinate_y latitude; boxed Double lets a missing key stay
     * null instead of 0.
     */
    @SerializedName("coordinate_x")
    private Double mLongitude;
    @SerializedName("coordinate_y")
    private Double mLatitude;
    @SerializedName("province")
    private String mProvince;
    @SerializedName("city")
    private String mCity;

    @SerializedName("region")
    private String mDistrict;


    public static String getLocation(Location location) {
        return getLocation(location, true);
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public static String getLocation(Location location, boolean isNeedCityName) {
        // isNeedCityName only picks the fallback: a fixed label when true, an empty string when
        // false. That fallback is returned for a null location or an empty province.
        String locStr = isNeedCityName ? "西瓜星球" : "";
        if (location != null) {
            String province = location.getProvince();
            if (!TextUtils.isEmpty(province)) {
                String city = location.getCity();
                String district = location.getDistrict();
                // replace removes every 省 or 市 in the string, not only the trailing one; for
                // example 广东省 becomes 广东. A null city skips its stripping step.
                if (province.endsWith("省")) {
                    province = province.replace("省", "");
                } else if (province.endsWith("市")) {
                    province = province.replace("市", "");
                }
                if (city != null && city.endsWith("市")) {
                    city = city.replace("市", "");
                }
                // 直辖市与香港显示“城市-区”，其他显示“省-城市”
                if (province.contains("北京") || province.contains("天津") || province.contains("上海")
                        || province.contains("重庆") || province.contains("香港")) {
                    // Example: province 北京市, city 北京市, district 朝阳区 gives 北京-朝阳区; a null district
                    // prints as null.
                    province = String.format("%s-%s", city, district);
                } else {
                    // Example: 广东省 and 深圳市 give 广东-深圳; a null city gives 广东-null.
                    province = String.format("%s-%s", province, city);
                }
                locStr = province;
            }
        }
        return locStr;
    }


}
