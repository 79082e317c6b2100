/*
 * Shows the comments on one family topic, with a TopicInfoView for that topic as the list header.
 * A refresh loads page 1 with 30 comments and replaces the adapter's data. Load-more converts what
 * is already loaded into 10-item pages, requests the next one and merges it in. Tapping a comment
 * opens the reply screen, and the action bar icon opens the add-comment screen; both send a
 * logged-out user to login instead. onResume always refreshes, so the list reloads after returning
 * from either screen.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.FamilyCommentListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.family.TopicInfoView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class FamilyCommentsActivity extends ActionBarActivity
        implements ZrcListView.OnRefreshStartListener,
        ZrcListView.OnLoadMoreStartListener,
        ZrcListView.OnItemClickListener,
        ZrcListView.OnAllDataLoadedProvider{
    private ZrcListView mListView;
    private FamilyCommentListAdapter mAdapter;
    private String mTopicId;
    private String mTopicTitle;
    /**
     * Set from each successful response and returned through isAllDataLoaded to stop further
     * load-more.
     */
    private boolean mIsAllDataLoaded = false;;
    /**
     * A failed refresh carrying this code shows no network-error toast.
     */
    private static final int ERROR_CODE_TOPIC_DEL = 30406;

    /**
     * A logged-out user gets a toast and the login screen; otherwise the topic id and title are
     * passed to the add-comment screen.
     */
    private void addComment() {
        if(!UserUtils.isLoggedIn()) {
            PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login);
            Intent intent = new Intent(this, EntryLoginActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, FamilyAddCommentActivity.class);
        intent.putExtra("topic_id",mTopicId);
        intent.putExtra("topic_title",mTopicTitle);
        startActivity(intent);
    }

    private void checkIfAllDataLoaded(TopicCommentResult result) {
        mIsAllDataLoaded = result.isAllDataLoaded();
    }

    /**
     * Works in list coordinates, where header rows come first and footers at the end of the
     * adapter count. For example, with one header, no footer and an adapter count of 6, position 0
     * and positions 6 or higher return true, while 1 to 5 return false.
     */
    public static boolean isListHeaderOrFooter(ZrcListView lv,int position) {
        // 有header的个数
        int headerCount = lv.getHeaderViewsCount();
        // 有footer的个数
        int footerCount = lv.getFooterViewsCount();
        if (position < headerCount || position >= (lv.getAdapter().getCount() - footerCount)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllDataLoaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_comment_list);
        mTopicId = getIntent().getStringExtra("topic_id");
        mTopicTitle = getIntent().getStringExtra("topic_title");
        mListView = (ZrcListView)findViewById(R.id.refresh_load_list_view);

        // 添加listView的header view
        View headerView = View.inflate(this, R.layout.topic_info, null);
        // The inflated root must be a TopicInfoView; it loads its own topic data from the id and
        // title.
        final TopicInfoView topicInfoView = (TopicInfoView)headerView;
        topicInfoView.loadTopicInfo(mTopicId,mTopicTitle);
        mListView.addHeaderView(headerView);
        mListView.setHeaderDividersEnabled(false);

        mListView.setDivider(getResources().getDrawable(R.drawable.divider_color));
        mListView.setDividerHeight(DisplayUtils.dpToPx(1));

        mListView.setEmptyViewVisible(false);
        mAdapter = new FamilyCommentListAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshStartListener(this);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.setOnItemClickListener(this);
        // 发表评论action
        getActionBarController().addImageAction(R.drawable.icon_no_notice).setClickListener(new OnActionClickListener(){
            @Override
            public void onActionClick(Action action) {
                addComment();
            }});
    }

    @Override
    public void onItemClick(ZrcListView zrcListView, View view, int position, long itemId) {
        // Tapping a comment also requires login and redirects otherwise.
        if(!UserUtils.isLoggedIn()) {
            PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login);
            Intent intent = new Intent(this, EntryLoginActivity.class);
            startActivity(intent);
            return;
        }
        if (!isListHeaderOrFooter(mListView,position)) {
            // The header count is subtracted to get the adapter index; with one header, list
            // position 1 maps to comment 0.
            int adapterPosition = position - mListView.getHeaderViewsCount();

            TopicCommentResult.Data data = mAdapter.getCommentResult().getDataList().get(adapterPosition);
            Intent intent = new Intent(this, FamilyReplyCommentActivity.class);
            intent.putExtra("comment_id",String.valueOf(data.getId())); // read back as a String
            intent.putExtra("reply_user",data.getNickName());
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMoreStart() {
        // The stored page and size give the number of loaded items, which is rounded up to whole
        // 10-item pages before adding 1. After a refresh (page 1, size 30) this gives 30, 3 pages
        // and so page 4, i.e. items 31 to 40. After that, the result holds page 4 and size 10,
        // giving 40 and page 5. A total of 25 rounds up to 3 and requests page 4. With no result
        // yet, page 2 is requested.
        int page = 1;
        int size = 10;
        DataListResult commentResult = mAdapter.getCommentResult();
        if (commentResult != null) {
            int totalNum = commentResult.getPage()*commentResult.getSize();
            int mode = totalNum % size;
            page = totalNum / size;
            if (mode != 0) {
                page += 1;
            }
        }
        page += 1;
        final int requestPage = page;
        FamilyAPI.listTopicComments(mTopicId, size, page).execute(new RequestCallback<TopicCommentResult>() {
            @Override
            public void onRequestSuccess(TopicCommentResult response) {
                response.setSize(10);
                checkIfAllDataLoaded(response);
                mListView.loadMoreComplete();
                // The new page is appended to the adapter's current result rather than replacing
                // it.
                TopicCommentResult result = ResultUtils.merge(mAdapter.getCommentResult(),response);
                // The merged result is stamped with the requested page and size 10, so the next
                // load-more's page times size equals the count in 10-item units.
                result.setPage(requestPage);
                result.setSize(10);
                mAdapter.setCommentResult(result);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(TopicCommentResult response) {
                mListView.loadMoreFailed();
            }
        });
    }

    @Override
    public void onRefreshStart() {
        int page = 1;
        int size = 30;
        FamilyAPI.listTopicComments(mTopicId, size, page).execute(new RequestCallback<TopicCommentResult>() {
            @Override
            public void onRequestSuccess(TopicCommentResult result) {
                // Refresh replaces the adapter's data and records page 1 of size 30, so the next
                // load-more continues at page 4.
                result.setPage(1);
                result.setSize(30);
                checkIfAllDataLoaded(result);
                mListView.refreshComplete();
                mAdapter.setCommentResult(result);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(TopicCommentResult response) {
                mListView.refreshFailed();
                if (response.getCode() != ERROR_CODE_TOPIC_DEL) {
                    // The toast is shown only while this screen is on top and not finishing, so a
                    // failure after leaving it stays silent.
                    if((ActivityManager.getInstance().isTopActivity(FamilyCommentsActivity.this) )&& (!FamilyCommentsActivity.this.isFinishing())) {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every resume reloads from page 1, which discards any pages added by load-more.
        mListView.startRefresh();
    }
}
