/*
 * Live-room title bar that shows the host's avatar, name and location, a follow button, a
 * love-group entry, an official-room preview icon and three top-audience avatar slots, and routes
 * taps on them to dialogs, follow commands or leaving the room. Attaching to the window registers
 * data-change observers and named command handlers, then starts a Handler loop that re-fetches the
 * spend ranking and the viewer list every two minutes. Ranking results fill topSpenders; when it
 * holds fewer than three entries, a viewer-list request fills the remaining avatar slots. Most
 * displayed state is read from LiveCommonData, and follow and audience results are written back to
 * it. Detaching cancels tracked rank requests, drops queued messages and unregisters every
 * observer and command handler.
 */
package com.welnotix.android.widget.live.title;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.activity.mobile.show.MobileLiveNewActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.fragment.live.IJKPlayerManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.helper.UserTaskManager;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.DoubleClickCheckListener;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.dialog.FollowGuideDialog;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.welnotix.android.widget.live.LoveGroupInfoPopMenu;
import com.welnotix.android.widget.popwindow.OfftialTipPopWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 直播标题栏
 */
@Instrumented
public class LiveTitleView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver, OnThemeChangeObserver {

    /**
     * Codes for messageHandler's switch. onDetachedFromWindow removes each of them by code, while
     * release clears every queued message at once.
     */
    private static final int MSG_CLOSE_LIVE_REQUEST = 1;// 关闭直播请求
    /**
     * Once-a-second tick that recomputes the live-duration text and re-posts itself.
     */
    private static final int MSG_UPDATE_DURATION = 2;
    /**
     * Not a message code: it is the update type passed to requestAudienceInfo, and only this value
     * makes that method store counts and refresh the follow state.
     */
    private static final int AUDIENCE_REQUEST_TYPE_TOP = 4;
    /**
     * Periodic tick that re-fetches the spend ranking and the viewer list, then re-posts itself
     * after RANK_REFRESH_INTERVAL_MS.
     */
    private static final int MSG_REFRESH_RANK = 5;
    /**
     * Posted 5000 ms after the one-time official tip is shown, so the tip hides itself.
     */
    private static final int MSG_HIDE_OFFICIAL_TIP = 6;

    /**
     * Every viewer-list request asks for the first page only (offset 0) with up to this many
     * users.
     */
    private static final int AUDIENCE_PAGE_SIZE = 100;
    /**
     * The rank request fetches up to 50 entries; TOP_RANK_COUNT then trims the kept top list to
     * 10.
     */
    private static final int RANK_PAGE_SIZE = 50;
    private static final int TOP_RANK_COUNT = 10;
    /**
     * 2 * 60 * 1000 = 120000 ms, the period of the MSG_REFRESH_RANK loop.
     */
    private static final long RANK_REFRESH_INTERVAL_MS = 2 * 60 * 1000L;
    /**
     * Kept from the constructor; exitLiveRoom casts it to Activity, and one branch casts
     * getContext() to MobileLiveNewActivity, so the view must be created with that kind of context
     * for those paths to work.
     */
    private Context context;
    /**
     * Called with true from MSG_CLOSE_LIVE_REQUEST, and only while isShowing reports the bar at
     * the top.
     */
    private LiveGuideHelper.OnCloseLiveRequestedListener liveCloseListener;
    private TextView followButton;
    private RelativeLayout audienceTop1;
    private RelativeLayout audienceTop2;

