/*
 * Shows privileges in a RecyclerView with a single holder built in code: an optional section title
 * above a white row with an icon, a title and a description. setData stores the result in the base
 * adapter and refreshes. getAdapterItemCount and onExtendBindView both read the list through
 * dataList, which is null until a result is set. Section titles depend on the list already being
 * grouped by type, because a title appears only where the type differs from the previous item's.
 * Each bind resets every view, including the click state, so recycled holders carry nothing over.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.result.MyPrerogativeResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.List;

/**
 * The user's privileges, in the order the page sorted them (by type, active first, then by
 * order). The first privilege of each type carries the type's label as a section title. An
 * active privilege shows its active icon; an inactive one is dimmed. A privilege with a link
 * opens it in the web page.
 */
public class MyPrerogativeAdapter extends BaseRecyclerViewAdapter {

    /**
     * Used to start the web page when a privilege with a link is tapped.
     */
    private final Context mContext;

    public MyPrerogativeAdapter(Context context) {
        mContext = context;
    }

    /**
     * setResult alone does not redraw, so notifyDataSetChanged follows it.
     */
    public void setData(MyPrerogativeResult result) {
        setResult(result);
        notifyDataSetChanged();
    }

    private List<MyPrerogativeResult.Data> dataList() {
        // The cast relies on the stored result being a MyPrerogativeResult, which setData
        // guarantees.
        return mResult == null ? null : ((MyPrerogativeResult) mResult).getDataList();
    }

    @Override
    public int getAdapterItemCount() {
        List<MyPrerogativeResult.Data> list = dataList();
        // With no result the count is 0, so binding is never asked for an item from a missing
        // list.
        return list == null ? 0 : list.size();
    }

    @Override
    protected boolean isFullItem(int type) {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return new Holder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        List<MyPrerogativeResult.Data> list = dataList();
        // getDataPosition maps the adapter position to an index, and the list is assumed present
        // because the count is non-zero only then.
        int p = getDataPosition(position);
        final MyPrerogativeResult.Data data = list.get(p);
        Holder h = (Holder) holder;
        // The title shows on the first item and wherever the type changes. For types 1, 1, 2 the
        // titles appear at indices 0 and 2.
        boolean firstOfType = p == 0 || list.get(p - 1).getType() != data.getType();
        // A first-of-type item with an empty label shows no title either; the text is still set so
        // the hidden view stays current.
        h.sectionView.setVisibility(firstOfType && !TextUtils.isEmpty(data.getLable()) ? View.VISIBLE : View.GONE);
        h.sectionView.setText(data.getLable());
        // An active privilege uses its active icon, falling back to the normal icon when that URL
        // is empty.
        String icon = data.isActive() && !TextUtils.isEmpty(data.getActiveIconUrl()) ? data.getActiveIconUrl() : data.getIconUrl();
        int size = DisplayUtils.dpToPx(40);
        ImageUtils.loadUrlAnimated(h.iconView, icon, size, size, R.drawable.default_img);
        h.titleView.setText(data.getTitle());
        h.descView.setText(data.getDesc());
        // Only the content row is dimmed to half opacity; the section title keeps full opacity.
        h.content.setAlpha(data.isActive() ? 1f : 0.5f);
        // setOnClickListener(null) still leaves the view clickable, so setClickable(false) follows
        // to stop a recycled row reacting to taps.
        if (TextUtils.isEmpty(data.getLinkUrl())) {
            h.content.setOnClickListener(null);
            h.content.setClickable(false);
        } else {
            h.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link and title go to BannerActivity as extras, and the click is recorded
                    // after the activity starts.
                    Intent intent = new Intent(mContext, BannerActivity.class);
                    intent.putExtra("click_url", data.getLinkUrl());
                    intent.putExtra("title", data.getTitle());
                    mContext.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private static class Holder extends UltimateRecyclerviewViewHolder<Object> {
        final TextView sectionView;
        final LinearLayout content;
        final ImageView iconView;
        final TextView titleView;
        final TextView descView;

        Holder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = dp(context, 12);
            sectionView = new TextView(context);
            sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            sectionView.setTextColor(Color.parseColor("#FF999999"));
            // The small 4 dp bottom padding keeps the title close to the row it heads.
            sectionView.setPadding(pad, pad, pad, dp(context, 4));
            root.addView(sectionView);

            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            content.setPadding(pad, dp(context, 10), pad, dp(context, 10));
            iconView = new ImageView(context);
            // FIT_CENTER keeps the whole icon visible inside the 40 dp square.
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            content.addView(iconView, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setTextColor(Color.parseColor("#FF333333"));
            descView = new TextView(context);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descView.setTextColor(Color.parseColor("#FF999999"));
            texts.addView(titleView);
            texts.addView(descView);
            // Zero width with weight 1 gives the text column the width left after the icon.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textParams.leftMargin = pad;
            content.addView(texts, textParams);
            root.addView(content);
        }

        /**
         * Converts dp to pixels with truncation, so 10 dp at density 2.75 gives 27 px.
         */
        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
