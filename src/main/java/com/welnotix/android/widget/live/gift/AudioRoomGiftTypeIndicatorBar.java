/*
 * Builds and drives a horizontal strip of gift-category tabs. onFinishInflate looks up the scroll
 * view, tab container and bag entry, then calls loadCategories. loadCategories creates one tab per
 * category in GiftUtils' cached gift list, plus a leading "latest used" tab (id -2) and a trailing
 * hidden tab (id -1) that is reached through the separate bag entry. A tab click selects that tab,
 * deselects the rest, records a tracking event and passes the category id to the listener.
 * setSelectedTitle restyles the tabs and scrolls the chosen one toward the centre. Both arrays are
 * indexed by tab position and are rebuilt on every successful loadCategories.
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
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.ComputableHorizontalScrollView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class AudioRoomGiftTypeIndicatorBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Parallel to categoryIds: index 0 is the latest-used tab and the last index is the hidden bag
     * tab. Both stay null until loadCategories finds a cached gift list.
     */
    private View[] categoryViews;
    private long[] categoryIds;
    private ComputableHorizontalScrollView scrollView;
    private LinearLayout categoryContainer;
    private View bagEntryView;
    private TextView bagTextView;
    private OnGiftTypeSwitchedListener switchListener;

    public AudioRoomGiftTypeIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The position must be a valid tab index. The method returns null when the tab has no name
     * view.
     */
    public String getCategoryName(int position) {
        String categoryName = null;
        View categoryView = this.categoryViews[position];
        if (categoryView != null) {
            TextView mTextView = (TextView) categoryView.findViewById(R.id.gift_category_name);
            if (mTextView != null) {
                categoryName = mTextView.getText().toString();
            }
        }
        return categoryName;
    }

    /**
     * The last index is the hidden bag tab, so performClick sends it through onClick like a real
     * tab click. Exceptions are swallowed, for example when the arrays are still null because no
     * gift list was cached.
     */
    public void selectLastCategory() {
        try {
            this.categoryViews[this.categoryIds.length - 1].performClick();
        } catch (Exception ignored) {
        }
    }

    public void loadCategories() {
        // Without a cached gift list the method returns before clearing the container, so existing
        // tabs and arrays stay as they were.
        if (GiftUtils.getGiftListResult() == null) return;

        categoryContainer.removeAllViews();
        // The saved category id defaults to 0 when nothing has been stored.
        long selectedCategoryId = Preferences.getLong("send_category_id", 0L);

        final List<GiftListResult.Category> categoryList = GiftUtils.getGiftListResult().getData().getCategoryList();
        // Adds two for the synthetic tabs. With 3 server categories there are 5 tabs: index 0 is
        // latest used, 1 to 3 are the categories, and 4 is the bag tab.
        final int categoryCount = categoryList.size() + 2;

        categoryViews = new View[categoryCount];
        categoryIds = new long[categoryCount];
        int selectedIndex = 0;
        for (int i = 0; i < categoryCount; i++) {
            long categoryId;
            View categoryView = View.inflate(getContext(), R.layout.audio_room_gift_category_label, null);
            TextView nameView = (TextView) categoryView.findViewById(R.id.gift_category_name);
            // Maps a tab position to a categoryList index: -1 for the first tab,
            // categoryList.size() for the last tab, and a valid index for every tab in between.
            int index = i - 1;
            if (i == 0) {
                nameView.setText(R.string.latest_used);
                categoryId = -2;
            } else if (i == categoryCount - 1) {
                // The bag tab's label is hidden; the visible bag control is bagEntryView, which
                // forwards its clicks to this tab.
                nameView.setText("  ");
                nameView.setVisibility(View.GONE);
                categoryId = -1;
            } else {
                nameView.setText(categoryList.get(index).getName());
                categoryId = categoryList.get(index).getId();
            }

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            this.categoryContainer.addView(categoryView, p);
            // A 1 x 12 dp translucent divider follows every tab, including the last one.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(1),
                    DisplayUtils.dpToPx(12));
            View v = new View(getContext());
            v.setBackgroundColor(0x19ffffff);
            this.categoryContainer.addView(v, lp);

            categoryViews[i] = categoryView;
            categoryIds[i] = categoryId;
            categoryView.setOnClickListener(this);
            // A real category whose id matches the saved id becomes the selected tab.
            if (index >= 0 && index < categoryList.size() && selectedCategoryId == categoryList.get(index).getId()) {
                selectedIndex = index + 1;
            }
        }

        // Special saved ids override the loop: -1 selects the bag tab (with 3 categories, index
        // 4), -2 selects the first tab, and 0 (nothing saved) selects the first real category at
        // index 1. An unknown saved id leaves index 0, the latest-used tab.
        if (selectedCategoryId == -1) {
            selectedIndex = categoryList.size() + 1;
        } else if (selectedCategoryId == -2) {
            selectedIndex = 0;
        } else if (selectedCategoryId == 0) {
            selectedIndex = 1;
        }

        final int finalSelectedIndex = selectedIndex;
        // Posted so it runs after layout; setSelectedTitle reads tab positions and widths, which
        // are zero before layout.
        this.post(new Runnable() {
            @Override
            public void run() {
                setSelectedTitle(finalSelectedIndex);
            }
        });
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Clicking the tab that is already selected only reaches the tracking call at the end.
        // Otherwise the loop selects the clicked tab and deselects every other one.
        if (!view.isSelected()) {
            view.setSelected(true);
            for (int i = 0; i < this.categoryViews.length; i++) {
                if (view == this.categoryViews[i]) {
                    // The tracking id is a fixed prefix plus the category id, with fixed ids for
                    // the latest-used and bag tabs.
                    String categoryId = "Atc003t" + this.categoryIds[i];
                    if (this.categoryIds[i] == -2) {
                        categoryId = "Atc022b001";
                    } else if (this.categoryIds[i] == -1) {
                        categoryId = "Atc022b004";
                    }
                    SensorsAutoTrackUtils.getInstance().trackViewClick(view, categoryId);
                    if (this.switchListener != null) {
                        this.switchListener.onGiftTypeSelected(this.categoryIds[i]);
                    }
                } else {
                    this.categoryViews[i].setSelected(false);
                }
            }
        }
        // Runs on every click, whether or not the selection changed.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.scrollView = (ComputableHorizontalScrollView) findViewById(R.id.scroll_view);
        this.categoryContainer = (LinearLayout) findViewById(R.id.gift_category);
        // The bag entry sits outside the scrolling strip and is excluded from automatic click
        // tracking. Its click goes to selectLastCategory, which then tracks through onClick.
        bagEntryView = findViewById(R.id.Atc022b004);
        SensorsDataAPI.sharedInstance().ignoreView(bagEntryView);
        bagEntryView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AudioRoomGiftTypeIndicatorBar.this.selectLastCategory();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.bagTextView = (TextView) findViewById(R.id.bag_text_view);

        ((RelativeLayout) findViewById(R.id.id_gift_indicator_layout)).setBackgroundColor(
                getResources().getColor(R.color.transparent));

        // Tabs are built right after inflation, so the gift list must already be cached; otherwise
        // the strip stays empty until loadCategories is called again.
        this.loadCategories();
    }


    public void setOnGiftTypeSwitched(OnGiftTypeSwitchedListener switchedListener) {
        this.switchListener = switchedListener;
    }

    /**
     * Requires loadCategories to have built the arrays. The selected tab's name gets 14 sp and
     * every other tab's name gets 12 sp.
     */
    public void setSelectedTitle(int position) {
        for (View categoryView : this.categoryViews) {
            categoryView.setSelected(false);

            TextView categoryName = (TextView) categoryView.findViewById(R.id.gift_category_name);
            if (categoryName != null) {
                categoryName.setTextSize(12);
            }
        }
        TextView categoryName = (TextView) categoryViews[position].findViewById(R.id.gift_category_name);
        if (categoryName != null) {
            categoryName.setTextSize(14);
        }
        categoryViews[position].setSelected(true);

        // selectCenter is the tab's centre in scroll-view coordinates, and offset moves it to the
        // middle, clamped so the scroll stays between 0 and container width minus scroll width.
        // Example: with scroll width 300, scrollX 0 and a tab spanning 400 to 460, the centre is
        // 430 and the offset is 280. A 600-wide container allows the full 280; a 500-wide
        // container clamps it to 200.
        int center = scrollView.getWidth() / 2;
        int selectCenter = (categoryViews[position].getLeft() - scrollView.getScrollX() + categoryViews[position].getRight() - scrollView.getScrollX()) / 2;
        int offset = selectCenter - center;
        if (scrollView.getScrollX() + offset < 0) {
            offset = -scrollView.getScrollX();
        }
        if (scrollView.getScrollX() + offset + scrollView.getWidth() > categoryContainer.getWidth()) {
            offset = categoryContainer.getWidth() - scrollView.getWidth() - scrollView.getScrollX();
        }
        if (offset != 0) {
            this.scrollView.scrollBy(offset, 0);
        }

        // The last index is the bag tab, so the bag label is highlighted only when that tab is
        // selected.
        if (position >= this.categoryIds.length - 1) {
            this.bagTextView.setSelected(true);
            this.bagTextView.setTextSize(14);
            this.bagTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            this.bagTextView.setSelected(false);
            this.bagTextView.setTextSize(12);
            this.bagTextView.setTextColor(getResources().getColor(R.color.white_color_50));
        }
    }
}
