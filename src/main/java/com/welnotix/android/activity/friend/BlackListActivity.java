/*
 * Shows the user's blacklist in a refreshable, paged list. onCreate shows the cached list from
 * Cache at once, and each resume asks the list view to refresh automatically. The list view's
 * refresh and load-more starts both call requestBlackList. That method fetches SIZE entries for a
 * page and stamps the response with that page and size. It then replaces or extends mResult, saves
 * it back to Cache, and reports the outcome to the list view. isAllDataLoaded returns the flag
 * taken from the last successful response.
 */
package com.welnotix.android.activity.friend;

import android.os.Bundle;
import android.view.View;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.FriendBlackListAdapter;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.List;

/**
 * 描述：黑名单列表
 */
@EnableDragToClose()
public class BlackListActivity extends ActionBarActivity implements ZrcListView.OnRefreshStartListener, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnAllDataLoadedProvider {
    private FriendBlackListAdapter mAdapter;
    private ZrcListView mRefreshView;

    /**
     * Page size both sent to the server and stamped onto every stored result, so the page
     * arithmetic below divides by it.
     */
    private static final int SIZE = 50;

    /**
     * All pages loaded so far; it starts as the cached list and may be null when nothing is
     * cached.
     */
    private BlackListResult mResult;
    private boolean mIsAllLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRefreshView = (ZrcListView) View.inflate(this, R.layout.refresh_load_list_view, null);
        setContentView(mRefreshView);

        mRefreshView.getStateHintView().setRequestingHint(getResources().getString(R.string.loading_friend_blacklist));
        mRefreshView.getStateHintView().setRequestFailedHint(getResources().getString(R.string.load_friend_blacklist_failed));
        mRefreshView.getStateHintView().setNoDataHint(R.string.blacklist_empty);
        mRefreshView.setDivider(null);
        mRefreshView.setDividerHeight(0);
        mRefreshView.setOnRefreshStartListener(this);
        mRefreshView.setOnAllDataLoadedProvider(this);
        mRefreshView.setOnLoadMoreStartListener(this);
        mRefreshView.setHeaderDividersEnabled(false);
        mRefreshView.setFooterDividersEnabled(false);

        mAdapter = new FriendBlackListAdapter(this);

        mResult = Cache.getBlackList();
        mAdapter.setResult(mResult);

        mRefreshView.setAdapter(mAdapter);
    }

    /**
     * Only the latest page decides the flag, so a refresh can turn it back to false after the end
     * was reached.
     */
    private void checkIfAllDataLoaded(BlackListResult result)
    {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRefreshView.autoRefresh();
    }

    @Override
    public void onLoadMoreStart() {
        requestBlackList(false);
    }

    @Override
    public void onRefreshStart() {
        requestBlackList(true);
    }

    /**
     * With an empty token nothing is requested, and the list view receives a failure call.
     */
    private void requestBlackList(final boolean isRefresh) {
        String token = UserUtils.getTokenKey();
        if (StringUtils.isEmpty(token)) {
            if (isRefresh) {
                mRefreshView.refreshFailed();
            } else {
                mRefreshView.loadMoreFailed();
            }
            return;
        }

        int page = 1;
        if (!isRefresh && mResult != null)
        {
            // A load-more asks for one past the stored page, e.g. stored page 2 with size 50 requests
            // page 3 (a refresh starts again at page 1). The stored size must not be zero.
            page += (mResult.getPage() * mResult.getSize()) / mResult.getSize();
        }
        // Final copy of the page so the callback can stamp the same value it requested.
        final int requestPage = page;
        FriendAPI.getBlacklist(token, page, SIZE).execute(UserUtils.getTokenKey(), new RequestCallback<BlackListResult>() {
            @Override
            public void onRequestSuccess(BlackListResult result)
            {
                // The server's page and size are overwritten with the requested ones, which the
                // next load-more reads from mResult.
                result.setPage(requestPage);
                result.setSize(SIZE);
                checkIfAllDataLoaded(result);
                // For a load-more, removeAll then addAll drops users already present and appends
                // the new page, so existing [A, B] plus page [B, C] gives [A, B, C]. The match
                // uses User's equals.
                if (!isRefresh && mResult != null)
                {
                    List<BlackListResult.User> userList = mResult.getData().getUserList();
                    List<BlackListResult.User> newUserList = result.getData().getUserList();
                    userList.removeAll(newUserList);
                    userList.addAll(newUserList);

                    mResult.setPage(requestPage);
                    mResult.setSize(SIZE);
                    mResult.getData().setUserList(userList);
                }
                else
                {
                    // A refresh, or a load-more with nothing stored, replaces the whole list,
                    // dropping any later pages held before.
                    mResult = result;
                }
                // The merged list is cached so the next onCreate can show it before the refresh
                // returns.
                Cache.saveBlackList(mResult);
                mAdapter.setResult(mResult);
                mAdapter.notifyDataSetChanged();
                if(isRefresh) {
                    mRefreshView.refreshComplete();
                } else {
                    mRefreshView.loadMoreComplete();
                }

            }

            @Override
            public void onRequestFailure(BlackListResult result) {
                // On failure mResult and mIsAllLoaded keep their previous values; only the list
                // view's state changes.
                if(isRefresh) {
                    mRefreshView.refreshFailed();
                } else {
                    mRefreshView.loadMoreFailed();
                }
            }
        });
    }
    @Override
    public boolean isAllDataLoaded() {
        return mIsAllLoaded;
    }

}
