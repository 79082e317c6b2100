/*
 * Shows the signed-in user's profile header, the list of followed stars and a swipeable strip of
 * recommended hot rooms. onCreate binds the views and sends a forced followed-star request, and
 * the command callbacks registered in onLoadCommandMap route results back into the public on…
 * methods. A followed-star success starts RefreshDataAsyncTask, which rebuilds the list off the
 * main thread and then decides whether to ask for hot rooms. Hot rooms are filtered and sampled on
 * a HandlerThread, then handed to a main-thread Handler that builds the ViewPager pages.
 * mStarsList is shared by the list adapter, the recommendation filter and the visibility rules,
 * and the header is refilled from user info on every resume and login.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.DigitalProgressBar;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.ModifyNicknameActivity;
import com.welnotix.android.adapter.MyFavListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.Utils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class-level annotation from the drag-to-close library; the rest of the screen logic is
 * independent of it.
 */
@EnableDragToClose()
public class MyLiveInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout info_layout;
    private ImageView left_arrow_img;
    private RelativeLayout my_center;
    private RelativeLayout my_setting;
    private ImageView ivSetting;
    private RelativeLayout mHeadTitle;

    private ListView mListView = null;

    private MyFavListAdapter mAdapter;

    /**
     * Replaced as a whole in refreshData, not mutated there; read by recommendIsInFav on the
     * handler thread and by getFavStarOnLiveSize and onPostExecute on the main thread.
     */
    private List<FavStarInfo> mStarsList = new ArrayList<FavStarInfo>();

    // 是否手动刷新
    private boolean mManualRefresh;

    // 用户头像
    private ImageView mUserHeadImage;
    // 用户名
    private TextView mUserNameTextView;

    // 用户ID
    private TextView mUserIdTextView;
    // 财富等级
    private TextView mUserLevelTextView;
    // 星币总数
    private TextView mUserCoinTextView;
    /**
     * Bound in setHeaderView but never written by this class.
     */
    private TextView mLevelDetailTxt;

    //VIP图标
    private ImageView vipIconImage;

    private ImageView mLiangImage;
    //财富等级２
    private TextView mWealthLevelIvTwo;
    //用于显示当前到下一等级经验的进度
    private DigitalProgressBar mProgressBar;
    /**
     * Looked up in onCreate only; nothing here reads it afterwards.
     */
    private LinearLayout mLayoutRightEdit;
    private ImageView ivMyInfoBg;

    private ViewPager mViewPager;

    /**
     * One inflated view per recommended room, cleared and refilled by each showRecommendView call
     * and handed to a fresh RecommendViewPagerAdapter.
     */
    private ArrayList<View> pageViews;

    private RelativeLayout mRecommendLayout;

    private RelativeLayout mViewPagerLayout;

    /**
     * Assigned from msg.obj by mUIHandler on the main thread; the child handler only replaces it
     * when null, and the item click passes it to LiveUtils.updateHotRoomList.
     */
    private List<RoomListResult.Data> mRecommendRoomList = new ArrayList<RoomListResult.Data>();

    /**
     * Holds the latest refresh task so startRefreshDataAsyncTask and onDestroy can cancel it while
     * it is still running.
     */
    private RefreshDataAsyncTask mRefreshDataAsyncTask;

    /**
     * Filled by ButterKnife.bind, so it stays null until onCreate has called bind after
     * setContentView.
     */
    @BindView(R.id.root_view)
    LinearLayout mRootView;

    // 滚动布局
    @BindView(R.id.id_content_sv)
    NestedScrollView mScrollView;

    /**
     * The thread and both handlers are created lazily on the first recommendation result, reused
     * afterwards, and torn down in onDestroy.
     */
    private HandlerThread mHandleThread;
    private Handler mChildHandler;
    private Handler mUIHandler;

    /**
     * Passed to getHotRooms as the last argument and reused in onRequestSuccess as the threshold
     * for a full result.
     */
    private int TOP_HOT_STAR = 50;
    /**
     * How many rooms are sampled for the pager, and the margin added to the follow count in the
     * visibility check.
     */
    private int TOP_HOT_STAR_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before ImmersionBar and ButterKnife.bind, because both look up views in this
        // layout.
        setContentView(R.layout.my_live_info);
        ImmersionBar.with(this).statusBarView(findViewById(R.id.imageTop)).init();
        ButterKnife.bind(this);
        mListView = (ListView) findViewById(R.id.tag_star_list_view);
        // Clearing the divider and its height together removes the line between followed-star
        // rows.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        ivMyInfoBg = (ImageView) findViewById(R.id.ivMyInfoBg);
        mLayoutRightEdit = (LinearLayout) findViewById(R.id.layout_RightEdit);
        mAdapter = new MyFavListAdapter(this);
        // Runs before any data arrives, so every header field and click listener exists by the
        // time a callback such as onUpdateUserInfoFinish calls setHeaderData.
        setHeaderView();

        mListView.setAdapter(mAdapter);

        // Sets mManualRefresh first, so the success callback knows this screen asked and starts
        // the refresh task.
        requestFavStarList();
    }

    /**
     * Looks up the header views and registers this activity as their click listener. onClick then
     * tells them apart by object identity for the fields and by id for the rest. The settings icon
     * drawable is tinted white with SRC_IN.
     */
    private void setHeaderView() {
        mUserHeadImage = (ImageView) findViewById(R.id.id_userinfo_portrait);
        mUserNameTextView = (TextView) findViewById(R.id.id_userinfo_nickname);
        mUserIdTextView = (TextView) findViewById(R.id.txt_num_view);
        mUserLevelTextView = (TextView) findViewById(R.id.id_wealth_level_iv);
        mUserCoinTextView = (TextView) findViewById(R.id.id_my_assets_coin_tv);
        vipIconImage = (ImageView) findViewById(R.id.id_member_center_vip_img);
        mLiangImage = (ImageView)findViewById(R.id.id_liang_img);
        mWealthLevelIvTwo = (TextView) findViewById(R.id.id_wealth_level_icon2);
        mLevelDetailTxt = (TextView) findViewById(R.id.id_wealth_level_upgrade_txt);
        mProgressBar = (DigitalProgressBar) findViewById(R.id.id_wealth_level_progress_bar);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mRecommendLayout = (RelativeLayout) findViewById(R.id.recommend_layout);
        mViewPagerLayout = (RelativeLayout) findViewById(R.id.view_pager_layout);
        mHeadTitle = (RelativeLayout) findViewById(R.id.A088b001);
        left_arrow_img = (ImageView) findViewById(R.id.left_arrow_img);
        my_center = (RelativeLayout) findViewById(R.id.my_center);
        my_setting = (RelativeLayout) findViewById(R.id.my_setting);
        info_layout = (RelativeLayout) findViewById(R.id.info_layout);
        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        mHeadTitle.setOnClickListener(this);
        left_arrow_img.setOnClickListener(this);
        my_center.setOnClickListener(this);
        my_setting.setOnClickListener(this);
        findViewById(R.id.A088b004).setOnClickListener(this);
        findViewById(R.id.modify_name).setOnClickListener(this);
        findViewById(R.id.close_recommend).setOnClickListener(this);
        findViewById(R.id.imChange).setOnClickListener(this);
        ivSetting.getDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
    }

    // 初始化推荐界面
    private void showRecommendView(){
        // A null or empty list hides both recommendation containers and leaves the pager
        // untouched.
        if (mRecommendRoomList == null || mRecommendRoomList.isEmpty()) {
            setRecommendViewVisible(false);
            return;
        }
        if(pageViews == null){
            pageViews = new ArrayList<View>();
        }
        // Reuses the same list object but drops the previous pages, so a second call does not
        // append duplicates.
        pageViews.clear();
        for (int i = 0; i < mRecommendRoomList.size(); i++){
            RoomListResult.Data data = mRecommendRoomList.get(i);
            // Converts each hot-room entry into a FavStarInfo so the item builder and click
            // handler work with the same shape as followed stars; the room id is stored as both
            // room id and star id.
            FavStarInfo favStarInfo = new FavStarInfo();
            favStarInfo.setIsLive(data.getIsLive());
            favStarInfo.setRoomId(data.getId());
            favStarInfo.setStarId(data.getId());
            Finance finance = data.getFinance();
            // Without a Finance object, one is built from the benefit total so the star level in
            // buildOneRecommendItemView still has a value to work from.
            if (data.getFinance() == null) {
                finance = new Finance();
                finance.setBenefitTotal(data.getBenefit_total());
            } else {
                finance = data.getFinance();
            }
            favStarInfo.setFinance(finance);
            favStarInfo.setVisitorCount(data.getFakeVisitorCount());
            favStarInfo.setNickName(data.getNickName());
            // Falls back to the app cover URL only when the picture URL is null or empty.
            String imgPath = TextUtils.isEmpty(data.getPicUrl()) ? data.getAppCoverUrl() : data.getPicUrl();
            favStarInfo.setUserPicUrl(imgPath);
            favStarInfo.setTimestamp(data.getTimestamp());
            View view = buildOneRecommendItemView(favStarInfo, i);
            pageViews.add(view);
        }
        // The container is wider than the pager, so touches in its outer margins are forwarded to
        // the pager, letting a swipe started outside the pager still turn pages.
        mViewPagerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        // The container is set to the screen width plus 42dp and the pager to four fifths of the
        // screen width, both 78dp high. For example, on a 1080px-wide screen the pager becomes
        // 864px wide, leaving room to see the neighbouring pages.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPagerLayout.getLayoutParams();
        params.width  = DisplayUtils.getScreenWidth() + DisplayUtils.dpToPx(42);
        params.height = DisplayUtils.dpToPx(78);
        mViewPagerLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        params2.width  = DisplayUtils.getScreenWidth() * 4 / 5;
        params2.height = DisplayUtils.dpToPx(78);
        mViewPager.setLayoutParams(params2);
        RecommendViewPagerAdapter adapter  = new RecommendViewPagerAdapter(pageViews);
        mViewPager.setAdapter(adapter);
        // With at most TOP_HOT_STAR_COUNT (3) pages, a limit of 3 keeps every page attached, so
        // swiping never re-creates a page.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(DisplayUtils.dpToPx(0));
        // Each rebuild starts again at the first recommendation.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Inflates one pager card showing portrait, nickname, live state or last-live text, and star
     * level. The click listener keeps both favStarInfo and position, the latter used in the
     * analytics event key.
     */
    private View buildOneRecommendItemView(final FavStarInfo favStarInfo, final int position) {
        View view = getLayoutInflater().inflate(R.layout.layout_my_recommend_list_item, null);
        ImageView iconImage = (ImageView) view.findViewById(R.id.id_dynamic_man_iv);
        ImageUtils.loadImage(iconImage, favStarInfo.getUserPicUrl(), DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(72), R.drawable.default_star_img);
        TextView nickNameTxt = (TextView)view.findViewById(R.id.id_dynamic_name_txt);
        nickNameTxt.setText(favStarInfo.getNickName());
        TextView descTxt = (TextView)view.findViewById(R.id.id_dynamic_fans_txt);
        // Live or showing cards get the on-air badge and a viewer count built from formatCount
        // plus a Chinese suffix; other cards show the last-live text derived from the timestamp.
        if (favStarInfo.isLive() || favStarInfo.isShowing()) {
            view.findViewById(R.id.id_favstar_on_showing_image_one).setVisibility(View.VISIBLE);
            descTxt.setText(StringUtils.formatCount(favStarInfo.getVisitorCount()) + "人正在观看");
        } else {
            view.findViewById(R.id.id_favstar_on_showing_image_one).setVisibility(View.GONE);
            descTxt.setText(FollowedStarUtils.getLastLiveText(favStarInfo.isLive(), favStarInfo.getTimestamp()));
        }
        int level = (int) LevelUtils.getStarLevelInfo(favStarInfo.getFinance()).getLevel();
        TextView levelTextView = view.findViewById(R.id.id_favstar_member_level_one);
        LevelSpanUtils.INSTANCE.setLevelTextView(this, levelTextView, level, DisplayUtils.dpToPx(15), 10, false, "");
        view.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // While the user is broadcasting, the tap is only recorded for analytics and no
                // room is opened.
                if(LiveCommonData.isSelfLive()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }
                // During the state LiveCommonData.isLianMai reports, a toast refuses the action.
                if(LiveCommonData.isLianMai()) {
                    PromptUtils.showToast("当前正在连麦，不能进行此操作");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }

                // When the card's room is the current star and a BroadCastRoomActivity is alive, a
                // toast says the user is already there instead of entering again.
                if(favStarInfo.getRoomId() == LiveCommonData.getStarId() && ActivityManager.getInstance().containsActivity(BroadCastRoomActivity.class)) {
                    PromptUtils.showToast("您已在该直播间...");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }

                // The analytics channel is set before enterRoom, so the room entry is attributed
                // to this recommendation strip.
                SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.MY_LIVE_RECOMMEND.getValue();
                // The level passed here comes from the benefit total, or 0 when there is no
                // Finance, which is not the Finance-based call used for the card label.
                StarRoomInfo starRoomInfo = new StarRoomInfo(favStarInfo.isLive(), favStarInfo.getRoomId(), favStarInfo.getStarId(),favStarInfo.getUserPicUrl(),
                        favStarInfo.getRoomPicUrl(), favStarInfo.getNickName(), 0, 0, "",
                        favStarInfo.getVisitorCount(), (int) LevelUtils.getStarLevelInfo(favStarInfo.getFinance() != null ? favStarInfo.getFinance().getBenefitTotal() : 0).getLevel(), favStarInfo.getFollowers(), 0, favStarInfo.getLiveType(), favStarInfo.getFinance());
                starRoomInfo.setPreviewId(LiveCommonData.getStarId());
                // The hot list is updated and a scroll reset is broadcast before enterRoom, so the
                // room screen sees the new list state when it opens.
                LiveUtils.updateHotRoomList(favStarInfo.isLive(), favStarInfo.getRoomId(), mRecommendRoomList);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RESET_SCROLL_DATA);
                ShowUtils.enterRoom(MyLiveInfoActivity.this,starRoomInfo);
                // The event key is A088b008, then l00, then the page index; position 2 gives
                // A088b008l002.
                StringBuilder sb_a088 = new StringBuilder();
                sb_a088.append("A088b008");
                sb_a088.append("l00");
                sb_a088.append(position);
                SensorsAutoTrackUtils.getInstance().trackEvent(null, sb_a088.toString(), starRoomInfo.getStarId());
                // Every exit from this handler calls trackViewOnClick once, so each early return
                // repeats it.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    /**
     * Returns the size of mStarsList, or 0 when it is null, and counts every entry it holds.
     */
    private int getFavStarOnLiveSize() {
        return (mStarsList == null) ? 0 : mStarsList.size();
    }

    /**
     * Hands the hot-room result to the background handler for filtering and random sampling. The
     * picked list then comes back to mUIHandler, which stores it and builds the pager. Each call
     * queues one message, so repeated results are processed in order on the single handler thread.
     */
    private void prepareRecommendStarList(final RoomItemListResult result) {
        if (mHandleThread == null) {
            mHandleThread = new HandlerThread("MyLiveInfoActivity-handler_thread");
            mHandleThread.start();
        }
        if (mUIHandler == null) {
            // The no-argument Handler binds to the looper of the thread that first calls this
            // method, and that looper is what later runs showRecommendView.
            mUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A result arriving after finish is dropped so no views of a closing screen
                    // are touched.
                    if (!MyLiveInfoActivity.this.isFinishing()) {
                        mRecommendRoomList = (List<RoomListResult.Data>) msg.obj;
                        showRecommendView();
                    }
                }
            };
        }

        if (mChildHandler == null) {
            mChildHandler = new Handler(mHandleThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only replaces a null list; an existing list is left alone, because the
                    // picked list later replaces it on the main thread.
                    if (mRecommendRoomList == null) {
                        mRecommendRoomList = new ArrayList<RoomListResult.Data>();
                    }
                    final List<RoomListResult.Data> picked = new ArrayList<RoomListResult.Data>();
                    List<RoomListResult.Data> temp = new ArrayList<RoomListResult.Data>();
                    // Skips rooms the user already follows and the room of the star currently
                    // being watched.
                    for (RoomListResult.Data data : ((RoomItemListResult) msg.obj).getDataList()) {
                        if (!recommendIsInFav(data) && (data.getId() != LiveCommonData.getStarId())) {
                            temp.add(data);
                        }
                    }
                    // Returns without sending a list, so mRecommendRoomList keeps whatever it held
                    // before.
                    if (temp.isEmpty()) {
                        // 视图只能在主线程修改
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setRecommendViewVisible(false);
                            }
                        });
                        return;
                    }
                    // The set makes the sampled indices distinct, and picked follows the set's
                    // iteration order, not the hot-list rank.
                    HashSet<Integer> randomIndices = new HashSet<>();
                    Utils.randomSet(0, temp.size() - 1, TOP_HOT_STAR_COUNT, randomIndices);
                    for (Integer i : randomIndices) {
                        RoomListResult.Data data = temp.get(i);
                        picked.add(data);
                    }
                    // mUIHandler reads only obj, so the what value is not checked on that side
                    // either.
                    Message message = new Message();
                    message.what = 0x1;
                    message.obj = picked;
                    mUIHandler.sendMessage(message);
                }
            };
        }
        // handleMessage reads the result from obj and never reads the what value.
        mChildHandler.obtainMessage(0x1, result).sendToTarget();
    }

    /**
     * Linear scan that matches a hot room to a followed star by room id; a null or empty follow
     * list matches nothing.
     */
    private boolean recommendIsInFav(RoomListResult.Data data) {
        if (mStarsList != null && !mStarsList.isEmpty()) {
            for (FavStarInfo favStarInfo : mStarsList) {
                if (data.getId() == favStarInfo.getRoomId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The forced command's result comes back through onRequestFavStarListSuccess or
     * onRequestFavStarListFailed, as mapped in onLoadCommandMap.
     */
    private void requestFavStarList() {
        mManualRefresh = true;
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FORCE));
    }

    private void requestRecommendList() {
        // Both callbacks toggle the recommendation containers; only a usable success goes on to
        // prepareRecommendStarList.
        PublicAPI.getHotRooms(0, 0, 0, TOP_HOT_STAR).execute(new RequestCallback<RoomItemListResult>() {
            @Override
            public void onRequestFailure(RoomItemListResult templateDataResult) {
                setRecommendViewVisible(false);
            }
            @Override
            public void onRequestSuccess(RoomItemListResult templateDataResult) {
                if (templateDataResult == null || templateDataResult.getDataList() == null || templateDataResult.getDataList().isEmpty()) {
                    setRecommendViewVisible(false);
                } else {
                    // Shows recommendations when the result has at least TOP_HOT_STAR entries, or
                    // when follows plus 3 still fit in it. For example, 20 entries with 10 follows
                    // gives 13 ≤ 20 and shows; 20 entries with 18 follows gives 21 > 20 and hides.
                    if (!(templateDataResult.getDataList().size() < TOP_HOT_STAR) || (getFavStarOnLiveSize()+TOP_HOT_STAR_COUNT <= templateDataResult.getDataList().size())) {
                        setRecommendViewVisible(true);
                        prepareRecommendStarList(templateDataResult);
                    } else {
                        setRecommendViewVisible(false);
                    }
                }
            }
        });
    }

    /**
     * The title row and the pager container always change visibility together.
     */
    private void setRecommendViewVisible(boolean visible) {
        mRecommendLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mViewPagerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when logged out, so the header keeps whatever it showed before.
     */
    private void setHeaderData() {
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = UserUtils.getUserInfoResult().getData();

            //用户名
            mUserNameTextView.setText(userInfo.getNickName());
            //用户头像
            ImageUtils.loadImage(mUserHeadImage, userInfo.getPicUrl(), DisplayUtils.dpToPx(66), DisplayUtils.dpToPx(66), R.drawable.default_user_bg);
            //ID
            mUserIdTextView.setText(String.format("%s：%d", getString(R.string.meme_id), userInfo.getId()));

            Finance finance = userInfo.getFinance();

            // 财富等级经验值
            LevelUtils.LevelInfo wealth = LevelUtils.getLevelInfo(finance.getCoinSpendTotal());
            long nextWealth = wealth.getNextLevel();
            // The first label gets the current wealth level and the second gets the level
            // LevelUtils.getWealthLevel returns for nextWealth + 1, each passed with its
            // threshold.
            LevelSpanUtils.setLevel(this, mUserLevelTextView, (int) wealth.getLevel(), (int) nextWealth);
            LevelSpanUtils.setLevel(this, mWealthLevelIvTwo, (int) LevelUtils.getWealthLevel(nextWealth+1), (int) (nextWealth+1));
            wealth.getCurrentValue();
            wealth.getNextLevelMoney();
            // The bar's maximum is the amount needed for the next level and its progress is the
            // current value within that level.
            mProgressBar.setMaxData(wealth.getNextLevelMoney());
            mProgressBar.updateProgress(wealth.getCurrentValue());
            //VIP图标
            if (userInfo.getVipType() == VipType.NONE) {
                vipIconImage.setVisibility(View.GONE);
            } else {
                vipIconImage.setImageResource(R.drawable.vip);
                vipIconImage.setVisibility(View.VISIBLE);
            }

            // The badge is shown only for a positive number that differs from the user id.
            long cuteNum = UserUtils.getCuteNum2();
            if (cuteNum > 0 && UserUtils.getCuteNum2() != UserUtils.getUserId()) {
                mLiangImage.setImageResource(R.drawable.img_cute_num);
                mLiangImage.setVisibility(View.VISIBLE);
            } else {
                mLiangImage.setVisibility(View.GONE);
            }

            // Values above 9999999 are capped: 12000000 shows as formatCount(9999999) followed by
            // "+"; a null Finance counts as 0.
            long coinNum = finance != null ? finance.getCoinCount() : 0;
            StringBuilder sb = new StringBuilder();
            if (coinNum > 9999999) {
                sb.append(StringUtils.formatCount(9999999L));
                sb.append("+");
            } else {
                sb.append(StringUtils.formatCount(coinNum));
            }
            String coinStr = sb.toString();
            mUserCoinTextView.setText(coinStr);
        }
    }

    /**
     * Fire-and-forget; the reply reaches onUpdateUserInfoFinish through the command map.
     */
    private void updateUserInfo() {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
    }

    /**
     * Adding or removing a follow rebuilds the list and recommendations regardless of which star
     * changed.
     */
    public void onAddFavStarSuccess(Long starId) {
        startRefreshDataAsyncTask();
    }

    public void onDelFavStarSuccess(Long starId) {
        startRefreshDataAsyncTask();
    }

    /**
     * Failure only clears the flag; the list and recommendations keep their previous contents.
     */
    public void onRequestFavStarListFailed() {
        if (mManualRefresh) {
            mManualRefresh = false;
        }
    }

    /**
     * Reacts only when this screen started the request, so followed-star updates triggered
     * elsewhere do not rebuild it.
     */
    public void onRequestFavStarListSuccess() {
        if (mManualRefresh) {
            startRefreshDataAsyncTask();
            mManualRefresh = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running refresh is cancelled so onPostExecute will not touch views of the destroyed
        // screen.
        if (mRefreshDataAsyncTask != null && mRefreshDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshDataAsyncTask.cancel(true);
        }
        if (mStarsList != null) {
            mStarsList.clear();
        }
        if (mRecommendRoomList != null) {
            mRecommendRoomList.clear();
        }
        if (pageViews != null) {
            pageViews.clear();
        }
        // Quitting the thread stops the child looper, and removing queued messages from both
        // handlers keeps pending results from reaching the destroyed screen.
        if (mHandleThread != null) {
            mHandleThread.quit();
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (mChildHandler != null) {
            mChildHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Binds command ids to public method names looked up by reflection. Renaming any of these
        // methods without updating the string makes the lookup fail, which this method declares as
        // NoSuchMethodException.
        CommandMapBuilder.create(this, map).add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
                .add(CommandID.REQUEST_FAV_STAR_LIST_FAIL, "onRequestFavStarListFailed")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished")
                .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfoFinish");
    }

    public void onLoginFinish(CommonResult result) {
        // After a successful login, both the followed list and the header are reloaded.
        if (result.getResultCode() == ResultCode.SUCCESS) {
            requestFavStarList();
            updateUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed on each return, so changes made in the nickname or account
        // screens appear.
        updateUserInfo();
    }

    public void onUpdateUserInfoFinish() {
        setHeaderData();
    }

    public void onUploadUserInfoFinished(CommonResult result) {
        // Reloads the header only for SUCCESS or ERROR_GENERAL with data equal to 1; the cast
        // expects an Integer payload.
        if ((result.getResultCode() == ResultCode.SUCCESS || result.getResultCode() == ResultCode.ERROR_GENERAL) && ((Integer) result.getData()).equals(1))
            updateUserInfo();
    }

    /**
     * Runs in doInBackground, off the main thread. It rebuilds the adapter's room list from the
     * followed stars, copying live state, ids, pictures, nickname, cover and vtype, and only then
     * replaces mStarsList.
     */
    private void refreshData() {
        List<FavStarInfo> completeFavStarList = LiveUtils.getFavStarInfoList(false, 3);
        ArrayList<RoomListResult.Data> tempList = new ArrayList<RoomListResult.Data>();
        if (completeFavStarList.size() > 0) {
            for (FavStarInfo favStarInfo : completeFavStarList) {
                RoomListResult.Data data = new RoomListResult.Data();
                data.setIsLive(favStarInfo.isLive());
                data.setStarId(favStarInfo.getStarId());
                data.setRoomId(favStarInfo.getRoomId());
                data.setPicUrl(favStarInfo.getUserPicUrl());
                data.setNickName(favStarInfo.getNickName());
                data.setCoverUrl(favStarInfo.getRoomPicUrl());
                data.setmVtype(favStarInfo.getVtype());
                tempList.add(data);
            }
        }
        // An empty follow list still reaches the adapter, as an empty room list.
        mAdapter.setRoomList(tempList);

        mStarsList = completeFavStarList;
    }

    /**
     * Runs refreshData in the background and applies the results in onPostExecute. The Integer
     * result is always null and unused.
     */
    private class RefreshDataAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            refreshData();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Recommendations are requested only when LiveUtils allows them and fewer than 20
            // stars are followed; otherwise both containers are hidden.
            if (LiveUtils.shouldShowRecommendForYou() && (getFavStarOnLiveSize() < 20)) {
                setRecommendViewVisible(true);
                requestRecommendList();
            } else {
                setRecommendViewVisible(false);
            }
            // An empty follow list gets a plain white background; otherwise the main background
            // colour is applied.
            if ((mStarsList == null || mStarsList.isEmpty())) {
                mRootView.setBackgroundColor(Color.WHITE);
            } else {
                mRootView.setBackgroundColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.main_bg));
            }
            mAdapter.setStarList(mStarsList);
            mAdapter.notifyDataSetChanged();
            // Scrolls back to the top after every refresh, so a rebuild never leaves the user
            // mid-list.
            mScrollView.scrollTo(0,0);
        }

    }

    /**
     * A running task is cancelled before a new one is started, and a new instance is created each
     * time because an AsyncTask can execute only once.
     */
    private void startRefreshDataAsyncTask() {
        if (mRefreshDataAsyncTask != null && mRefreshDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshDataAsyncTask.cancel(true);
        }
        mRefreshDataAsyncTask = new RefreshDataAsyncTask();
        mRefreshDataAsyncTask.execute();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both the title bar and the back arrow close the screen.
        if(view == mHeadTitle||view == left_arrow_img){
            finish();
        }else if(view == my_center){
            myCenter();
        }else if(view == my_setting){
            mySetting();
        }else if (view.getId() == R.id.A088b004) {
            if(UserUtils.isLoggedIn()) {
                AppUtils.openAccountPage(MyLiveInfoActivity.this);
            } else {
                AppUtils.showLogin(MyLiveInfoActivity.this);
            }
        }else if(view.getId() == R.id.modify_name){
            StringBuilder sp_a088 = new StringBuilder();
            sp_a088.append("A088b006");
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, sp_a088.toString());
            startActivity(new Intent(MyLiveInfoActivity.this, ModifyNicknameActivity.class));
        }else if(view.getId() == R.id.close_recommend || view.getId() == R.id.imChange){
            StringBuilder sb_A088 = new StringBuilder();
            sb_A088.append("A088b007");
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, sb_A088.toString());
            requestRecommendList();
            LiveUtils.saveRecommendTime();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Blocked with a toast in the same isLianMai state as the recommendation cards; otherwise it
     * records the event and opens account settings.
     */
    public void myCenter() {
        if(LiveCommonData.isLianMai()) {
            PromptUtils.showToast("当前正在连麦，不能进行此操作");
            return;
        }
        StringBuilder sb_A088 = new StringBuilder();
        sb_A088.append("A088b002");
        SensorsAutoTrackUtils.getInstance().trackViewClick(null, sb_A088.toString());
        startActivity(new Intent(this, AccountSettingsActivity.class));
    }

    /**
     * Records the event and opens MyRoomSettingActivity with no login check.
     */
    public void mySetting() {
        StringBuilder sb_A088 = new StringBuilder();
        sb_A088.append("A088b003");
        SensorsAutoTrackUtils.getInstance().trackViewClick(null, sb_A088.toString());
        startActivity(new Intent(this, MyRoomSettingActivity.class));
    }
}
