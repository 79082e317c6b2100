/*
 * Searches cute numbers as the user types. A CuteNumSearchResultView is the whole content view,
 * and the edit text of a SearchCustomActionBar drives it. After each text change, text that
 * StringUtils.isBlank rejects hides the results, and any other text runs search with softClose
 * false, so the keyboard stays open. The bar's own search control is hidden, so the text watcher
 * is the only trigger. A click on the result view itself finishes the activity.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.search.SearchCustomActionBar;
import com.welnotix.android.widget.shop.CuteNumSearchResultView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class CuteNumSearchActivity extends ActionBarActivity {
    private CuteNumSearchResultView mSearchResultView;
    private SearchCustomActionBar mSearchActionBar;

    /**
     * softClose true also hides the soft keyboard. The only caller in this class passes false.
     */
    private void search(String text, boolean softClose) {
        mSearchResultView.search(text);
        if (softClose) {
            InputMethodUtils.hideSoftInputForActivity(this);
        }
    }

    /**
     * Only a click on the result view closes the screen. Every click this listener receives is
     * recorded for tracking.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == mSearchResultView) {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchResultView = new CuteNumSearchResultView(this);
        setContentView(mSearchResultView);
        InputMethodUtils.attachSoftInputDetector(this);
        mSearchResultView.setOnClickListener(mClickListener);
        mSearchActionBar = new SearchCustomActionBar(this);
        getActionBarController().setCustomView(mSearchActionBar);
        getActionBarController().showActionBar();
        // With the bar's search control hidden, searches come only from the text watcher below.
        mSearchActionBar.setSearchVisibility(View.GONE);
        mSearchActionBar.getEditText().setHint(R.string.search_cute_num_hint);
        mSearchActionBar.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the edit text directly rather than s, and starts a new search on every
                // change, so each keystroke in non-blank text searches again.
                String search = mSearchActionBar.getEditText().getText().toString();
                if (StringUtils.isBlank(search)) {
                    mSearchResultView.hideResult();
                } else {
                    search(search, false);
                }
            }
        });
    }
}
