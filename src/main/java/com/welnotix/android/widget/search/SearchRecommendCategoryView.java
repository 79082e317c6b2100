/*
 * A RelativeLayout that inflates a panel layout and fills its FlowLayout with one chip per
 * CategoryItem, rebuilding every chip on each setCategories call. Tapping a chip sends a tracking
 * event that carries the chip's list position and label, then hands the item, read back from the
 * chip's tag, to the registered listener. setCategoryCollapsed asks the flow to keep its first
 * three lines or to restore its children. The flow and the listener are protected, and
 * SearchHistoryView fills the same flow with its own chips.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.FlowLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class SearchRecommendCategoryView extends RelativeLayout {

    public interface OnItemClickListener {
        void onCategoryItemClick(CategoryItem category);
    }

    protected OnItemClickListener itemClickListener;
    protected FlowLayout flowLayout;
    /**
     * Must be assigned before initViews runs, because the inflation there reads it.
     */
    private Context context;
    public SearchRecommendCategoryView(Context context) {
        // Delegates so that inflation happens on every constructor path.
        this(context,null);
    }

    public SearchRecommendCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SearchRecommendCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not forwarded; 0 goes to the superclass.
        super(context, attrs, 0);
        this.context = context;
        initViews();
    }

    /**
     * The flow is looked up after inflation; setCategories(null) starts the panel with no chips
     * and visible.
     */
    private void initViews() {
        View.inflate(context, R.layout.search_recommend_category_layout, this);
        flowLayout = (FlowLayout) findViewById(R.id.id_recommend_catgory);
        setCategories(null);
    }

    /**
     * index is the item's position in the list passed to setCategories, and the click listener
     * captures it for the event id. Each chip is 28dp high with 12dp side padding, a 12dp top
     * margin and an 8dp right margin. Nothing is added when flowLayout is null.
     */
    private void addCategoryView(CategoryItem category,int index) {
        if (flowLayout != null) {

            TextView textView = new TextView(getContext());
            textView.setText(category.getLabel());
            textView.setTag(category);
            textView.setTextSize(13);
            textView.setTextColor(Color.parseColor("#FF292929"));
            textView.setBackgroundResource(R.drawable.search_category_bg);
            textView.setGravity(Gravity.CENTER);
            MarginLayoutParams lp = new MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dpToPx(28));
            lp.setMargins(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(8), 0);
            textView.setPadding(DisplayUtils.dpToPx(12), 0,
                    DisplayUtils.dpToPx(12), 0);
            textView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // The position is formatted with the pattern "000" and appended to the fixed
                    // event prefix, and the captured label is sent with the event.
                    String positionCode = StringUtils.formatNumber("000", index);
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, "A014t02l" + positionCode, category.getLabel());
                    if(itemClickListener != null) {
                        // The tag holds the CategoryItem set in addCategoryView, so the listener
                        // receives the same object the chip was built from.
                        CategoryItem categoryItem = (CategoryItem)v.getTag();
                        itemClickListener.onCategoryItemClick(categoryItem);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            flowLayout.addView(textView,lp);
        }
    }

    /**
     * A null or empty list just clears the chips. Unlike SearchHistoryView.showHistory, the panel
     * always ends up VISIBLE, even with no chips. Three items give chips with positions 0, 1 and
     * 2.
     */
    public void setCategories(List<CategoryItem> categories) {
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            if (categories != null && categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    addCategoryView(categories.get(i), i);
                }
            }
        }
        setVisibility(VISIBLE);
    }

    /**
     * Needs the flowLayout found during inflation, because this method dereferences it without a
     * null check.
     */
    public void setCategoryCollapsed(boolean flag) {
        if(flag) {
            flowLayout.keepFirstLines(3);
        } else {
            flowLayout.restoreChildViews();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A mutable holder for one category. This view reads only the label, for the chip text and the
     * tracking event; the other fields reach the listener with the item.
     */
    public static class CategoryItem {

        private long categoryId;

        private String name;

        private int type;

        private String label;

        private long count;

        public long getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public long getCount() {
            return count;
        }

        public void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setCount(long count) {
            this.count = count;
        }
    }
}
