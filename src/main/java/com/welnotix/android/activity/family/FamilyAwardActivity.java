/*
 * Shows the family gift bag count in a header view above a paged list of gift bag records. A
 * refresh reloads the records from scratch and also re-requests the count. Load-more asks
 * ResultUtils for the next page, based on the records gathered so far, and merges the new page in.
 * The list learns from mAllDataLoaded, through isAllDataLoaded, when to stop offering more pages.
 * Both requests are skipped when there is no access token. onResume re-requests the count every
 * time, but starts a full refresh only when the list is empty.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.FamilyAwardRecordAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyAwardBagCountResult;
import com.welnotix.android.cloudapi.result.FamilyAwardRecordResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.family.FamilyAwardHeaderView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 家族礼包界面
 */
@EnableDragToClose
public class FamilyAwardActivity extends ActionBarActivity implements ZrcListView.OnRefreshStartListener, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnAllDataLoadedProvider
{
    private FamilyAwardRecordResult mAwardRecordListResult;
    private FamilyAwardRecordAdapter mAwardRecordAdapter;
    private ZrcListView mListView;
    private FamilyAwardHeaderView mFamilyAwardHeaderView;
    /**
     * Set from the latest successful page and returned to ZrcListView through isAllDataLoaded.
     */
    private boolean mAllDataLoaded = false;

    /**
     * 检查是否全部数据加载完毕
     * @param result
     */
    private void checkIfAllDataLoaded(FamilyAwardRecordResult result)
    {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    /**
     * 请求家族礼包数量
     */
    private void requestFamilyAwardBagCount()
    {
        if(UserUtils.hasAccessToken())
        {
            FamilyAPI.getAwardBagCount(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<FamilyAwardBagCountResult>()
            {
                @Override
                public void onRequestSuccess(FamilyAwardBagCountResult result)
                {
                    // Assumes getData() is non-null on success.
                    mFamilyAwardHeaderView.setAwardBagCount(result.getData().getCount());
                }

                @Override
                public void onRequestFailure(FamilyAwardBagCountResult result)
                {

                }
            });
        }
    }

    /**
     * 请求家族礼包记录
     * @param refresh
     */
    private void requestFamilyAwardRecord(final boolean refresh)
    {
        if(UserUtils.hasAccessToken())
        {
            // A refresh passes null, so the page is derived with no prior result; load-more
            // derives it from the accumulated result. The page size is 20 in both cases, and the
            // page is kept final so the callback can stamp it on the response.
            final int page = ResultUtils.getNextPage(refresh ? null : mAwardRecordListResult, 20);

            FamilyAPI.listAwardBagLogs(UserUtils.getTokenKey(), page, 20).execute(UserUtils.getTokenKey(), new RequestCallback<FamilyAwardRecordResult>()
            {
                @Override
                public void onRequestSuccess(FamilyAwardRecordResult result)
                {
                    result.setPage(page);
                    result.setSize(20);
                    // The flag is taken from the newly arrived page alone, before merging.
                    checkIfAllDataLoaded(result);
                    // A refresh merges into null, which drops every earlier record; load-more
                    // appends to them.
                    mAwardRecordListResult = ResultUtils.merge(refresh ? null : mAwardRecordListResult, result);
                    mAwardRecordAdapter.setResult(mAwardRecordListResult);
                    // The matching animation is ended, refresh or load-more, according to which
                    // kind of request this was.
                    if(refresh)
                    {
                        mListView.refreshComplete();
                    }
                    else
                    {
                        mListView.loadMoreComplete();
                    }
                    mAwardRecordAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailure(FamilyAwardRecordResult result)
                {
                    if(refresh)
                    {
                        mListView.refreshFailed();
                    }
                    else
                    {
                        mListView.loadMoreFailed();
                    }
                }
            });
        }
    }

    @Override
    public boolean isAllDataLoaded()
    {
        return mAllDataLoaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_award);
        mFamilyAwardHeaderView = (FamilyAwardHeaderView)findViewById(R.id.family_award_header_view);
        mListView = (ZrcListView)findViewById(R.id.refresh_load_list_view);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setOnRefreshStartListener(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.getStateHintView().setNoDataHint(R.string.family_award_bag_empty);
        mAwardRecordAdapter = new FamilyAwardRecordAdapter(this);
        mListView.setAdapter(mAwardRecordAdapter);
    }

    @Override
    public void onLoadMoreStart()
    {
        requestFamilyAwardRecord(false);
    }

    @Override
    public void onRefreshStart()
    {
        requestFamilyAwardRecord(true);
        requestFamilyAwardBagCount();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        requestFamilyAwardBagCount();
        // Records already loaded are kept across resumes, and only an empty list triggers a
        // refresh.
        if(!mListView.hasItems())
        {
            mListView.startRefresh();
        }
    }
}
