/*
 * Fills each row of a plain list with one award record, in rows the holder builds in code on first
 * use and the list reuses afterwards through the view tag. setResult passes the page's
 * FamilyAwardRecordResult to setDataListResult. getView casts the item from getItem to
 * FamilyAwardRecordResult.Data and writes the member's nickname, the award name and a formatted
 * time into the two text views.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.FamilyAwardRecordResult;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;

/**
 * Family award bag record list: who received which award, and when.
 */
public class FamilyAwardRecordAdapter extends BaseListAdapter {

    private final Context mContext;

    public FamilyAwardRecordAdapter(Context context) {
        mContext = context;
    }

    public void setResult(FamilyAwardRecordResult result) {
        setDataListResult(result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when the list has none to reuse. A reused row carries its holder
        // as its tag, which is set at the end of build, so both views are found without a lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build(mContext);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FamilyAwardRecordResult.Data data = (FamilyAwardRecordResult.Data) getItem(position);
        // A null nickname or award name becomes empty text, so a record with no nickname and award
        // X reads " 领取了 X" instead of containing "null".
        holder.contentView.setText((data.getNickName() == null ? "" : data.getNickName())
                + " 领取了 " + (data.getAwardName() == null ? "" : data.getAwardName()));
        // A timestamp of zero or below leaves the time empty, which also clears any time left over
        // in a reused row.
        holder.timeView.setText(data.getTimestamp() > 0
                ? DateUtils.formatTimeWithSeparator(data.getTimestamp(), DateUtils.FORMAT_MINUTE, "-")
                : "");
        return convertView;
    }

    private static class ViewHolder {
        TextView contentView;
        TextView timeView;

        View build(Context context) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contentView.setTextColor(Color.parseColor("#FF333333"));
            // Width 0 with weight 1 gives the content the space the time view leaves, and the time
            // view keeps its natural width at the right end.
            row.addView(contentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            timeView = new TextView(context);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setTextColor(Color.parseColor("#FF999999"));
            row.addView(timeView);
            row.setTag(this);
            return row;
        }
    }
}
