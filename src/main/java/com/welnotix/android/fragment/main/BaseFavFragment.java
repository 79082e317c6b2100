/*
 * Base fragment for pages that list FavStarInfo rows in a RecyclerView inside a pull-to-refresh
 * layout, with pageType selecting the follow, collect or unlive behaviour. A refresh runs the
 * abstract refreshData on a background AsyncTask; its onPostExecute publishes the list size under
 * issueKey, pushes mStarsList into the adapter and may fetch recommended rooms. Recommended rooms
 * go from getRecommendData to setRecommendData and setFootAndEmptyView, which clear and rebuild
 * the adapter footer and empty view for the page type. The follow page also re-requests
 * recommendations about once a minute through a Handler. mStarsList, liveCount, totalCount and the
 * recommendation fields are state shared by these steps, and init runs at the end of onCreate,
 * before any view exists.
 */
package com.welnotix.android.fragment.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.welnotix.android.activity.MyCenterTagsFragActivity;
import com.welnotix.android.activity.mobile.room.view.MemeRefreshHeader;
import com.welnotix.android.activity.mobile.room.view.RecommendView;
import com.welnotix.android.adapter.MyFavListAdapter2New;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.RecommendRoom;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.ParentVisibleCallback;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.AutoPullHelper;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.managers.FavSpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFavFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver,RefreshDelayWithoutData, OnSlidingUpListener, ViewTreeObserver.OnGlobalLayoutListener, Updatable , ParentVisibleCallback {

    /**
     * Static, so every subclass shares one value: it holds the simple class name of whichever
     * instance ran onCreate most recently.
     */
    static String TAG;

    /**
     * Stays 0 unless set to one of the TYPE_ constants below; the value 0 is the only one for
     * which updateEmptyStatus toggles mNoDataView.
     */
    public int pageType=0;

    public static int TYPE_FOLLOW=1;
    public static  int TYPE_COLLECT=2;
    public static  int TYPE_UNLIVE=3;

    View mRootView=null;
    View layRoot=null;

    RelativeLayout mNoDataView =null;

    RecyclerView mListView =null;

    MyFavListAdapter2New mAdapter;

    List<FavStarInfo> mStarsList=new ArrayList<>();

    SmartRefreshLayout refresh_layout;

    CommandID commandID;
    String buttonId;
    String empStr;
    IssueKey issueKey;
    private SwipeRefreshLayout.OnRefreshListener listener;
    AutoPullHelper autoPullHelper=new AutoPullHelper();

    //是否需要主动刷新数据
    boolean mManualRefresh;

    /**
     * True until the first refreshDelayWithoutData call, so only that first refresh asks for
     * recommendation data.
     */
    boolean refreshDelayWithoutData=true;

    RefreshDataAsyncTask mRefreshDataAsyncTask;

    private String tag="recommendData";
    private Handler taskManager = null;
    /**
     * Time in milliseconds of the last recommendation request that got past the isOnResume check;
     * getRecommendTask measures its wait from it.
     */
    private long lastTime=0;
    private boolean hasRecommendData = false;

    boolean needGetRecommendData;
    boolean isMeasured;
    private boolean isOnResume = false;
    private long REFRESH_TIME=60000;
    /**
     * Polling loop for the follow page: it always reposts itself. For example, if the last request
     * was 20000 ms ago, it waits another 40000 ms. If 60000 ms or more have passed, it requests
     * now and waits a full REFRESH_TIME. If getRecommendData returns early because the fragment is
     * not resumed, lastTime is not updated, so the next run tries again after 60000 ms.
     */
    private Runnable getRecommendTask=new Runnable() {
        @Override
        public void run() {
            long interval=System.currentTimeMillis()-lastTime;
            if(interval<REFRESH_TIME){
                taskManager.postDelayed(getRecommendTask,REFRESH_TIME-interval);
            }else {
                getRecommendData();
                taskManager.postDelayed(getRecommendTask,REFRESH_TIME);
            }
        }
    };

    public abstract void refreshData();

    public abstract void init();

    @Override
    public void onDataChanged(IssueKey key, Object value) {

    }

    /**
     * Only the visible case is passed on. Making the page visible does not repost
     * getRecommendTask; only initRv starts that loop.
     */
    @Override
    public void onParentVisible(boolean isVisible) {
        if (isVisible) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getRecommendData checks this flag, so recommendation requests are dropped between onStop
        // and the next onResume.
        isOnResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isOnResume = false;
    }

    /**
     * The page number from the helper is ignored. Each pull runs a full refresh that also asks for
     * recommendations.
     */
    private void onAutoPullRefresh(int page){
        starRefreshDataAsyncTask(true);
    }

    private void hideRecommendView(String message){
        LogUtils.error(tag,"data not complete pls check backend,message:"+message);
    }

    /**
     * Builds the list once per inflated root. The analytics prefix depends on pageType, and only
     * the follow page gets a Handler (bound to the calling thread's looper). The follow page
     * starts the polling loop after one REFRESH_TIME, and only when it is visible at this moment.
     */
    private void initRv() {
        mListView=mRootView.findViewById(R.id.recycler_view);
        refresh_layout=mRootView.findViewById(R.id.refresh_layout);
        mAdapter=new MyFavListAdapter2New();
        if(pageType==TYPE_FOLLOW) {
            mAdapter.setPagePrefix("A045t01l");
            taskManager= new Handler();
            if(this.getUserVisibleHint()) {
                taskManager.postDelayed(getRecommendTask, REFRESH_TIME);
            }
        }else if(pageType==TYPE_COLLECT) {
            mAdapter.setPagePrefix("A045t03l");
        }else if(pageType==TYPE_UNLIVE) {
            mAdapter.setPagePrefix("A167t01l");
        }
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.addItemDecoration(new FavSpacesItemDecoration(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        // Pull-down refresh is on and load-more is off, so the whole list is reloaded each time
        // rather than paged.
        autoPullHelper.setRefreshEnabled(true);
        autoPullHelper.setLoadMoreEnabled(false);
        autoPullHelper.bindTo(refresh_layout, getContext(), mAdapter, (int page) -> onAutoPullRefresh(page));
        refresh_layout.setRefreshHeader(new MemeRefreshHeader(getContext()));
        // The adapter is told about the RecyclerView before it is set on it.
        mAdapter.onAttachedToRecyclerView(mListView);
        mListView.setAdapter(mAdapter);
        LogUtils.debug(tag,"adapter bind2 bindToRecyclerView");
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // Rows with itemType 1 are the summary placeholders that setEmptyViewFollow
                // appends. Tapping one logs an event and opens MyCenterTagsFragActivity; other
                // rows do nothing here.
                Object item=baseQuickAdapter.getItem(position);
                if (item instanceof FavStarInfo){
                    if (((FavStarInfo) item).getItemType() == 1){
                        SensorsAutoTrackUtils.getInstance().trackEvent("A045b008");
                        MyCenterTagsFragActivity.Companion.start(getCurrentActivity(), 5);
                    }
                }
            }
        });
    }

    /**
     * Inflates once and reuses mRootView on later calls. A View can have only one parent, so a
     * reused root is first detached from its old container, or adding it again would throw.
     */
    public View initView(LayoutInflater inflater) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_fav, null);
             layRoot = mRootView.findViewById(R.id.content_view);
            mNoDataView = mRootView.findViewById(R.id.nodata_view);
            mNoDataView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);
            TextView textView = mNoDataView.findViewById(R.id.nodata_text);
            // empStr must be set before the first inflation; later changes do not update this
            // text.
            textView.setText(empStr);
            initRv();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }





    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * Latches isMeasured to true on the first global layout callback; later callbacks change
     * nothing.
     */
    @Override
    public void onGlobalLayout() {
        if (!this.isMeasured) {
            this.isMeasured = true;
        }
    }

    /**
     * Skipped while the fragment is not visible. The first visible call refreshes with
     * recommendations; every later call passes false, because the flag is cleared after the first
     * task starts.
     */
    @Override
    public void refreshDelayWithoutData() {
        LogUtils.debug(TAG,"refreshDelayWithoutData");
        if(!this.isVisible()) {
            return;
        }
        starRefreshDataAsyncTask(this.refreshDelayWithoutData);
        this.refreshDelayWithoutData = false;
    }

    /**
     * Starts the star list reload through CommandCenter with the commandID held by this fragment;
     * the reply is handled outside this class.
     */
    public void requestStarList(){
        mManualRefresh=true;
        CommandCenter.getInstance().execute(new Command(commandID));
    }

    /**
     * Loads data off the main thread and then updates the adapter on the main thread. refreshData
     * is expected to fill mStarsList, which onPostExecute reads.
     */
    class RefreshDataAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            refreshData();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Observers keyed on issueKey get the list size after every refresh, whatever the page
            // type.
            DataChangeNotification.getInstance().notifyDataChanged(issueKey,mStarsList.size());
            // Lets headers and footers show even when the list is empty, so the recommendation
            // footer and empty hints stay visible on an empty page.
            mAdapter.setHeaderWithEmptyEnable(true);
            mAdapter.setFooterWithEmptyEnable(true);
            //收藏为空显示
            if (pageType==TYPE_COLLECT){
                setEmptyViewCollect();
            }
            if(pageType!=TYPE_FOLLOW) {
                //关注页单独处理没有数据
                mAdapter.replaceData(mStarsList);
                mAdapter.notifyDataSetChanged();
                autoPullHelper.finishLoading();
                updateEmptyStatus();
                //关注/收藏添加推荐数据
                if (needGetRecommendData && mRootView != null &&(pageType==TYPE_FOLLOW||pageType==TYPE_COLLECT)){
                    getRecommendData();
                }
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nodata_click_tv) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, buttonId);
            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.EMPTY_MEET.getValue();
            // Without a room request, a random room from LiveUtils is entered directly. Otherwise
            // the first room of a one-item room list request is entered, and a toast shows when
            // the request fails or returns no rooms.
            if (!AppUtils.shouldRequestRoom()) {
                RoomListResult.Data data = LiveUtils.pickRandomLiveRoom(0);
                if (data != null) {
                    ShowUtils.enterRoomFromList(getActivity(), data, "关注邂逅");
                }
            } else {
                PublicAPI.requestRoomList(UserUtils.getTokenKey(), 0L, 0, 1, 0).execute(new RequestCallback<RoomListResult>() {

                    @Override
                    public void onRequestFailure(RoomListResult result) {
                        PromptUtils.showToast("暂无推荐");
                    }

                    @Override
                    public void onRequestSuccess(RoomListResult result) {
                        if (result != null && result.getDataList().size() > 0) {
                            RoomListResult.Data data = result.getDataList().get(0);
                            ShowUtils.enterRoomFromList(getActivity(), data, "关注邂逅");
                        } else {
                            PromptUtils.showToast("暂无推荐");
                        }
                    }
                });
            }
        }
        // Runs for every click, not only for the empty-page button.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoTrack();
        // These registrations are undone by removeObserver in onDestroyView, so a fragment whose
        // view is rebuilt stays unregistered until onCreate runs again.
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getDefaultGroup());
        TAG=this.getClass().getSimpleName();

        // init runs after TAG is set, so subclasses can log with it. No view exists yet, so init
        // cannot touch mRootView or mAdapter.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the follow page's recommendation polling, which would otherwise repost itself for good.
        if (taskManager != null) {
            taskManager.removeCallbacks(getRecommendTask);
        }
    }

    public void onLoginFinish(CommonResult commonResult) {
        LogUtils.debug(TAG,"onLoginFinish");
        // Reloads only on a successful login while the page is visible; other results are ignored.
        if (commonResult.getResultCode() == ResultCode.SUCCESS && this.isVisible()) {
            requestStarList();
        }
    }

    public void onLogout() {
        LogUtils.debug(TAG,"onLogout");
        // updateEmptyStatus runs right after the command is sent, so it reflects the list as it
        // was before the reload.
        requestStarList();
        updateEmptyStatus();
    }

    @Override
    public void slidingUp() {

    }

    public void autoRefresh() {
        if (refresh_layout != null) {
            // Starts the refresh animation after 300 ms, which fires the pull listener and so
            // starRefreshDataAsyncTask(true).
            refresh_layout.autoRefresh(300);
        }
    }

    public void updateEmptyStatus() {
        // The TYPE_ constants are 1, 2 and 3, so any page set to one of them returns here. Only a
        // page left at 0 toggles mNoDataView.
        if (pageType !=0) {
            return;
        }
        LogUtils.debug(TAG,"updateEmptyStatus");
        if (mStarsList.size() == 0) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts rows that are live or showing as liveCount and records the full size as totalCount.
     * Every row is stamped with both numbers, then the list is cut down to the live or showing
     * rows. For example, 5 rows with 2 live give liveCount 2 and totalCount 5, and a 2-row list
     * whose rows carry total 5 and online 2.
     */
    public void setLiveCount(){
        liveCount =0;
        if(mStarsList!=null&&mStarsList.size()>0){
            for (int i = 0; i< mStarsList.size(); i++) {
                FavStarInfo tmp = mStarsList.get(i);
                if(tmp.isLive()||tmp.isShowing()){
                    liveCount++;
                }
            }
        }
        List<FavStarInfo> tmpList=new ArrayList<>();
        totalCount=mStarsList.size();
        if(mStarsList!=null&&mStarsList.size()>0){
            for (int i = 0; i< mStarsList.size(); i++) {
                FavStarInfo tmp = mStarsList.get(i);
                tmp.setTotalSize(mStarsList.size());
                tmp.setOnlineSize(liveCount);
                if(tmp.isShowing()||tmp.isLive()){
                    tmpList.add(tmp);
                }
            }
        }
        mStarsList=tmpList;
    }

/**
 * Records whether recommendation data has arrived, then rebuilds the footer for follow or collect
 * pages. The unlive page only has the flag set.
 */
private void setFootAndEmptyView(boolean isEnable) {
    hasRecommendData = isEnable;
    if(pageType==TYPE_FOLLOW)
    setEmptyViewFollow();
    if(pageType==TYPE_COLLECT)
        setEmptyViewCollect();
}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the follow page clears every pending message on taskManager, which stops the
        // polling loop until initRv runs again.
        if(pageType==TYPE_FOLLOW&&!isVisibleToUser){
            taskManager.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both callbacks go to setRecommendData, so a failed request also sets hasRecommendData and
     * rebuilds the footer.
     */
    public void getRecommendData() {
        if (!isOnResume) {
            return;
        }
        lastTime=System.currentTimeMillis();

        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiV5Service.class)
                .getRecommendRooms(UserUtils.getTokenKey())
                .setTag(TAG)
                .setClass(RecommendRoom.class)
                .enqueue(new RequestCallback<RecommendRoom>() {

                    @Override
                    public void onRequestFailure(RecommendRoom result) {
                        setRecommendData(result);
                    }

                    @Override
                    public void onRequestSuccess(RecommendRoom recommendRoom) {
                        setRecommendData(recommendRoom);
                    }
                });
    }

    ArrayList<RoomListResult.Data> recommendList;
    /**
     * 设置推荐数据
     */
    protected synchronized void setRecommendData(RecommendRoom result) {
        // A null result becomes an empty list, so the footer is still added but shows no rooms. A
        // non-null result may still carry a null list, in which case binding is skipped in
        // addRecommendView.
        if(result==null){
            recommendList=new ArrayList<>();
        }else {
            recommendList = result.getRecommend();
        }
        setFootAndEmptyView(true);
    }

    RecommendView rv_recommend;

    /**
     *　添加推荐
     */
    protected synchronized void addRecommendView() {
        // Returns without adding anything when recommendations are disabled for the user or the
        // fragment is detached, because getContext is needed to inflate.
        if (UserUtils.isRecommendDisabled())
            return;
        if (!this.isAdded()) {
            return;
        }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View recommendFootView = inflater.inflate(R.layout.item_footer_recommend, null, false);
            // Guests get a login row inside the footer.
            if(!UserUtils.isLoggedIn()) {
                recommendFootView.findViewById(R.id.llLogin).setVisibility(View.VISIBLE);
                recommendFootView.findViewById(R.id.tvOneKey).setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        UserUtils.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
                recommendFootView.findViewById(R.id.tvAllStar).setOnClickListener(this::refreshAndScrollToEnd);
                rv_recommend = recommendFootView.findViewById(R.id.rv_recommend);
                // Each call adds another footer view. Callers clear the footer layout first, so
                // only one recommendation footer exists at a time.
                mAdapter.addFooterView(recommendFootView);
                if (recommendList != null) {
                    // The boolean tells the view whether it sits on the follow page.
                    rv_recommend.bindRooms(recommendList, pageType==TYPE_FOLLOW);
                }
    }

    @SensorsDataInstrumented
    private void refreshAndScrollToEnd(View view) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A045b009");
        // The request is asynchronous, so the scroll targets the last adapter position as it is
        // now, before any new rooms arrive.
        getRecommendData();
        mListView.smoothScrollToPosition(mAdapter.getItemCount()-1);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Clears all footers, then rebuilds them for the collect page. getLayoutInflater needs the
     * fragment to be attached, hence the isAdded check after the clearing.
     */
    private synchronized void setEmptyViewCollect() {
        if (mAdapter.getFooterLayout() != null) {
            mAdapter.getFooterLayout().removeAllViews();
            mAdapter.notifyDataSetChanged();
        }
        if(!isAdded()){
            LogUtils.debug(TAG,"fragment is not added,cannot call getLayoutInflater()");
            return;
        }
        // With recommendation data, logged-in users get a 60 dp empty hint, and every user gets
        // the recommendation footer. Without it, a logged-in user with no rows gets a footer with
        // two illustrations.
        if(hasRecommendData){
            if (UserUtils.isLoggedIn()) {
                View rootView=getLayoutInflater().inflate(R.layout.rv_empty_follow,null);
                rootView.setLayoutParams(new ViewGroup.LayoutParams( DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(60)));
                TextView textView=rootView.findViewById(R.id.tvEmptyFollowCollect);
                textView.setText("你还没有收藏过房间哦！");
                mAdapter.setEmptyView(rootView);
            }
            addRecommendView();
        }else{
            if(mStarsList.size()==0&&UserUtils.isLoggedIn()){
                View rootView=getLayoutInflater().inflate(R.layout.rv_empty_collect,null);
                ImageView view1=rootView.findViewById(R.id.imCollect1);
                ImageView view2=rootView.findViewById(R.id.imCollect2);
                ImageUtils.loadDrawableRes(view1,R.drawable.bgcollectempty1);
                ImageUtils.loadDrawableRes(view2,R.drawable.bgcollectempty2);
                mAdapter.addFooterView(rootView);
            }
        }
    }

    /**
     * Rebuilds the follow page after clearing all footers. When the first row shows every star
     * online, an empty view shows the count of stars not live over the total. Otherwise one
     * itemType 1 summary row is kept at the end of the list, holding totalCount and liveCount.
     */
    public synchronized void setEmptyViewFollow() {
        if (mAdapter.getFooterLayout() != null) {
            mAdapter.getFooterLayout().removeAllViews();
            mAdapter.notifyDataSetChanged();
        }
        if(UserUtils.isLoggedIn()){
            if(mStarsList!=null&&mStarsList.size()>0){
            FavStarInfo starInfo = mStarsList.get(0);
            // After setLiveCount, every row carries the same totals, so the first row stands for
            // all of them. With total 5 and online 5, the label reads (0/5).
            if(starInfo.getOnlineSize()==starInfo.getTotalSize()){
                View rootView=LayoutInflater.from(getContext()).inflate(R.layout.rv_empty_follow_star,null);
                TextView textView=rootView.findViewById(R.id.tvStar);
                rootView.findViewById(R.id.layAllStar).setOnClickListener((View view) -> onViewAllStarsClick(view));
                int onlineSize=starInfo.getTotalSize()-starInfo.getOnlineSize();
                String origintext="查看未开播主播";
                textView.setText(origintext+"（"+onlineSize+"/"+starInfo.getTotalSize()+")");
                mAdapter.setEmptyView(rootView);
            }else {
                // Removes an earlier summary row first, so repeated rebuilds leave exactly one at
                // the end. For example, 2 live out of 5 gives two star rows plus one summary row.
                if (mStarsList.size() > 0&&mStarsList.get(mStarsList.size()-1).getItemType() == 1) {
                    mStarsList.remove(mStarsList.size()-1);
                }
                FavStarInfo favStarInfo = new FavStarInfo();
                favStarInfo.setItemType(1);
                favStarInfo.setTotalSize(totalCount);
                favStarInfo.setOnlineSize(liveCount);
                mStarsList.add(favStarInfo);
            }
            }else if(totalCount==0){
                View rootView=LayoutInflater.from(getContext()).inflate(R.layout.rv_empty_follow,null);
                rootView.setLayoutParams(new ViewGroup.LayoutParams( DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(60)));
                mAdapter.setEmptyView(rootView);
            }
        else {
            FavStarInfo favStarInfo = new FavStarInfo();
            favStarInfo.setItemType(1);
            favStarInfo.setTotalSize(totalCount);
            favStarInfo.setOnlineSize(liveCount);
            mStarsList.add(favStarInfo);
            }
            // The adapter is updated only for logged-in users; for guests it keeps its previous
            // rows.
            mAdapter.replaceData(mStarsList);
        }
        if (hasRecommendData) {
            addRecommendView();
        }
    }

    @SensorsDataInstrumented
    private void onViewAllStarsClick(View view) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A045b008");
        MyCenterTagsFragActivity.Companion.start(getCurrentActivity(), 5);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * A running task is cancelled before a new one starts, but its refreshData may still finish.
     * The flag is stored in a field, so the newest call decides whether onPostExecute fetches
     * recommendations.
     */
    public void starRefreshDataAsyncTask(boolean needGetRecommendData) {
        if (mRefreshDataAsyncTask != null && mRefreshDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshDataAsyncTask.cancel(true);
        }
        this.needGetRecommendData = needGetRecommendData;
        mRefreshDataAsyncTask = new RefreshDataAsyncTask();
        mRefreshDataAsyncTask.execute();
    }

    /**
     * Clears the recommendation flag before reloading through the command; any later
     * starRefreshDataAsyncTask call sets it again.
     */
    @Override
    public void update() {
        LogUtils.debug(TAG,"update");
        needGetRecommendData=false;
        requestStarList();
    }

    /**
     * Both are written by setLiveCount and copied into the follow page's summary row; they stay 0
     * until setLiveCount runs.
     */
    int liveCount=0;
    int totalCount=0;
}
