/*
 * Builds and shows wheel pickers for choosing a location, through one shared instance.
 * showCityPicker loads province, city and area names from the AllCity.json asset into three
 * parallel lists and shows a three-column linked picker. showNearbyCityPicker refills the province
 * list with nearby entries and shows a single column. Both selection listeners read the instance
 * lists when the user confirms, not when the picker was built, so opening another picker before
 * confirming changes what the earlier one reports. The chosen text goes to
 * CityNameInterface.onCitySelected.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.welnotix.android.activity.mobile.show.AllAreaBean;
import com.welnotix.android.activity.mobile.show.CityListBean;
import com.welnotix.android.activity.mobile.show.CityNameInterface;
import com.welnotix.android.activity.mobile.show.ProvinceListBean;
import com.welnotix.android.cloudapi.result.CityRoomResult;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityUtils {

    /**
     * Holder class: the instance is created when CityHelper is first initialized, on the first
     * getInstance call, and class initialization creates it only once.
     */
    private static class CityHelper {
        private static CityUtils instance = new CityUtils();
    }

    public static CityUtils getInstance() {
        return CityHelper.instance;
    }

    /**
     * 显示城市选择
     */
    public void showCityPicker(Context context, final CityNameInterface nameInterface) {

        /*
         从 assets 中的 AllCity.json 读取省、市、区数据
         */
        try {
            String cityData = "AllCity.json";
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(cityData);
            // The buffer is sized from available() and filled by a single read call, so the whole
            // asset must arrive in that one read; the bytes are then decoded as GBK.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String Json = new String(buffer, "GBK");
            final AllAreaBean bean = JSONUtils.fromJson(Json, AllAreaBean.class);
            // Cleared first so that repeated calls do not append a second copy of the data.
            provinces.clear();
            cities.clear();
            areas.clear();
            for (int i = 0; i < bean.getProvince().size(); i++) {
                provinces.add(bean.getProvince().get(i).getName());
                // For province i, chs holds its city names and ths holds one area list per city,
                // so areas.get(i).get(j) lists the areas of cities.get(i).get(j). The cast
                // requires getArea to return an ArrayList.
                ArrayList<ArrayList<String>> ths = new ArrayList<>();
                ArrayList<String> chs = new ArrayList<>();
                for (int j = 0; j < bean.getProvince().get(i).getCity().size(); j++) {
                    chs.add(bean.getProvince().get(i).getCity().get(j).getName());
                    ths.add((ArrayList<String>) bean.getProvince().get(i).getCity().get(j).getArea());
                }
                areas.add(ths);
                cities.add(chs);
            }

            OptionsPickerView pvOptionsChanel = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String opt = provinces.get(options1).equals(cities.get(options1).get(option2))
                            ? provinces.get(options1) + " "
                            + areas.get(options1).get(option2).get(options3) + "  "
                            : provinces.get(options1)
                            + " " + cities.get(options1).get(option2) + " "
                            + areas.get(options1).get(option2).get(options3)
                            + "  ";
                    nameInterface.onCitySelected(opt);
                }
            })
                    .setTitleText("城市选择")
                    .setDividerColor(context.getResources().getColor(R.color.blue))
                    .setTextColorCenter(context.getResources().getColor(R.color.blue))
                    .setContentTextSize(20)
                    .build();
            pvOptionsChanel.setPicker(provinces, cities, areas);
            pvOptionsChanel.show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shared by both pickers and read again inside their listeners at selection time.
     */
    ArrayList<String> provinces = new ArrayList<>(); //省
    ArrayList<ArrayList<String>> cities = new ArrayList<>();//市
    ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();//区


    /**
     * 显示城市选择
     */
    public void showNearbyCityPicker(Context context, List<CityRoomResult.City> resultList, final CityNameInterface nameInterface) {


        // Returns early only when both arguments are null. With just one null, the exception that
        // follows is caught below and no picker is shown.
        if (context == null && resultList == null) {
            return;
        }

        try {
            // Only provinces is rewritten; cities and areas keep whatever showCityPicker last
            // loaded.
            provinces.clear();
            provinces.add("附近");
            for (CityRoomResult.City city : resultList) {
                // Entries after "附近" read "id  (count人在线)", with two spaces before the
                // parenthesis.
                provinces.add(city.getId() + "  (" + city.getCount() + "人在线)");
            }


            OptionsPickerView pvOptionsChanel = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tempCity = provinces.get(options1);
                    if (!StringUtils.isEmpty(tempCity)) {
                        // Splitting on the two spaces keeps only the id: "12  (5人在线)" gives "12".
                        // "附近" has no double space, so it is passed whole.
                        String[] item = tempCity.split("  ");
                        nameInterface.onCitySelected(item[0]);
                    }

                }
            })
                    .setDividerColor(context.getResources().getColor(R.color.transparent))
                    .setLineSpacingMultiplier(2.0F)
                    .setCancelText("取消")
                    .setSubmitText("确认")
                    .setSubmitColor(context.getResources().getColor(R.color.color_plaza_item_hint))
                    .setSubmitColor(context.getResources().getColor(R.color.color_txt_purple))
                    .setTextColorCenter(context.getResources().getColor(R.color.color_txt_dark_gray))
                    .setContentTextSize(20)
                    .setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD))
                    .build();
            // Only the first list is supplied, so the picker offers only the provinces entries.
            pvOptionsChanel.setNPicker(provinces, null, null);
            pvOptionsChanel.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
