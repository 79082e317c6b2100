/*
 * Builds two linked NumberPicker wheels, one for provinces and one for the cities of the chosen
 * province, from a list parsed out of an asset file, and reports the chosen pair through
 * OnAddressSelectedListener when confirm is tapped. mProvinces and mCities are parallel lists
 * filled by loadAreas, so index i of one matches index i of the other. showCities refills the city
 * wheel whenever the province wheel turns, and onClick reads both wheels by those same indexes.
 * Cancel and confirm both close the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.welnotix.android.activity.mobile.show.AllAreaBean;
import com.welnotix.android.activity.mobile.show.CityListBean;
import com.welnotix.android.activity.mobile.show.ProvinceListBean;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.zallevan.android.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province and a city (from the AllCity.json asset, GBK) and hands both names to the
 * listener on confirm. The current location ("province-city") is preselected. "西瓜星球" comes
 * first and has no city.
 */
public class AddressSelectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Always entry 0 of mProvinces, paired with an empty city list, so the province wheel has a
     * valid range even when the asset fails to load.
     */
    private static final String NO_PLACE = "西瓜星球";

    public interface OnAddressSelectedListener {
        void onAddressSelectedEvent(String firstLocation, String secondLocation);
    }

    private final OnAddressSelectedListener mListener;
    private final List<String> mProvinces = new ArrayList<>();
    private final List<List<String>> mCities = new ArrayList<>();
    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;

    public AddressSelectDialog(Context context, String location, OnAddressSelectedListener listener) {
        super(context, R.layout.dialog_address_select, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mListener = listener;
        mProvincePicker = findViewById(R.id.npAddressProvince);
        mCityPicker = findViewById(R.id.npAddressCity);
        findViewById(R.id.tvAddressConfirm).setOnClickListener(this);
        findViewById(R.id.tvAddressCancel).setOnClickListener(this);
        // Must run before the province wheel is set up, because the wheel's max value comes from
        // the list size, which is at least 1 thanks to the NO_PLACE entry.
        loadAreas(context);

        mProvincePicker.setMinValue(0);
        mProvincePicker.setMaxValue(mProvinces.size() - 1);
        mProvincePicker.setDisplayedValues(mProvinces.toArray(new String[0]));
        mProvincePicker.setWrapSelectorWheel(false);
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal, null);
            }
        });

        // Preselect the current location.
        String province = location;
        String city = null;
        // A location like "A-B" splits at the first hyphen into province "A" and city "B". Without
        // a hyphen the whole string is the province and the first city is chosen.
        if (location != null && location.contains("-")) {
            province = location.substring(0, location.indexOf('-'));
            city = location.substring(location.indexOf('-') + 1);
        }
        // An unknown or null province gives indexOf -1, so the wheel falls back to 0, the NO_PLACE
        // entry.
        int index = Math.max(0, mProvinces.indexOf(province));
        mProvincePicker.setValue(index);
        showCities(index, city);
    }

    private void loadAreas(Context context) {
        mProvinces.add(NO_PLACE);
        mCities.add(new ArrayList<String>());
        try {
            InputStream in = context.getAssets().open("AllCity.json");
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            in.close();
            // Decodes only the bytes actually read; a read count of -1 becomes 0 and yields an
            // empty string.
            AllAreaBean bean = JSONUtils.fromJson(new String(buffer, 0, Math.max(read, 0), "GBK"), AllAreaBean.class);
            if (bean == null || bean.getProvince() == null) {
                return;
            }
            for (ProvinceListBean province : bean.getProvince()) {
                List<String> names = new ArrayList<>();
                if (province.getCity() != null) {
                    for (CityListBean city : province.getCity()) {
                        names.add(city.getName());
                    }
                }
                mProvinces.add(province.getName());
                mCities.add(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCities(int provinceIndex, String selected) {
        List<String> cities = mCities.get(provinceIndex);
        // The displayed values must be cleared before the range shrinks.
        mCityPicker.setDisplayedValues(null);
        mCityPicker.setMinValue(0);
        // A province with no cities shows a single blank slot, and onClick then reports an empty
        // city instead of indexing the empty list.
        if (cities.isEmpty()) {
            mCityPicker.setMaxValue(0);
            mCityPicker.setDisplayedValues(new String[]{""});
        } else {
            mCityPicker.setMaxValue(cities.size() - 1);
            mCityPicker.setDisplayedValues(cities.toArray(new String[0]));
        }
        mCityPicker.setWrapSelectorWheel(false);
        // A city that is not in the list gives -1 and falls back to the first entry, as does a
        // null selection.
        mCityPicker.setValue(Math.max(0, selected == null ? 0 : cities.indexOf(selected)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAddressConfirm && mListener != null) {
            int provinceIndex = mProvincePicker.getValue();
            List<String> cities = mCities.get(provinceIndex);
            // Reads the city by the wheel's index in the list of the current province. For an
            // empty list the city is an empty string.
            String city = cities.isEmpty() ? "" : cities.get(mCityPicker.getValue());
            mListener.onAddressSelectedEvent(mProvinces.get(provinceIndex), city);
        }
        dismiss();
    }
}
