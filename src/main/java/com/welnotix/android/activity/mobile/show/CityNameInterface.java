package com.welnotix.android.activity.mobile.show;

/**
 * Told the city the user picked in a city picker of CityUtils.
 */
public interface CityNameInterface {

    void onCitySelected(String cityName);
}