    private RelativeLayout audienceTop3;
    private RoundRelativeLayout titleNameLayout;
    private RoundRelativeLayout rankEntryLayout;
    private RoundRelativeLayout closeButton;
    /**
     * Zero until the first successful TOP viewer request; the star-info handler passes it to
     * APIConfig.isRetryDue to decide whether to fetch viewers again.
     */
    private long lastAudienceUpdateTime; // 记录最后一次更新观众信息的时间戳
    /**
     * The first TOP_RANK_COUNT entries of rankSpendList; as a subList it is a view over that list
     * rather than a copy. It becomes null when a rank result has no data list.
     */
    private List<RankSpendResult.Data> topSpenders = new ArrayList<>();
    private List<RankSpendResult.Data> rankSpendList = new ArrayList<>();
    /**
     * Only rank requests are recorded here; each removes itself on success or failure, and
     * onDetachedFromWindow cancels whatever remains.
     */
    private List<Request> pendingRequests = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the view,
     * normally the UI thread, so every case below may touch views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CLOSE_LIVE_REQUEST:
                    // The close callback fires only when the bar sits at the top of its parent.
                    if (isShowing()) {
                        if (liveCloseListener != null) {
                            liveCloseListener.onClosed(true);
                        }
                    }
                    break;
                case MSG_UPDATE_DURATION:
                    // Stays null when the room is not live, the start time is not positive, or the
                    // lookup chain throws; null is still stored, so an old duration is cleared.
                    String durationString = null;
                    try {
                        long startedDate = LiveCommonData.getRoomStarResult().getData().getRoom().getTimeStamp();
                        boolean isPlaying = LiveCommonData.isLive();
                        // Worked case: started 3725000 ms ago gives offsetSeconds 3725, so minutes
                        // 62 and seconds 5.
                        long offsetSeconds = (System.currentTimeMillis() - startedDate) / 1000;
                        if (isPlaying && startedDate > 0) {
                            long seconds = offsetSeconds % 60;
                            long minutes = offsetSeconds / 60;
                            // Minutes are not wrapped into hours, so the example above renders as
                            // "62:05/".
                            durationString = String.format(Locale.getDefault(), "%02d:%02d/", minutes, seconds);
                        }
                    } catch (Exception ignored) {
                    }
                    LiveCommonData.setLiveDuration(durationString);
                    // Re-posts unconditionally, so the loop runs until its message is removed;
                    // onDataChanged removes it before restarting, which keeps at most one loop
                    // alive.
                    sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
                    break;
                case MSG_REFRESH_RANK:
                    // The first tick, posted by scheduleAudienceRefresh, carries a Long room id;
                    // later ticks come from sendEmptyMessageDelayed with no obj, so they fall back
                    // to LiveCommonData.getStarId().
                    long rid = message != null && message.obj != null ? (Long) message.obj : LiveCommonData.getStarId();
                    requestRankSpend(rid);
                    // The viewer count is refreshed on the same two-minute cadence as the ranking.
                    requestAudienceInfo(LiveCommonData.getStarId(), AUDIENCE_REQUEST_TYPE_TOP);
                    sendEmptyMessageDelayed(MSG_REFRESH_RANK, RANK_REFRESH_INTERVAL_MS);
                    break;
                case MSG_HIDE_OFFICIAL_TIP:
                    dismissOfficialTip();
                    break;
            }
        }
    };
    private ImageView loveGroupIcon;
    private ImageView audienceImg1;
    private ImageView audienceImg2;
    private ImageView audienceImg3;
    private ViewGroup loveGroupLayout;
    private ViewGroup loveNumLayout;
    private ImageView officialPreviewIcon;
    private TextView loveGroupName;
    private TextView loveGroupPeople;
    private TextView loveGroupMemberNum;
    private long audienceTotal;
    private OfftialTipPopWindow officialTipWindow;
    private long currentRoomId;
    private long lastCheckedRoomId = 0;
    private LoveGroupInfoPopMenu loveGroupMenu;

    /**
     * The two-argument constructor is the one used for XML inflation; all child lookups happen
     * inside initViews.
     */
    public LiveTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 格式化在线观众数量显示
     */
    private SpannableStringBuilder formatAudienceCount(long number)
    {
        // Debug log of the raw count before formatting.
        LogUtils.debug("titleView", "number=" + number);
        final SpannableStringBuilder stringBuilder;

        // Three ranges: above 99999 a fixed "10+" label; 10000 to 99999 shows tens of thousands
        // with one truncated decimal; 9999 and below go through StringUtils.longToString.
        if (number > 99999) {
            stringBuilder = new SpannableStringBuilder("10+");

        } else if (number > 9999) {
            String str = number + "";
            // m drops the last three digits. For 12345, str is "12345" and m is "12"; the result
            // is "1" + "." + "2" = "1.2". For 99999 it is "9.9".
            String m = str.substring(0, str.length() - 3);
            stringBuilder = new SpannableStringBuilder(str.subSequence(0, m.length() - 1) + "." + str.subSequence(m.length() - 1, m.length()));
        } else {
            stringBuilder = new SpannableStringBuilder(StringUtils.longToString(number));
        }

        return stringBuilder;
    }


    /**
     * Does nothing when the tip window was never created or is already hidden, so callers need not
     * check first.
     */
    private void dismissOfficialTip() {
        if (officialTipWindow != null && officialTipWindow.isShowing()) {
            officialTipWindow.dismiss();
        }
    }

    private void initViews() {
        audienceTotal = 0;

        // Inflates the title layout into this view as its parent, which is why the findViewById
        // calls below find the children.
        XMLParseInstrumentation.inflate(getContext(), R.layout.new_layout_mobile_live_title, this);

        // The host avatar and A087b002 both lead to the host-info case in onClick.
        findViewById(R.id.A087b001).setOnClickListener(this);
        findViewById(R.id.A087b002).setOnClickListener(this);
        // The rank entry uses a debounced listener: it asks for the online-rank dialog first, and
        // a tracking failure is only printed, so the dialog request is unaffected.
        findViewById(R.id.A087b004).setOnClickListener(new DoubleClickCheckListener() {
            @Override
            public void onDebouncedClick() {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_RANK_DIALOG);
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("client_type", "Android");
                    properties.put("type", SensorsConfig.LiveMobileRoomType.ONLINE.getValue()); // 在线榜
                    SensorsUtils.track2("live_mobile_room", properties); // 在线榜
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        followButton = (TextView) findViewById(R.id.A087b003);
        officialPreviewIcon = (ImageView) findViewById(R.id.id_offitial_preview_icon);
        loveGroupIcon = (ImageView) findViewById(R.id.id_love_group_icon);
        audienceTop1 = (RelativeLayout) findViewById(R.id.audience_top1);
        audienceTop2 = (RelativeLayout) findViewById(R.id.audience_top2);
        audienceTop3 = (RelativeLayout) findViewById(R.id.audience_top3);
        audienceImg1 = (ImageView) findViewById(R.id.audience_img1);
        audienceImg2 = (ImageView) findViewById(R.id.audience_img2);
        audienceImg3 = (ImageView) findViewById(R.id.audience_img3);
        titleNameLayout = (RoundRelativeLayout) findViewById(R.id.id_mobile_title_name_layout);
        // Same view as the debounced rank entry above; this reference is only used to recolor its
        // rounded background.
        rankEntryLayout = (RoundRelativeLayout) findViewById(R.id.A087b004);
        closeButton = (RoundRelativeLayout) findViewById(R.id.A087b005);

        closeButton.setOnClickListener(this);
        findViewById(R.id.id_love_group_icon).setOnClickListener(this);
        followButton.setOnClickListener(this);

        // Built once here and replaced in restoreToDefault; requestLoveGroupInfo shows whichever
        // instance is current.
        loveGroupMenu = new LoveGroupInfoPopMenu(getContext());

        loveGroupLayout = (ViewGroup) findViewById(R.id.layoutLoveGroup);
        loveNumLayout = (ViewGroup) findViewById(R.id.layoutLoveNum);
        loveGroupMemberNum = (TextView) findViewById(R.id.tvLoveGroupMemberNum);
        loveGroupName = (TextView) findViewById(R.id.tvLoveGroupName);
        loveGroupPeople = (TextView) findViewById(R.id.tvLoveGroupPeople);
        // Tapping the love-group block asks for the love-group rank dialog through the
        // notification bus, debounced.
        loveGroupLayout.setOnClickListener(new DoubleClickCheckListener() {
            @Override
            public void onDebouncedClick() {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LOVEGROUP_RANK_DIALOG);
            }
        });

        // Full-screen styling is applied at construction; other themes only take effect when
        // onThemeChange is called.
        if (LiveCommonData.isFullScreen()) {
            onThemeChange(ThemeEnum.FullScreen);
        }
        // Sets the official-preview icon for the room known at construction; updateFollowState
        // re-runs this for official rooms.
        updateOfficialPreview();
    }

    /**
     * 检查房间是否变化，若变化则记录
     */
    private boolean hasRoomChanged() {
        // Records the new id, so a second call for the same room returns false;
        // onDetachedFromWindow resets currentRoomId to 0.
        if (currentRoomId != LiveCommonData.getStarId()) {
            currentRoomId = LiveCommonData.getStarId();
            return true;
        }
        return false;
    }

    /**
     * 刷新榜单和观众信息
     */
    private void scheduleAudienceRefresh(long roomId) {
        // Fetches viewers at once, then drops any queued rank tick so only one two-minute loop
        // exists; the new message carries roomId, so its first tick ranks that room instead of
        // getStarId().
        requestAudienceInfo(roomId, AUDIENCE_REQUEST_TYPE_TOP);
        messageHandler.removeMessages(MSG_REFRESH_RANK);
        messageHandler.sendMessage(Message.obtain(messageHandler, MSG_REFRESH_RANK, roomId));
    }

    /**
     * 请求观众列表
     */
    private void requestAudienceInfo(long roomId, int updateType) {
        LogUtils.debug("titleView", "requestAudienceInfo,roomId=" + roomId);
        // Always the first page; realCount from the response, not the page length, is what becomes
        // the audience count.
        Request requestAudience = LiveAPI.getRoomViewers(roomId, 0, AUDIENCE_PAGE_SIZE);
        requestAudience.execute(new RequestCallback<AudienceListResult>() {
            @Override
            public void onRequestSuccess(AudienceListResult result) {
                // A response without a user list is ignored entirely, even though the count comes
                // from realCount.
                if (result.getData().getUsers() == null) return;

                if (updateType == AUDIENCE_REQUEST_TYPE_TOP) {
                    // realCount is narrowed to int before it is stored; audienceTotal is then read
                    // back through getAudienceCount.
                    LiveCommonData.setRealAudienceCount((int) result.getData().getRealCount());
                    audienceTotal = LiveCommonData.getAudienceCount();
                    // The maximum audience only ever grows: it is replaced only by a larger
                    // audienceTotal.
                    if (LiveCommonData.getMaxAudienceCount() < audienceTotal) {
                        LiveCommonData.setMaxAudienceCount(audienceTotal);
                    }
                    // 记录更新时间
                    lastAudienceUpdateTime = System.currentTimeMillis();
                    // Re-evaluates follow and love-group visibility; the name block is made
                    // visible after each successful TOP response.
                    updateFollowState(); // 刷新房间状态
                    findViewById(R.id.id_mobile_title_name_layout).setVisibility(VISIBLE);
                }
            }

            @Override
            public void onRequestFailure(AudienceListResult result) {
            }
        });
    }

    /**
     * 请求礼物贡献排行
     */
    private void requestRankSpend(long roomId) {
        // Live spend ranking for the given room, up to RANK_PAGE_SIZE entries.
        Request request = LiveAPI.getRoomUserRank(ExpenseType.LIVE, roomId, RANK_PAGE_SIZE);
        // Tracked so onDetachedFromWindow can cancel it if the view leaves the window first.
        pendingRequests.add(request); // 保存请求引用
        request.execute(new RequestCallback<RankSpendResult>() {
            @Override
            public void onRequestSuccess(RankSpendResult result) {
                // 请求完成后移除引用
                pendingRequests.remove(request);
                // The request is untracked before this check, so an invalid activity still leaves
                // pendingRequests clean while the views are left alone.
                if (!CheckUtils.isActivityValid(getContext())) return;

                rankSpendList = result.getDataList();
                // Example: 50 entries keep the first 10; 7 entries keep all 7 and topSpenders is
                // the same list object.
                if (rankSpendList != null && rankSpendList.size() > TOP_RANK_COUNT) {
                    topSpenders = rankSpendList.subList(0, TOP_RANK_COUNT);
                } else {
                    topSpenders = rankSpendList;
                }

                // Avatars are refreshed before the top ids are stored, and refreshTopAudience may
                // start another network request.
                refreshTopAudience();
                if (topSpenders != null && topSpenders.size() > 0) {
                    // Top-three spender ids are written only for ranks that exist; with one entry,
                    // the stored second and third ids keep their earlier values.
                    LiveCommonData.setTop1SpenderId(topSpenders.get(0).getId());
                    if (topSpenders.size() > 1) {
                        LiveCommonData.setTop2SpenderId(topSpenders.get(1).getId());
                    }
                    if (topSpenders.size() > 2) {
                        LiveCommonData.setTop3SpenderId(topSpenders.get(2).getId());
                    }
                }
            }

            @Override
            public void onRequestFailure(RankSpendResult result) {
                // Failure only untracks the request; the previous lists and avatars stay as they
                // were.
                pendingRequests.remove(request);
            }
        });
    }

    /**
     * Paints the same title color onto the rounded backgrounds of the name block, rank entry and
     * close button through their delegates.
     */
    private void applyTitleBackground() {
        titleNameLayout.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.live_title_bg));
        rankEntryLayout.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.live_title_bg));
        closeButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.live_title_bg));
    }

    /**
     * 按消费排行更新前三名头像
     */
    private void updateTopThreeAvatars() {
        // Shows min(size, 3) slots filled from the ranking; a null or empty ranking hides all
        // three.
        if (topSpenders != null && !topSpenders.isEmpty()) {
            if (topSpenders.size() == 1) {
                audienceTop1.setVisibility(VISIBLE);
                audienceTop2.setVisibility(GONE);
                audienceTop3.setVisibility(GONE);
                ImageUtils.loadUrlWithMaxSize(audienceImg1, topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            } else if (topSpenders.size() == 2) {
                audienceTop1.setVisibility(VISIBLE);
                audienceTop2.setVisibility(VISIBLE);
                audienceTop3.setVisibility(GONE);
                ImageUtils.loadUrlWithMaxSize(audienceImg1, topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
                ImageUtils.loadUrlWithMaxSize(audienceImg2, topSpenders.get(1).getPicUrl(), R.drawable.default_user_bg);
            } else if (topSpenders.size() >= 3) {
                audienceTop1.setVisibility(VISIBLE);
                audienceTop2.setVisibility(VISIBLE);
                audienceTop3.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(audienceImg1, topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
                ImageUtils.loadUrlWithMaxSize(audienceImg2, topSpenders.get(1).getPicUrl(), R.drawable.default_user_bg);
                ImageUtils.loadUrlWithMaxSize(audienceImg3, topSpenders.get(2).getPicUrl(), R.drawable.default_user_bg);
            }
        } else {
            audienceTop1.setVisibility(GONE);
            audienceTop2.setVisibility(GONE);
            audienceTop3.setVisibility(GONE);
        }
    }

    /**
     * 更新前三名观众头像
     */
    private void updateAudienceAvatars(AudienceListResult result) {
        // Reached from refreshTopAudience only when the viewer list is non-empty, which is why
        // get(0) needs no check. Every branch leaves each slot it handles visible, using the
        // placeholder drawable where no user is left.
        if (topSpenders.size() == 0) {
            audienceTop1.setVisibility(VISIBLE);
            // No spenders: the first three viewers fill the slots in list order.
            ImageUtils.loadUrlWithMaxSize(audienceImg1, result.getData().getUsers().get(0).getPicUrl(),
                    R.drawable.default_user_bg);
            if (result.getData().getUsers().size() > 1) {
                audienceTop2.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(audienceImg2, result.getData().getUsers().get(1).getPicUrl(),
                        R.drawable.default_user_bg);
            } else {
                // Too few viewers leaves the slot visible with the placeholder image rather than
                // hiding it.
                audienceTop2.setVisibility(VISIBLE);
                audienceImg2.setImageResource(R.drawable.live_title_default_user);
            }

            if (result.getData().getUsers().size() > 2) {
                audienceTop3.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(audienceImg3, result.getData().getUsers().get(2).getPicUrl(),
                        R.drawable.default_user_bg);
            } else {
                audienceTop3.setVisibility(VISIBLE);
                audienceImg3.setImageResource(R.drawable.live_title_default_user);
            }
        } else if (topSpenders.size() == 1) {
            // One spender: slot 1 shows the spender and slots 2 and 3 take viewers, skipping the
            // spender if they appear in the list.
            audienceTop1.setVisibility(VISIBLE);
            long spenderId = topSpenders.get(0).getId();
            ImageUtils.loadUrlWithMaxSize(audienceImg1, topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            // Skips the first viewer when they are the spender already shown in slot 1.
            int startIndex = result.getData().getUsers().get(0).getId() == spenderId ? 1 : 0;

            if (startIndex < result.getData().getUsers().size()) {
                audienceTop2.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(audienceImg2,
                        result.getData().getUsers().get(startIndex).getPicUrl(),
                        R.drawable.default_user_bg);
                int nextIndex = startIndex + 1;

                // Trace: viewers [B, A, C] with spender A gives startIndex 0 (B in slot 2),
                // nextIndex 1 is A, so it moves to 2 and C fills slot 3.
                if (nextIndex < result.getData().getUsers().size() && result.getData().getUsers().get(nextIndex).getId() == spenderId) {
                    nextIndex++;
                }

                if (nextIndex < result.getData().getUsers().size()) {
                    audienceTop3.setVisibility(VISIBLE);
                    ImageUtils.loadUrlWithMaxSize(audienceImg3,
                            result.getData().getUsers().get(nextIndex).getPicUrl(),
                            R.drawable.default_user_bg);
                } else {
                    audienceTop3.setVisibility(VISIBLE);
                    audienceImg3.setImageResource(R.drawable.live_title_default_user);
                }
            } else {
                audienceTop2.setVisibility(VISIBLE);
                audienceImg2.setImageResource(R.drawable.live_title_default_user);
                audienceTop3.setVisibility(VISIBLE);
                audienceImg3.setImageResource(R.drawable.live_title_default_user);
            }
        } else if (topSpenders.size() == 2) {
            // Two spenders fill slots 1 and 2; slot 3 takes the first viewer who is neither of
            // them.
            audienceTop1.setVisibility(VISIBLE);
            audienceTop2.setVisibility(VISIBLE);
            ImageUtils.loadUrlWithMaxSize(audienceImg1, topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            ImageUtils.loadUrlWithMaxSize(audienceImg2, topSpenders.get(1).getPicUrl(), R.drawable.default_user_bg);
            long spenderId1 = topSpenders.get(0).getId();
            long spenderId2 = topSpenders.get(1).getId();
            boolean hasThirdSlot = false;

            // The loop stops at the first match, so slot 3 gets the first non-spender user in the
            // list.
            for (Audience.User user : result.getData().getUsers()) {
                if (user.getId() != spenderId1 && user.getId() != spenderId2) {
                    hasThirdSlot = true;
                    audienceTop3.setVisibility(VISIBLE);
                    ImageUtils.loadUrlWithMaxSize(audienceImg3, user.getPicUrl(), R.drawable.default_user_bg);
                    break;
                }
            }

            // Every viewer was one of the two spenders, so slot 3 shows the placeholder.
            if (!hasThirdSlot) {
                audienceTop3.setVisibility(VISIBLE);
                audienceImg3.setImageResource(R.drawable.live_title_default_user);
            }
        }
    }

    /**
     * Counts the bar as showing only while its top edge is at 0 in its parent.
     */
    public boolean isShowing() {
        return this.getTop() == 0;
    }

    /**
     * Suffixed with the user id when read and written, so the tip is shown once per account.
     */
    private static final String KEY_HAS_SHOW_OFFITIAL_TIP = "has_show_offitial_tip";

    private void showOfficialTipOnce() {
        // Until the flag has been stored for this user, the lookup returns the default and the tip
        // is shown.
        String strFlag = Preferences.getString(KEY_HAS_SHOW_OFFITIAL_TIP + UserUtils.getUserId(), "");
        if (TextUtils.isEmpty(strFlag)) {
            if (officialTipWindow == null) {
                officialTipWindow = new OfftialTipPopWindow(getContext());
            }
            // The tip window is created lazily and anchored below the official preview icon.
            officialTipWindow.showAsDropDown(officialPreviewIcon);
            strFlag = "1";
            // commit writes synchronously, so the flag is saved before the method returns.
            Preferences.getEditor().putString(KEY_HAS_SHOW_OFFITIAL_TIP + UserUtils.getUserId(), strFlag).commit();
            messageHandler.removeMessages(MSG_HIDE_OFFICIAL_TIP);
            // Any pending hide is removed first, so the 5 s timer always counts from the latest
            // showing.
            messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MSG_HIDE_OFFICIAL_TIP), 5000);
        }
    }

    /**
     * 更新官方直播间预览设置
     */
    private void updateOfficialPreview() {
        // Official rooms show the preview icon and hide both the follow button and the love-group
        // icon; other rooms only hide the preview icon.
        if (LiveCommonData.isGMRoom()) {
            officialPreviewIcon.setVisibility(VISIBLE);
            officialPreviewIcon.setOnClickListener(this);
            followButton.setVisibility(GONE);
            loveGroupIcon.setVisibility(GONE);
        } else {
            officialPreviewIcon.setVisibility(GONE);
        }
    }

    /**
     * 更新关注状态与真爱团信息
     */
    private void updateFollowState() {
        // 更新真爱团信息
        updateLoveGroupInfo();

        // 官方直播间分支
        if (LiveCommonData.isGMRoom()) {
            // Official rooms stop here after re-applying the preview, so the following flag in
            // LiveCommonData is left unchanged for them.
            updateOfficialPreview();
            return;
        }

        // Non-official rooms never show the preview icon.
        officialPreviewIcon.setVisibility(GONE);

        // 非官方直播间：判断登录状态
        if (UserUtils.isLoggedIn()) {// 已登录
            // A user viewing their own room gets neither a follow button nor a love-group icon,
            // and the following flag is not touched.
            if (UserUtils.getUserId() == LiveCommonData.getStarId()) {
                followButton.setVisibility(GONE);
                loveGroupIcon.setVisibility(GONE);
            } else if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
                followButton.setVisibility(GONE);
                LiveCommonData.setFollowingStar(true);
                // The love-group icon appears only for followed hosts whose room has a love group.
                loveGroupIcon.setVisibility(LiveCommonData.isExistLoveGroup() ? VISIBLE : GONE);
            } else {
                followButton.setVisibility(VISIBLE);
                LiveCommonData.setFollowingStar(false);
                loveGroupIcon.setVisibility(GONE);
            }
        } else { // 未登录
            // Logged-out users always see the follow button; tapping it opens the login selector
            // in onClick.
            followButton.setVisibility(VISIBLE);
            LiveCommonData.setFollowingStar(false);
            loveGroupIcon.setVisibility(GONE);
        }
    }

    /**
     * 更新真爱团信息
     */
    private void updateLoveGroupInfo() {
        // Official rooms hide the whole love-group block; otherwise it is always visible, with the
        // member count shown only when a group exists.
        if (LiveCommonData.isGMRoom()) {
            loveGroupLayout.setVisibility(GONE);
        } else {
            loveGroupLayout.setVisibility(VISIBLE);
            if (LiveCommonData.isExistLoveGroup()) {
                loveNumLayout.setVisibility(VISIBLE);
                long num = LiveCommonData.getLoveGroupMemberCount();
                loveGroupMemberNum.setText(StringUtils.formatCount(num));
                // The unit label switches to the ten-thousand form once the count exceeds 9999, to
                // sit with StringUtils.formatCount's text.
                loveGroupPeople.setText(num > 9999 ? "万人" : "人");
                loveGroupName.setText(LiveCommonData.getLoveGroupName());
            } else {
                loveNumLayout.setVisibility(GONE);
                loveGroupName.setText("真爱团");
            }
            // The name background always uses level 1, whatever the group's own level.
            loveGroupName.setBackgroundResource(LevelUtils.getGroupLevelBgRes(1));
        }
    }

    /**
     * 请求并显示主播真爱团信息
     */
    private void requestLoveGroupInfo() {
        // Task info is fetched only when LiveCommonData says it is needed; otherwise the menu
        // opens with data already stored.
        if (LiveCommonData.needLoadLoveGroupInfo()) {
            LoveGroupApi.getUserTaskInfo(LiveCommonData.getStarId(),
                    new RequestCallback<LoveGroupTaskInfoResult>() {
                        @Override
                        public void onRequestSuccess(LoveGroupTaskInfoResult result) {
                            // The callback may arrive after the activity ends, so it returns
                            // without touching the menu.
                            if (getContext() == null || !CheckUtils.isActivityValid(getContext())) {
                                return;
                            }
                            // Only code 1 stores the result and opens the menu; other codes do
                            // nothing visible.
                            if (result.getCode() == 1) {
                                LiveCommonData.setLoveGroupTask(result);
                                loveGroupMenu.show();
                            }
                        }

                        @Override
                        public void onRequestFailure(LoveGroupTaskInfoResult result) {
                            PromptUtils.showToast("获取主播真爱团信息失败！");
                        }
                    });
        } else {
            loveGroupMenu.show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Observers are added on attach and all removed in onDetachedFromWindow, so notifications
        // reach the view only while it is in a window.
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this);
        // Handler methods are named here by string, so renaming onAddFavStarSuccess,
        // onDelFavStarSuccess or onRequestFavStarListSuccess means updating these names too.
        CommandMapBuilder
                .create(this)
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
                .register();
        // Starts the viewer fetch and the two-minute rank loop for the current host.
        scheduleAudienceRefresh(LiveCommonData.getStarId());

        // Official rooms may show the one-time tip; other rooms hide the preview icon.
        if (LiveCommonData.isGMRoom()) {
            showOfficialTipOnce();
        } else {
            officialPreviewIcon.setVisibility(GONE);
        }
    }

    /**
     * 刷新顶部观众头像
     */
    private void refreshTopAudience() {
        // Any ranking with fewer than three entries, including null or empty, takes the
        // viewer-list path.
        if (topSpenders == null || topSpenders.isEmpty() || topSpenders.size() < 3) {
            // 排行不足三人，请求观众列表补齐
            Request requestAutience = LiveAPI.getRoomViewers(LiveCommonData.getStarId(), 0, AUDIENCE_PAGE_SIZE);
            requestAutience.execute(new RequestCallback<AudienceListResult>() {
                @Override
                public void onRequestSuccess(AudienceListResult result) {
                    // Viewers fill the gaps when any are returned; otherwise the ranking alone
                    // decides which slots show.
                    if (result != null && result.getData().getUsers() != null && !result.getData().getUsers().isEmpty()) {
                        updateAudienceAvatars(result);
                    } else {
                        updateTopThreeAvatars();
                    }

                    // Whichever path ran, any slot still hidden gets the placeholder, so a
                    // successful response always leaves all three slots visible.
                    if (audienceTop1.getVisibility() == GONE) {
                        audienceImg1.setImageResource(R.drawable.live_title_default_user);
                        audienceTop1.setVisibility(VISIBLE);
                    }
                    if (audienceTop2.getVisibility() == GONE) {
                        audienceImg2.setImageResource(R.drawable.live_title_default_user);
                        audienceTop2.setVisibility(VISIBLE);
                    }
                    if (audienceTop3.getVisibility() == GONE) {
                        audienceImg3.setImageResource(R.drawable.live_title_default_user);
                        audienceTop3.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onRequestFailure(AudienceListResult result) {
                    // A failed viewer request hides all three slots, even if the ranking had
                    // entries.
                    audienceTop1.setVisibility(GONE);
                    audienceTop2.setVisibility(GONE);
                    audienceTop3.setVisibility(GONE);
                }
            });
        } else {
            // Three or more spenders need no viewer request.
            updateTopThreeAvatars();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The enter and end calls bracket the whole switch, so every branch, including default, is
        // measured.
        MethodInfo.onClickEventEnter(v, LiveTitleView.class);
        int id = v.getId();
        switch (id) {
            // Both the avatar and A087b002 open the host panel, or the official pre-notice in
            // official rooms.
            case R.id.A087b001:// 主播头像
            case R.id.A087b002:
                if (LiveCommonData.isGMRoom()) {
                    dismissOfficialTip();
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_OFFITIAL_PRENOTICE);
                } else {
                    // Built from LiveCommonData; the host id is passed in two positions, with
                    // fixed zeros and an empty string for the unused fields.
                    StarRoomInfo starInfo = new StarRoomInfo(LiveCommonData.isLive(), LiveCommonData.getStarId(),
                            LiveCommonData.getStarId(),
                            LiveCommonData.getStarPicUrl(), LiveCommonData.getStarCoverUrl(),
                            LiveCommonData.getStarNickName(), 0, 0, "",
                            LiveCommonData.getStarLevel(),
                            LiveCommonData.getStarSignature(),
                            LiveCommonData.getFollowersCount(),
                            LiveCommonData.getStarVipLevel(),
                            LiveCommonData.getRoomType().getValue(), null);
                    new UserInfoDialogNew(getContext()).showOperatePanel(starInfo);
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("client_type", "Android");
                        properties.put("type", SensorsConfig.LiveMobileRoomType.STAR_INFO.getValue()); // 主播资料
                        SensorsUtils.track2("new_live_mobile_room", properties); // 主播资料
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.A087b003: // 关注按钮
                // The follow result comes back through ADD_FAV_STAR_SUCCESS, which calls
                // onAddFavStarSuccess to hide the button and dismiss this progress dialog.
                if (UserUtils.isLoggedIn()) {
                    PromptUtils.showProgressDialog(getContext(), R.string.committing);
                    CommandCenter.getInstance()
                            .execute(new Command(
                                    CommandID.ADD_FAV_STAR, getContext(), LiveCommonData.getStarId(),
                                    LiveCommonData.getStarNickName(),
                                    LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(),
                                    LiveCommonData.getStarLevel(), LiveCommonData.getFollowersCount(), LiveCommonData.isLive(), new Finance()));
                    // 友盟统计关注主播事件
                    MobclickAgent.onEvent(getContext(), "手机直播间_关注主播");
                } else {
                    // Logged-out taps open the login selector with the follow prompt instead of
                    // sending a command.
                    LoginUtils.showLoginSelector(getContext(), DialogString.getFocusPrompt());
                }
                break;
            case R.id.A087b005: // 关闭按钮
                // When the follow-guide dialog is allowed, leaving waits for its choice; both
                // choices exit, and the follow choice first sends the follow command.
                if (FollowGuideDialog.canShowFollowGuideDialog()) {
                    FollowGuideDialog dialog = new FollowGuideDialog(context);
                    dialog.setOnFollowLeaveListener(new FollowGuideDialog.onFollowLeaveListener() {
                        @Override
                        public void onLeaveClick(boolean isFollow) {
                            if (isFollow) {
                                PromptUtils.showProgressDialog(getContext(), R.string.committing);
                                CommandCenter
                                        .getInstance()
                                        .execute(new Command(
                                                CommandID.ADD_FAV_STAR, getContext(), LiveCommonData.getStarId(),
                                                LiveCommonData.getStarNickName(),
                                                LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(),
                                                LiveCommonData.getStarLevel(), LiveCommonData.getFollowersCount(), LiveCommonData.isLive(), new Finance()));
                            }
                            exitLiveRoom();
                        }

                    });
                    dialog.showFollowGuide();
                } else {
                    exitLiveRoom();
                }
                break;
            // Opens the love-group menu, loading task info first when required.
            case R.id.id_love_group_icon: // 真爱团图标
                requestLoveGroupInfo();
                break;
            // Hides the one-time tip before asking for the official pre-notice.
            case R.id.id_offitial_preview_icon: // 官方预览图标
                dismissOfficialTip();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_OFFITIAL_PRENOTICE);
                break;
            default:
                break;
        }
        // End markers run after every case, including the default.
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 退出直播房间逻辑
     */
    private void exitLiveRoom() {
        // Exit order: a pending sofa guide takes priority, then a confirm dialog when the user is
        // on the mic, otherwise the stream stops and the activity finishes.
        if (LiveGuideHelper.shouldShowMobileGuide((Activity) context)) {
            LiveGuideHelper helper = new LiveGuideHelper((Activity) context);
            helper.showMobileGuideIfNeeded(LiveGuideHelper.TYPE_SOFA_MOBILE_GUIDE);
        } else if (LiveCommonData.isSelfOnMic()) {
            // Not dismissible by an outside touch; only the negative button is wired here, and it
            // finishes the activity.
            StandardDialog standardDialog = new StandardDialog(context);
            standardDialog.setCanceledOnTouchOutside(false);
            standardDialog.setContentText(context.getString(R.string.mic_exit_tip));
            standardDialog.setPositiveButtonText(context.getString(R.string.continue_mic));
            standardDialog.setCancelButtonText(context.getString(R.string.exit_tip));
            standardDialog.setNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, LiveTitleView.class);
                    ((Activity) context).finish();
                    MobclickAgent.onEvent(((Activity) context), "手机直播间", "退出直播间");
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            standardDialog.show();
        } else {
            // Viewers stop the shared player's stream; otherwise the host activity's own stream is
            // stopped and flagged as stopped.
            if (UserUtils.isWatching) {
                IJKPlayerManager.getInstance().stopCurPlayerStream();
            } else {
                ((MobileLiveNewActivity) getContext()).stopStream();
                LiveUtils.setStreamStopped(true);
            }
            // User tasks are marked stopped before the activity finishes.
            UserTaskManager.getInstance().setUserTaskRunning(false);
            ((Activity) context).finish();
            MobclickAgent.onEvent(((Activity) context), "手机直播间", "退出直播间");
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // Mobile rooms get the title background; non-live rooms get it as well through the
            // next check.
            handleVideoSizeByType();
            if (!LiveCommonData.isLive()) {
                applyTitleBackground();
            }

            // Re-applies follow and love-group visibility with the freshly loaded host data.
            updateFollowState();

            ((TextView) this.findViewById(R.id.id_live_star_name))
                    .setText(LiveCommonData.getStarNickName());
            ((TextView) this.findViewById(R.id.id_live_star_lbs))
                    .setText(LiveCommonData.isGMRoom() ? "西瓜星球" : LiveCommonData.getStarLocation());
            // Host avatar drawn at 40 dp square, with the default user image as the placeholder.
            ImageUtils
                    .loadImage((RoundImageView) this.findViewById(R.id.A087b001), LiveCommonData.getStarPicUrl(),
                            DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            // Re-fetches viewers only when APIConfig says a retry is due for this host level since
            // the last successful update.
            if (APIConfig.isRetryDue(LiveCommonData.getStarLevel(), lastAudienceUpdateTime)) {
                requestAudienceInfo(LiveCommonData.getStarId(), AUDIENCE_REQUEST_TYPE_TOP);
            }
            // Removing before sending restarts the duration loop immediately and keeps only one of
            // it running.
            messageHandler.removeMessages(MSG_UPDATE_DURATION);
            messageHandler.sendEmptyMessage(MSG_UPDATE_DURATION);
            // 房间切换后通知刷新
            if (LiveCommonData.getStarId() != lastCheckedRoomId) {
                // Remembered so the hybrid refresh is announced once per host id rather than on
                // every star-info update.
                lastCheckedRoomId = LiveCommonData.getStarId();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID);
            }
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // The value must be a RoomListResult.Data; null is ignored.
            RoomListResult.Data mRoomListData = (RoomListResult.Data) value;
            if (mRoomListData != null) {
                // Clears the previous host's UI before loading the new room's viewers and ranking.
                restoreToDefault();
                scheduleAudienceRefresh(mRoomListData.getId());
            }
        } else if (IssueKey.MESSAGE_PARSE_GIFT_NOTIFY.equals(key) || IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key)) {
            // Gift and open-room messages refresh only the ranking, outside the two-minute loop.
            requestRankSpend(LiveCommonData.getStarId());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 取消所有未完成的网络请求
        if (pendingRequests != null) {
            // Cancels the rank requests still in flight; viewer-list and love-group requests are
            // not tracked here.
            for (Request request : pendingRequests) {
                request.cancel();
            }
            pendingRequests.clear();
        }
        // Resets the id that hasRoomChanged compares against.
        currentRoomId = 0;
        messageHandler.removeMessages(MSG_CLOSE_LIVE_REQUEST);
        messageHandler.removeMessages(MSG_UPDATE_DURATION);
        messageHandler.removeMessages(MSG_REFRESH_RANK);
        messageHandler.removeMessages(MSG_HIDE_OFFICIAL_TIP);
        // Unregisters from every issue key added in onAttachedToWindow, and the command handlers
        // go next.
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }

    @Override
    public void onThemeChange(ThemeEnum mTheme) {
        // Black and LightWhite share the base color and differ in the title treatment; FullScreen
        // is transparent; any other theme changes nothing.
        if (mTheme == ThemeEnum.Black) {
            setBackgroundResource(R.color.color_2D2741);
            applyDefaultTheme();
        } else if (mTheme == ThemeEnum.LightWhite) {
            setBackgroundResource(R.color.color_2D2741);
            applyTitleBackground();
        } else if (mTheme == ThemeEnum.FullScreen) {
            // The transparent color comes from another package's R class.
            setBackgroundResource(com.faceunity.R.color.transparent);
        }
    }

    /**
     * 默认主题下无需额外处理
     */
    private void applyDefaultTheme() {
    }

    /**
     * 处理不同直播类型对应的视频显示尺寸
     */
    public void handleVideoSizeByType() {
        // Mobile rooms get the title background; every other room type gets applyDefaultTheme,
        // which does nothing.
        RoomType liveType = LiveCommonData.getRoomType();
        RoomType type = RoomType.MOBILE;

        if (liveType == type) {
            applyTitleBackground();
        } else if (LiveCommonData.getRoomType() != type) {
            applyDefaultTheme();
        } else {
            applyTitleBackground();
        }
    }

    /**
     * 添加关注成功回调
     */
    public void onAddFavStarSuccess(Long roomId) {
        // Official rooms ignore follow results entirely and return before any other step.
        if (LiveCommonData.isGMRoom()) {
            return;
        }
        officialPreviewIcon.setVisibility(GONE);
        followButton.setVisibility(GONE);
        LiveCommonData.setFollowingStar(true);
        loveGroupIcon.setVisibility(LiveCommonData.isExistLoveGroup() ? VISIBLE : GONE);
        // 同步更新缓存中的关注列表
        FavStarListResult favStarListResult = Cache.getFavStarList();
        // Each level of the cached list is null-checked, since the cache may not be loaded yet.
        if (favStarListResult != null && favStarListResult.getData() != null && favStarListResult.getData().getStarInfoList() != null) {
            List<FavStar.StarInfo> starInfos = favStarListResult.getData().getStarInfoList();
            for (FavStar.StarInfo starInfo : starInfos) {
                // The first cached entry whose room id matches gets live type 2; the loop stops
                // there.
                if (roomId.longValue() == starInfo.getRoom().getId()) {
                    starInfo.getRoom().setLiveType(2);
                    break;
                }
            }
        }
        // Closes the progress dialog opened when the follow command was sent.
        PromptUtils.dismissProgressDialog();
    }

    /**
     * Unfollow restores the follow button and hides the love-group icon, except in official rooms.
     */
    public void onDelFavStarSuccess(Long roomId) {
        if (LiveCommonData.isGMRoom()) {
            return;
        }
        officialPreviewIcon.setVisibility(GONE);
        followButton.setVisibility(VISIBLE);
        LiveCommonData.setFollowingStar(false);
        loveGroupIcon.setVisibility(GONE);
    }

    /**
     * A refreshed favourites list can change whether this host counts as followed, so visibility
     * is recomputed.
     */
    public void onRequestFavStarListSuccess() {
        updateFollowState();
    }

    /**
     * 释放资源
     */
    public void release() {
        // A null token removes every queued message and callback, stopping all loops at once.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置关闭按钮可见性
     */
    public void setCloseBt(int isvisible) {
        // Expects a View visibility constant such as VISIBLE or GONE.
        closeButton.setVisibility(isvisible);
    }

    /**
     * Stored for MSG_CLOSE_LIVE_REQUEST; passing null disables the close callback.
     */
    public void setLiveCloseListener(LiveGuideHelper.OnCloseLiveRequestedListener onCloseLiveRequestedListener) {
        this.liveCloseListener = onCloseLiveRequestedListener;
    }

    /**
     * 恢复初始状态
     */
    public void restoreToDefault() {

        // Resets host-specific UI before a room switch: the audience total, the love-group menu,
        // follow and love-group visibility, the avatar slots and the host text.
        audienceTotal = 0;
        // A fresh menu replaces the old instance, so later opens start from new state.
        loveGroupMenu = new LoveGroupInfoPopMenu(getContext());
        findViewById(R.id.A087b001).setOnClickListener(this);

        followButton.setVisibility(VISIBLE);
        loveGroupIcon.setVisibility(GONE);

        audienceTop1.setVisibility(GONE);
        audienceTop2.setVisibility(GONE);
        audienceTop3.setVisibility(GONE);

        ((TextView) this.findViewById(R.id.id_live_star_name)).setText("");
        ((TextView) this.findViewById(R.id.id_live_star_lbs)).setText("");
        ((RoundImageView) this.findViewById(R.id.A087b001)).setImageResource(R.drawable.default_user_bg);
        // Hides any one-time official tip left from the previous room.
        dismissOfficialTip();
    }

}
