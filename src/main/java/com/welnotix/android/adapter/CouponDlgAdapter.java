/*
 * Feeds a list-style dialog one row per coupon reminder entry, building each row's views in code
 * rather than from a layout. setData swaps in the list, and getCount and getItem read from it.
 * getView either builds a new row through ViewHolder.build or takes the holder back from a
 * recycled row's tag, then fills the four text fields from the entry at that position.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.QueryCouponRemindResult;
import com.welnotix.android.sdk.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the new-coupon reminder dialog: the coupon's amount on the left; its name, the minimum
 * payment it needs and the date it expires on the right.
 */
public class CouponDlgAdapter extends SimpleBaseAdapter {

    private final Context mContext;
    /**
     * Never null: it starts empty and setData replaces null with an empty list, so getCount gives
     * 0 instead of failing.
     */
    private List<QueryCouponRemindResult.Data> mData = new ArrayList<>();

    public CouponDlgAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list reference as is, so later edits to that list show in the rows the
     * next time they are drawn.
     */
    public void setData(List<QueryCouponRemindResult.Data> data) {
        mData = data == null ? new ArrayList<QueryCouponRemindResult.Data>() : data;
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
        // A recycled row already carries its holder as its tag, set at the end of build, so its
        // views are reused and only a fresh row needs building.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build(mContext);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QueryCouponRemindResult.Data data = mData.get(position);
        holder.amountView.setText("¥" + data.getCoupon_cny());
        // The display name wins whenever it is non-null, even if it is empty; only a null falls
        // back to the coupon name.
        holder.nameView.setText(data.getDisplay_name() != null ? data.getDisplay_name() : data.getCoupon_name());
        // A positive pay_cny gives the minimum top-up text, e.g. 50 shows "充值满50元可用"; 0 or less
        // shows the no-threshold text "无门槛".
        holder.conditionView.setText(data.getPay_cny() > 0 ? "充值满" + data.getPay_cny() + "元可用" : "无门槛");
        // expire_time is in milliseconds, as CouponChooseDialog reads it.
        holder.expireView.setText(data.getExpire_time() > 0
                ? "有效期至" + DateUtils.formatTimeWithSeparator(data.getExpire_time(), DateUtils.FORMAT_DAY, ".")
                : "");
        return convertView;
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result: 6 dp at density 1.5
     * is 9 px, and 10 dp at density 2.75 is 27.5, cast down to 27.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static class ViewHolder {
        TextView amountView;
        TextView nameView;
        TextView conditionView;
        TextView expireView;

        View build(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#FFFFF4F0"));
            bg.setCornerRadius(dp(context, 6));
            row.setBackground(bg);
            ViewGroup.MarginLayoutParams rowParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(new android.widget.AbsListView.LayoutParams(rowParams));

            amountView = new TextView(context);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            amountView.setTextColor(Color.parseColor("#FFFF5A3C"));
            amountView.setMinWidth(dp(context, 72));
            amountView.setGravity(Gravity.CENTER);
            row.addView(amountView);

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setPadding(dp(context, 10), 0, 0, 0);
            nameView = text(context, 15, "#FF333333");
            conditionView = text(context, 12, "#FF999999");
            expireView = text(context, 12, "#FF999999");
            info.addView(nameView);
            info.addView(conditionView);
            info.addView(expireView);
            // Width 0 with weight 1 lets the info column take all the width left after the amount
            // column, which is at least 72 dp wide.
            row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // Stores the holder on the row so getView can recover the four text views when the row
            // is recycled.
            row.setTag(this);
            return row;
        }

        private static TextView text(Context context, float sp, String color) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(Color.parseColor(color));
            tv.setSingleLine(true);
            return tv;
        }
    }
}
