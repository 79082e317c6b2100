/*
 * Reuses the panel from SearchRecommendCategoryView to show past search keywords as tappable chips
 * in the inherited flowLayout. When the view is inflated from XML, it retitles the panel and
 * enables a clear button. showHistory rebuilds the chips from a keyword list and hides the whole
 * panel when the list is empty. Tapping a chip passes the keyword to the history listener. The
 * clear button removes the chips, empties the cached history record and saves it back, leaving the
 * panel hidden.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.SearchHistoryRecordResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class SearchHistoryView extends SearchRecommendCategoryView {

    public interface OnHistorySearchItemClickListener {
        void onHistoryItemClick(String historyKeyword);
    }

    private OnHistorySearchItemClickListener historyClickListener;

    public SearchHistoryView(Context context) {
        // Passes a null attribute set to the two-argument constructor, so the base class still
        // inflates the panel.
        this(context,null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not forwarded; 0 goes to the superclass.
        super(context, attrs, 0);
    }

    private TextView clearButton;

    /**
     * Builds one chip as a 12sp TextView with 5dp padding, a 12dp top margin and a 10dp right
     * margin. The keyword is stored as the view's tag, and the click handler reads it back from
     * there. Nothing is added when flowLayout is null.
     */
    private void addHistoryItem(String keyword) {
        if (flowLayout != null) {

            TextView textView = new TextView(getContext());
            textView.setText(keyword);
            textView.setTag(keyword);
            textView.setTextSize(12);
            textView.setPadding(DisplayUtils.dpToPx(5),
                    DisplayUtils.dpToPx(5),
                    DisplayUtils.dpToPx(5),
                    DisplayUtils.dpToPx(5));
            textView.setTextColor(getResources().getColor(R.color.color_history_live_state_rest));
            textView.setBackgroundResource(R.drawable.search_history_item_bg);
            MarginLayoutParams lp = new MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(10), 0);
            textView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener registered after the
                    // chips were built still receives clicks.
                    if (historyClickListener != null) {
                        String historyKeyword = (String) v.getTag();
                        historyClickListener.onHistoryItemClick(historyKeyword);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            flowLayout.addView(textView, lp);
        }
    }

    /**
     * Rebuilds the chips from scratch, one per entry, so duplicate keywords give duplicate chips.
     * For example, ["tea", "cake"] gives two chips and a visible panel. A null or empty list sets
     * GONE and returns before the final VISIBLE. If flowLayout is null, no chips are built but the
     * panel is still made visible.
     */
    public void showHistory(List<String> historyKeywords) {
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            if (historyKeywords != null && historyKeywords.size() > 0) {
                for (String keyword : historyKeywords) {
                    addHistoryItem(keyword);
                }
            } else {
                setVisibility(GONE);
                return;
            }
        }
        setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView titleTv = (TextView) this.findViewById(R.id.id_title);
        titleTv.setText("搜索历史");
        clearButton = (TextView) this.findViewById(R.id.id_clear);
        clearButton.setText("清空");
        flowLayout.removeAllViews();
        clearButton.setVisibility(VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // showHistory(null) hides the view; the GONE below keeps it hidden.
                showHistory(null);
                // The cached record's list is emptied in place and the same object is saved, so
                // the stored history becomes an empty list.
                SearchHistoryRecordResult searchHistoryRecords = Cache.getSearchHistory();
                searchHistoryRecords.getDataList().clear();
                Cache.saveSearchHistory(searchHistoryRecords);
                setVisibility(GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops keyword callbacks, while click tracking
     * still runs.
     */
    public void setOnHistorySearchClickListener(OnHistorySearchItemClickListener listener) {
        this.historyClickListener = listener;
    }

}
