/*
 * Looks up a rank by id in the rank list PropertiesUtils holds and shows its page in a DX5WebView
 * with the JsApi bridge attached. A rank without sub-ranks loads its own address and hides the tab
 * row. Otherwise each sub-rank gets a tab, and a tap selects that tab and loads its address. Every
 * address goes through load, which fills in the access token.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.result.SearchRankResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.zallevan.android.R;

import java.util.List;

/**
 * One rank of the configured rank list ("INTENT_KEY_RANK_ID"): its page under its name, with a
 * tab for each of its sub-ranks when it has them.
 */
public class RankListActivity extends ActionBarActivity {

    private DX5WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        mWebView = findViewById(R.id.rank_list_web);
        mWebView.addJavascriptObject(new JsApi(this, this), null);
        SearchRankResult.RankInfo rank = findRank(getIntent().getStringExtra("INTENT_KEY_RANK_ID"));
        // An unknown id, a missing extra or no cached list all end the screen before any title or
        // page is set.
        if (rank == null) {
            finish();
            return;
        }
        setTitle(rank.getRank_name());
        List<SearchRankResult.Children> children = rank.getChildren();
        LinearLayout tabs = findViewById(R.id.rank_list_tabs);
        if (children == null || children.isEmpty()) {
            tabs.setVisibility(View.GONE);
            load(rank.getRank_url());
            return;
        }
        // Tabs are added in list order, so the first tab in the row matches children.get(0) below.
        for (final SearchRankResult.Children child : children) {
            TextView tab = new TextView(this);
            tab.setText(child.getName());
            tab.setPadding(30, 20, 30, 20);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(v);
                    load(child.getUrl());
                }
            });
            tabs.addView(tab);
        }
        selectTab(tabs.getChildAt(0));
        load(children.get(0).getUrl());
    }

    /**
     * Returns the first entry whose id equals rankId, or null for a null id, a missing result or
     * list, or no match.
     */
    private SearchRankResult.RankInfo findRank(String rankId) {
        SearchRankResult result = PropertiesUtils.getSearchRankResult();
        if (result == null || result.getLists() == null || rankId == null) {
            return null;
        }
        for (SearchRankResult.RankInfo info : result.getLists()) {
            if (rankId.equals(info.getRank_id())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Selects the given view and clears every other child, so one tab at a time looks selected.
     */
    private void selectTab(View selected) {
        LinearLayout tabs = findViewById(R.id.rank_list_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == selected);
        }
    }

    private void load(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each "{access_token}" becomes the token key, or is removed with no token:
        // "...?t={access_token}" then loads "...?t=". An empty or null address loads nothing.
        mWebView.loadUrl(url.replace("{access_token}", UserUtils.hasAccessToken() ? UserUtils.getTokenKey() : ""));
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
