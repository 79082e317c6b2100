// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves and
// whose locator is native: one location fix with its coordinates and address parts. No fix is
// ever produced here (no locator), so these are only read from fixes the caller is handed.
package com.baidu.location;

public class BDLocation {
    private double mLatitude;
    private double mLongitude;
    private String mProvince;
    private String mCity;
    private String mDistrict;

    public BDLocation() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
