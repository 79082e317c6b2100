/*
 * Feeds a list of country calling codes. setData holds the caller's list of maps, or an empty list
 * for null. getView fills a recycled or newly built row from the map at that position, and getItem
 * returns that map itself so the picker can read its keys. Each row is built in code by
 * ViewHolder, which tags the row with itself so a recycled row can find its two text views again.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Country calling codes to pick from: each row shows the country ("country") on the left and
 * "+code" ("prefixcode") on the right. The items are the maps the pages build or read from the
 * cached list, and {@link #getItem(int)} hands the map back.
 */
public class TelephonePrefixCodeListAdapter extends SimpleBaseAdapter {

    /**
     * Keys read from each row's map; a missing key shows an empty text.
     */
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CODE = "prefixcode";

    private final Context mContext;
    private List<Map<String, Object>> mData = new ArrayList<>();

    public TelephonePrefixCodeListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Map<String, Object>> data) {
        // The caller's list is kept, not copied, so later changes to it show after the next
        // notify.
        mData = data == null ? new ArrayList<Map<String, Object>>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build(mContext);
        } else {
            // A recycled row carries its holder as its tag, set at the end of build.
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> item = mData.get(position);
        Object country = item.get(KEY_COUNTRY);
        Object code = item.get(KEY_CODE);
        holder.countryView.setText(country == null ? "" : country.toString());
        // A null code leaves the text empty rather than showing a lone "+".
        holder.codeView.setText(code == null ? "" : "+" + formatCode(code));
        return convertView;
    }

    /** Gson reads numbers as Double: 86.0 is shown as 86. */
    private static String formatCode(Object code) {
        if (code instanceof Number) {
            // Any fractional part is dropped, so 1.5 gives 1; a string code such as "86" is shown
            // as it is.
            return String.valueOf(((Number) code).longValue());
        }
        return code.toString();
    }

    private static class ViewHolder {
        TextView countryView;
        TextView codeView;

        View build(Context context) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Top and bottom padding are three quarters of the side padding: at density 2 the 16dp
            // side pad is 32 px, and top and bottom get 32*3/4 = 24 px.
            row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            countryView = new TextView(context);
            countryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            countryView.setTextColor(Color.parseColor("#FF333333"));
            // Zero width with weight 1 gives the country all the space left after the code, which
            // sits at the right end.
            row.addView(countryView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            codeView = new TextView(context);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            codeView.setTextColor(Color.parseColor("#FF999999"));
            row.addView(codeView);
            row.setTag(this);
            return row;
        }
    }
}
