/*
 * A horizontal search bar that inflates a back icon, a search button and a clearable text field
 * into itself. Both buttons share one listener, which tells them apart by id: back finishes the
 * hosting Activity, and search calls the registered SearchListener. The typed text is exposed
 * through getEditText, and every click is also reported to the Sensors analytics helper.
 */
package com.welnotix.android.widget.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnotix.android.widget.common.ClearEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SearchCustomActionBar extends LinearLayout {

    private ClearEditText editText;

    public SearchCustomActionBar(Context context) {
        super(context);
        initViews(context);
    }

    public SearchCustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        View.inflate(context, R.layout.layout_search_action_bar, this);
        // clickListener is set by a field initializer, which runs before the constructor body, so
        // it is already assigned when initViews attaches it here.
        findViewById(R.id.img_abc_back).setOnClickListener(clickListener);
        findViewById(R.id.search_btn).setOnClickListener(clickListener);
        // The cast expects the layout's field to be a ClearEditText; its clear icon is switched on
        // at once.
        editText = (ClearEditText) findViewById(R.id.et_search_action_bar);
        editText.setShowClearIcon(true);
    }

    public EditText getEditText() {
        return this.editText;
    }
    /**
     * Stays null until setSearchListener is called; while it is null, search clicks do nothing
     * except tracking.
     */
    public SearchListener searchListener;

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.img_abc_back) {
                Context context = getContext();
                // Only a context that is itself an Activity is finished; any other context, such
                // as a wrapper around one, makes the back click a no-op.
                if(context instanceof Activity) {
                    Activity activity = (Activity)context;
                    activity.finish();
                }
            }
            if (id == R.id.search_btn) {
                if (searchListener != null) {
                    searchListener.execSearch();
                }
            }
            // Tracking runs for every click, whichever id matched.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public interface SearchListener {
        void execSearch();
    }

    /**
     * Changes only the search button, leaving the back icon and the text field as they are; pass
     * View.VISIBLE, INVISIBLE or GONE.
     */
    public void setSearchVisibility(int visibility) {

        findViewById(R.id.search_btn).setVisibility(visibility);

    }
}
