/*
 * Builds and drives a horizontal gift-category tab bar. populateCategories makes one label per
 * category from GiftUtils, plus a leading recently-used tab (id -2) and a hidden trailing bag tab
 * (id -1). It then restores the last choice saved under "send_category_id" and posts
 * setSelectedTitle so selection runs after layout. onClick marks the tapped tab, clears the
 * others, sends a tracking event and passes the tab's id to the listener. setSelectedTitle
 * enlarges the selected label, scrolls it toward the centre and highlights the separate bag text
 * when the last tab is chosen.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.ComputableHorizontalScrollView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class GiftTypeIndicatorBar extends RelativeLayout implements View.OnClickListener {
    private ComputableHorizontalScrollView scrollView;

    private LinearLayout categoryLayout;
    /**
     * Parallel arrays indexed by tab position, each of length category count plus 2.
     */
    private View[] categoryViews;
    private long[] categoryIds;
    private OnGiftTypeSwitchedListener switchListener;

    private View allButton;
    private TextView bagTextView;

    public GiftTypeIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 获取指定下标的类型名称
    public String getCategoryName(int index) {
        // An index outside the array throws; null is returned when the tab has no name label.
        View view = categoryViews[index];
        if (view != null) {
            TextView tvClass = (TextView) view
                    .findViewById(R.id.gift_category_name);
            if (tvClass != null) {
                return tvClass.getText().toString();
            }
        }
        return null;
    }

    /**
     * Clicks the hidden bag tab. Any exception is swallowed, including the one raised when called
     * before the arrays exist.
     */
    public void clickLastCategory() {
        try {
            categoryViews[categoryIds.length - 1].performClick();
        } catch (Exception e) {
        }
    }

    public void populateCategories() {
        // Leaves the existing tabs unchanged when no gift list is loaded.
        if (GiftUtils.getGiftListResult() == null) {
            return;
        }

        categoryLayout.removeAllViews();

        // 0 means nothing was saved.
        final long savedCategoryId = Preferences.getLong("send_category_id", 0);

        final List<GiftListResult.Category> list = GiftUtils.getGiftListResult().getData()
                .getCategoryList();
        categoryViews = new View[list.size() + 2];
        categoryIds = new long[list.size() + 2];

        int selectedView = 0;
        for (int i = 0; i < categoryViews.length; i++) {
            // 首位为最近使用，末位为背包（隐藏），中间为礼物分类
            LinearLayout.LayoutParams params;
            View view = inflate(getContext(), R.layout.gift_category_label, null);
            TextView tvClass = (TextView) view
                    .findViewById(R.id.gift_category_name);

            // -2 marks the recently-used tab; tabs that are neither first nor last take their
            // category id.
            long c = -2;

            int n = i - 1;
            if (i == 0) {
                tvClass.setText(R.string.latest_used);
            } else if (i == categoryViews.length - 1) {
                tvClass.setText("  ");
                tvClass.setVisibility(View.GONE);
                c = -1;
            } else {
                tvClass.setText(list.get(n).getName());
                c = list.get(n).getId();
            }

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            categoryLayout.addView(view, params);
            categoryViews[i] = view;
            categoryIds[i] = c;

            view.setOnClickListener(this);
            // Tab positions are shifted one place by the leading tab, so a saved id matching
            // list[2] selects position 3.
            if (n >= 0 && n < list.size()) {
                if (savedCategoryId == list.get(n).getId()) {
                    selectedView = n + 1;
                }
            }
        }

        //如果上次选的是背包页的第一个tab就选中最后一个
        if (savedCategoryId == -1) {
            selectedView = list.size() + 1;
        }else if(savedCategoryId == -2){
            selectedView = 0;
        }else if(savedCategoryId==0){
            selectedView = 1;
        }
        final int sV = selectedView;

        // Posting delays selection until after layout, when the positions and widths used for
        // scrolling have been measured.
        post(new Runnable() {
            @Override
            public void run() {
                setSelectedTitle(sV);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!v.isSelected()) {
            v.setSelected(true);

            for (int i = 0; i < categoryViews.length; i++) {
                if (v == categoryViews[i]) {
                    String id;
                    if (categoryIds[i] == -2) {
                        id = "Atc022b001";
                    } else if (categoryIds[i] == -1) {
                        id = "Atc022b004";
                    }else
                        id = "Atc022t" + categoryIds[i];

                    SensorsAutoTrackUtils.getInstance()
                            .trackViewClick(v, id);

                    if (null != switchListener) {
                        switchListener.onGiftTypeSelected(categoryIds[i]);
                    }
                } else {
                    categoryViews[i].setSelected(false);
                }

            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        scrollView = (ComputableHorizontalScrollView) findViewById(com.xiaoneng.xnchatui.R.id.scroll_view);

        categoryLayout = (LinearLayout) findViewById(R.id.gift_category);
        allButton = findViewById(R.id.Atc022b004);
        SensorsDataAPI.sharedInstance().ignoreView(allButton);
        // This button selects the hidden bag tab by clicking it.
        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                clickLastCategory();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bagTextView = (TextView) findViewById(R.id.bag_text_view);

        RelativeLayout root = (RelativeLayout)findViewById(R.id.id_gift_indicator_layout);
        root.setBackgroundColor(getResources().getColor(com.faceunity.R.color.transparent));

        populateCategories();
    }


    public void setOnGiftTypeSwitched(OnGiftTypeSwitchedListener l) {
        switchListener = l;
    }

    /**
     * Resets every tab to unselected at 12 sp, then marks the chosen one at 14 sp.
     */
    public void setSelectedTitle(int selected) {

        for (View btn : categoryViews) {
            btn.setSelected(false);
            TextView text = (TextView) btn
                    .findViewById(R.id.gift_category_name);
            if (text != null) {
                text.setTextSize(12.0f);
            }
        }
        TextView selectedText = (TextView) categoryViews[selected]
                .findViewById(R.id.gift_category_name);
        if (selectedText != null) {
            selectedText.setTextSize(14.0f);
        }
        categoryViews[selected].setSelected(true);

        // 计算最终移动距离
        int centerX = scrollView.getWidth() / 2;
        int childCenter = (categoryViews[selected].getLeft()
                - scrollView.getScrollX() + categoryViews[selected].getRight() - scrollView
                .getScrollX()) / 2;
        int distance = childCenter - centerX;

        // Clamps so the view never scrolls before the start of the content.
        if (scrollView.getScrollX() + distance < 0) {
            distance = -scrollView.getScrollX();
        }

        // Clamps so the view never scrolls past the end of the content.
        if (scrollView.getScrollX() + distance + scrollView.getWidth() > categoryLayout
                .getWidth()) {
            distance = categoryLayout.getWidth() - scrollView.getWidth()
                    - scrollView.getScrollX();
        }

        if (distance != 0) {
            scrollView.scrollBy(distance, 0);
        }

        // The last position is the bag tab, which is shown through bagTextView.
        if(selected >= categoryIds.length - 1){
            bagTextView.setSelected(true);
            bagTextView.setTextSize(14.0f);
            bagTextView.setTextColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        }else {
            bagTextView.setSelected(false);
            bagTextView.setTextSize(12.0f);
            bagTextView.setTextColor(getResources().getColor(R.color.white_color_50));
        }

    }
}
