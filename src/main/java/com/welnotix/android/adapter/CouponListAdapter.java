/*
 * Shows the coupon list in a RecyclerView built on BaseRecyclerViewAdapter, with coupon rows made
 * in code by CouponHolder and an optional trailing end row. The data comes from the base class's
 * mResult, read as a CouponListResult. getAdapterItemCount and getItemViewType add the end row
 * after the last coupon once mAllDataLoaded is set. The three setters store the payment mode, the
 * selected coupon id and the loaded flag, which onExtendBindView reads on each bind; there, a tap
 * on a usable coupon hands it to CouponManageActivity.setCouponToPay.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.result.CouponListResult;
import com.welnotix.android.pay_platform.CouponManageActivity;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.List;

/**
 * The user's coupons in the coupon manager. Opened from payment, a coupon the payment reaches
 * can be tapped to use it (the one the payment already has is marked), and coupons it does not
 * reach are greyed out. Expired coupons are always greyed. Once every page is loaded a closing
 * "no more" row is shown.
 */
public class CouponListAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type of the closing "no more" row; every other non-header position is TYPE_NORMAL.
     */
    private static final int TYPE_END = 1;

    private final Context mContext;
    private boolean mFromPay;
    private String mSelectedCouponId;
    private boolean mAllDataLoaded;

    public CouponListAdapter(Context context) {
        mContext = context;
    }

    public void setFromPay(boolean fromPay) {
        mFromPay = fromPay;
    }

    public void setSelectedCouponId(String couponId) {
        mSelectedCouponId = couponId;
    }

    public void setAllDataLoaded(boolean allDataLoaded) {
        mAllDataLoaded = allDataLoaded;
    }

    private List<CouponListResult.Data> dataList() {
        // Null when no result is set yet; getAdapterItemCount and getItemViewType treat null as no
        // coupons.
        return mResult == null ? null : ((CouponListResult) mResult).getDataList();
    }

    @Override
    public int getAdapterItemCount() {
        List<CouponListResult.Data> list = dataList();
        int count = list == null ? 0 : list.size();
        // The end row is added only when there is at least one coupon and all pages are loaded.
        // For example, 10 coupons loaded in full give 11, 10 with more pages pending give 10, and
        // an empty list gives 0, so no lone end row shows.
        return count > 0 && mAllDataLoaded ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Types that the base class assigns as header are returned untouched.
        int type = super.getItemViewType(position);
        if (type == TYPE_HEADER) {
            return type;
        }
        List<CouponListResult.Data> list = dataList();
        // The one position past the list is the end row: with 10 coupons, data position 10 is
        // TYPE_END and positions 0 to 9 are TYPE_NORMAL.
        return list != null && getDataPosition(position) >= list.size() ? TYPE_END : TYPE_NORMAL;
    }

    @Override
    protected boolean isFullItem(int type) {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            TextView end = new TextView(parent.getContext());
            end.setGravity(Gravity.CENTER);
            end.setPadding(0, dp(12), 0, dp(12));
            end.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            end.setTextColor(Color.parseColor("#FF999999"));
            end.setText("没有更多了");
            end.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new UltimateRecyclerviewViewHolder<Object>(end);
        }
        return new CouponHolder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // The end row's text is fixed when it is created, so only coupon rows need binding.
        if (!(holder instanceof CouponHolder)) {
            return;
        }
        final CouponListResult.Data data = dataList().get(getDataPosition(position));
        CouponHolder h = (CouponHolder) holder;
        h.amountView.setText("¥" + data.getCoupon_cny());
        h.nameView.setText(!TextUtils.isEmpty(data.getDisplay_name()) ? data.getDisplay_name() : data.getCoupon_name());
        h.conditionView.setText(data.getPay_cny() > 0 ? "充值满" + data.getPay_cny() + "元可用" : "无门槛");
        // An expire_time of 0 or less gives no date, so an expired coupon without a date shows
        // only "  已过期".
        String expire = data.getExpire_time() > 0
                ? "有效期至" + DateUtils.formatTimeWithSeparator(data.getExpire_time(), DateUtils.FORMAT_DAY, ".")
                : "";
        // Expired takes precedence over expiring soon, so at most one of the two marks is
        // appended.
        if (data.getHas_expired()) {
            expire += "  已过期";
        } else if (data.getExpire_soon()) {
            expire += "  即将过期";
        }
        h.expireView.setText(expire);
        // The "新" badge is hidden on expired coupons even when they are flagged new.
        h.newView.setVisibility(data.getIs_new() && !data.getHas_expired() ? View.VISIBLE : View.GONE);

        // Expired coupons are never usable. Outside payment, every unexpired coupon counts as
        // usable; inside payment, it must also reach the payment amount. For example, an unexpired
        // coupon that does not reach the amount is false when opened from payment and is drawn at
        // half alpha.
        boolean usable = !data.getHas_expired() && (!mFromPay || data.isReachPayCn());
        h.itemView.setAlpha(usable ? 1f : 0.5f);
        // The check mark needs payment mode and an id equal to the one set by setSelectedCouponId;
        // a null selected id marks nothing.
        boolean selected = mFromPay && mSelectedCouponId != null && mSelectedCouponId.equals(data.getId());
        h.selectView.setVisibility(selected ? View.VISIBLE : View.GONE);

        if (mFromPay && usable) {
            // The listener is set on each bind because holders are reused, and the captured data
            // is the coupon at this position.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a CouponManageActivity context receives the coupon; from any other
                    // context the tap does nothing.
                    if (mContext instanceof CouponManageActivity) {
                        ((CouponManageActivity) mContext).setCouponToPay(data);
                    }
                }
            });
        } else {
            // Clears any listener a reused holder may still carry from a usable coupon. Setting a
            // listener, even null, makes a view clickable, so clickable is turned off afterwards.
            h.itemView.setOnClickListener(null);
            h.itemView.setClickable(false);
        }
    }

    /**
     * Converts dp to pixels through the density and truncates, e.g. 12 dp at density 3 gives 36
     * px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    private class CouponHolder extends UltimateRecyclerviewViewHolder<Object> {
        final TextView amountView;
        final TextView nameView;
        final TextView conditionView;
        final TextView expireView;
        final TextView newView;
        final TextView selectView;

        CouponHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each card is inset 12 dp on both sides, and the 6 dp top and bottom margins leave 12
            // dp between neighbouring cards.
            params.setMargins(dp(12), dp(6), dp(12), dp(6));
            row.setLayoutParams(params);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(12), dp(12), dp(12));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#FFFFF4F0"));
            bg.setCornerRadius(dp(6));
            row.setBackground(bg);

            amountView = text(context, 24, "#FFFF5A3C");
            amountView.setMinWidth(dp(80));
            amountView.setGravity(Gravity.CENTER);
            row.addView(amountView);

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setPadding(dp(10), 0, 0, 0);
            LinearLayout title = new LinearLayout(context);
            title.setGravity(Gravity.CENTER_VERTICAL);
            nameView = text(context, 15, "#FF333333");
            newView = text(context, 10, "#FFFFFFFF");
            newView.setText("新");
            newView.setPadding(dp(4), 0, dp(4), 0);
            newView.setBackgroundColor(Color.parseColor("#FFFF5A3C"));
            title.addView(nameView);
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newParams.leftMargin = dp(6);
            title.addView(newView, newParams);
            info.addView(title);
            conditionView = text(context, 12, "#FF999999");
            expireView = text(context, 12, "#FF999999");
            info.addView(conditionView);
            info.addView(expireView);
            // Width 0 with weight 1 gives the info column all the width between the amount column
            // (at least 80 dp) and the check mark.
            row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            selectView = text(context, 18, "#FFFF5A3C");
            // The check mark is created for every row; onExtendBindView shows it only for the
            // selected coupon.
            selectView.setText("✓");
            row.addView(selectView);
        }

        private TextView text(Context context, float sp, String color) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(Color.parseColor(color));
            tv.setSingleLine(true);
            return tv;
        }
    }
}
