/*
 * Runs the title bar of an audio or KTV live room. It shows the host's name and avatar, the room
 * title and notice, a follow button, a formatted audience count and three ranking avatars, and
 * routes clicks to dialogs, the rank screen or a close notification. Attaching to a window
 * registers the view as a DataChangeNotification observer and as a command target, then enterRoom
 * starts a star-info command, an audience request and the first refresh message; detaching removes
 * every message type and both registrations. A Handler runs two self-repeating loops: a one-second
 * live-duration clock written into LiveCommonData, and a two-minute refresh of the spender ranking
 * and audience count. Ranking results feed refreshTopAvatars, which pads missing ranking slots
 * with audience members or default images.
 */
package com.welnotix.android.widget.live.title;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.activity.mobile.show.LiveRankActivity;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.HudongRoomLiveAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.AudioRoomChatUserListResult;
import com.welnotix.android.cloudapi.result.AudioRoomFollowStarResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.HudongRoomInfoResult;
import com.welnotix.android.cloudapi.result.KtvRoomUserListResult;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.AudioRoomNoticeDlg;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@Instrumented
public class AudioRoomTitleView extends LinearLayout implements OnDataChangeObserver {
    //标题布局
    @BindView(R.id.id_mobile_title_name_layout)
    RelativeLayout mNameLayout;
    /**
     * Host avatar; tapping it or the nickname layout opens the user info panel, and the audio and
     * KTV title events reload it at 40dp square.
     */
    @BindView(R.id.A087b001)
    RoundImageView mStarHeadPic;
    @BindView(R.id.A087b002)
    RelativeLayout mStarNickNameLayout;
    /**
     * Follow button: GONE once following is confirmed, VISIBLE when not following or after an
     * unfollow, and INVISIBLE for the anchor so the layout keeps its space.
     */
    @BindView(R.id.A087b003)
    RoundTextView mFollowStar;
    @BindView(R.id.A087b004)
    RelativeLayout mAudienceListBtn;
    /**
     * Close button; its click either shows the sofa guide or broadcasts
     * ISSUE_NOTIFY_CLOSE_HUDONG_ROOM.
     */
    @BindView(R.id.A087b005)
    TextView mClose;
    // 标题布局的观众人数布局，三个用户头像
    private ImageView firstAvatarImage;
    /**
     * The rank slots are looked up with findViewById in initViews rather than bound by
     * ButterKnife; refreshTopAvatars checks each slot layout's visibility after filling to decide
     * which slots still need the default image.
     */
    private RelativeLayout firstRankLayout;
    private ImageView secondAvatarImage;
    private RelativeLayout secondRankLayout;
    private ImageView thirdAvatarImage;
    private RelativeLayout thirdRankLayout;
    //观众人数
    private TextView audienceCountText;
    @BindView(R.id.public_tips_layout)
    LinearLayout mPublicTipsLayout;
    @BindView(R.id.tips_arrow_right)
    IFontTextView mTipsArrowRight;
    /**
     * Shows the notice through the audio_room_publish_tips string, with an empty string in place
     * of a null notice.
     */
    @BindView(R.id.public_tips)
    TextView mPublicTips;
    // 房间号和房间名
    @BindView(R.id.room_name)
    TextView mRoomName;
    @BindView(R.id.id_live_star_name)
    TextView mLiveStarName;
    /**
     * Set by setLiveCloseListener; only the MSG_CHECK_TOP_ACTIVITY case calls it, always passing
     * true.
     */
    private LiveGuideHelper.OnCloseLiveRequestedListener closeLiveListener;
    /**
     * Last count read back from LiveCommonData.getAudienceCount after an audience response; reset
     * to 0 on a room switch and compared against the stored maximum.
     */
    private long audienceCount;
    /**
     * Room id last seen by hasRoomChanged; cleared to 0 on detach, so the first comparison after
     * reattaching counts as a change unless the star id is also 0.
     */
    private long lastRoomId;
    /**
     * Guards ISSUE_REFLESH_HYBRID so it is sent only when a star-info success arrives for a star
     * id different from the previous one.
     */
    private long lastNotifiedRoomId = 0L;  // 上次通知的房间号
    // 房间内累计礼物
    private List<RankSpendResult.Data> topSpenders = new ArrayList<>();
    /**
     * Full ranking response of up to RANK_PAGE_SIZE entries; topSpenders is its first
     * TOP_RANK_COUNT entries as a subList view, or the same list when shorter, and both become
     * null when a response has no list.
     */
    private List<RankSpendResult.Data> allSpenders = new ArrayList<>();
    /**
     * Last notice from requestRoomInfo or the audio title event, passed as is to
     * AudioRoomNoticeDlg; it can hold null because the raw getNotice value is stored, unlike the
     * text built for mPublicTips.
     */
    private String notice = "";
    // 观众的上一次更新时间
    private long lastAudienceUpdateTime=0;

    // 消息处理
    private static final int MSG_CHECK_TOP_ACTIVITY = 1;
    /**
     * One-second tick that recomputes the live duration string and reposts itself.
     */
    private static final int MSG_UPDATE_LIVE_TIME = 2;
    /**
     * Sent at once on room entry, then reposted every AUDIENCE_REFRESH_INTERVAL_MS.
     */
    private static final int MSG_REFRESH_AUDIENCE = 5;



    /**
     * Every shown call to requestAudienceInfo passes this source; any other source would make its
     * success callback skip all updates.
     */
    private static final int SOURCE_ROOM_ENTER = 4;

    // 请求参数
    private static final int AUDIENCE_PAGE_SIZE = 100;
    /**
     * 2 × 60 × 1000 = 120000 ms between rounds of the MSG_REFRESH_AUDIENCE loop.
     */
    private static final long AUDIENCE_REFRESH_INTERVAL_MS = 2 * 60 * 1000L; // 2分钟
    // 常量定义
    private static final int RANK_PAGE_SIZE = 50; // 房间内累计礼物
    /**
     * topSpenders is cut to this many entries; only the first three are displayed and stored in
     * LiveCommonData.
     */
    private static final int TOP_RANK_COUNT = 10; // 房间内累计礼物
    /**
     * Constructor context; the close click casts it to Activity, so the view must be inflated with
     * an Activity context.
     */
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs the view, and every case runs there; the cases touch views, so that has to
     * be the main thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_TOP_ACTIVITY: {
                    // Fires only while this view's top edge sits at offset 0 in its parent and a
                    // listener is set.
                    if (isAtTop()) {
                        if (closeLiveListener != null && isAtTop()) {
                            closeLiveListener.onClosed(true);
                        }
                    }
                }
                break;
                case MSG_UPDATE_LIVE_TIME: {
                    // time stays null, and null is stored as the duration, when the room is not
                    // live, the timestamp is not positive, or any step of the lookup throws, for
                    // example on a null in the getRoomStarResult chain.
                    String time = null;
                    try {
                        long timestamp = LiveCommonData.getRoomStarResult().getData()
                                .getRoom().getTimeStamp();
                        final boolean isLive = LiveCommonData.isLive();
                        long diff = System.currentTimeMillis() - timestamp;
                        // diff now holds whole seconds since the room timestamp. Example: 125000
                        // ms elapsed gives diff 125, minute 2, second 5 and the text 02:05/;
                        // minutes are never wrapped into hours, so 3700 s gives 61:40/.
                        diff /= 1000L;
                        if (isLive && timestamp > 0) {
                            long second = diff % 60L;
                            long minute = diff / 60L;
                            time = String.format(Locale.getDefault(), "%02d:%02d/", minute, second);
                        }
                    } catch (Exception ignored) {
                    }
                    LiveCommonData.setLiveDuration(time);
                    // Reposts whether or not a time was produced, so the clock keeps ticking until
                    // MSG_UPDATE_LIVE_TIME is removed by onDataChanged, onDetachedFromWindow or
                    // releaseMessageHandler.
                    sendEmptyMessageDelayed(MSG_UPDATE_LIVE_TIME, 1000L);
                }
                break;
                case MSG_REFRESH_AUDIENCE: {
                    // 请求房间内贡献榜单
                    long roomId = LiveCommonData.getStarId();
                    // The cast unboxes a Long, so obj must be a Long, such as the autoboxed starID
                    // sent by enterRoom; later rounds fall back to the roomId read from
                    // LiveCommonData.getStarId() above.
                    if (msg != null && msg.obj != null) {
                        // obj, when present, replaces the room id for the spender request only.
                        // Messages re-posted below carry no obj, so later rounds use
                        // LiveCommonData.getRoomId().
                        roomId = (long) msg.obj;
                    }
                    // The ranking uses roomId, while the audience request below always uses the
                    // current star id, so the two can only differ on a message that carries obj.
                    requestTopSpenders(roomId);
                    // 获取观众人数
                    requestAudienceInfo(LiveCommonData.getStarId(),SOURCE_ROOM_ENTER);
                    // 2分钟刷新一次观众信息和房间内累计礼物
                    messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUDIENCE, AUDIENCE_REFRESH_INTERVAL_MS);
                }
                break;
            }
        }

    };


    /**
     * The only constructor takes an AttributeSet, as layout inflation does; initViews runs here,
     * so every child field is set before any observer, command or message can reach the view.
     */
    public AudioRoomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }


    /**
     * 请求观众信息，更新观众人数
     */
    private void requestAudienceInfo(final long roomId,int source) {
        // Fetches the first AUDIENCE_PAGE_SIZE viewers of roomId, but only the real count from the
        // response is used; the shown number is whatever LiveCommonData.getAudienceCount returns
        // after that count is stored. Failures are ignored, so the previous count and
        // lastAudienceUpdateTime stay.
        LogUtils.debug("titleView", "requestAudienceInfo,roomId=" + roomId);
        LiveAPI.getRoomViewers(roomId, 0, AUDIENCE_PAGE_SIZE).execute(new RequestCallback<AudienceListResult>() {
            @Override
            public void onRequestFailure(AudienceListResult result) {
            }

            @Override
            public void onRequestSuccess(AudienceListResult result) {
                //观众信息-观众人数
                if(result.getData().getUsers()!=null&&source==SOURCE_ROOM_ENTER){
                    // 解析观众人数并更新UI
                    LiveCommonData.setRealAudienceCount((int) result.getData().getRealCount());
                    // Read back from LiveCommonData instead of using getRealCount directly, so the
                    // displayed number follows what LiveCommonData reports.
                    audienceCount = LiveCommonData.getAudienceCount();
                    audienceCountText.setText(formatAudienceNumber(audienceCount));
                    audienceCountText.setVisibility(VISIBLE);
                    // The stored maximum only rises: it is replaced only when the new count is
                    // larger.
                    if(LiveCommonData.getMaxAudienceCount()<audienceCount){
                        LiveCommonData.setMaxAudienceCount(audienceCount);
                    }
                    // 记录最后更新时间
                    lastAudienceUpdateTime = System.currentTimeMillis();
                    // 更新房间信息头部
                    mNameLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    /**
     * 请求房间信息
     */
    private void requestRoomInfo(){
        // Loads the title and notice for the current star id; the only shown caller is the KTV
        // title event for the anchor. A failure leaves the previous title and notice in place.
        HudongRoomLiveAPI.getHudongRoomLiveInfo(LiveCommonData.getStarId()).execute(new RequestCallback<HudongRoomInfoResult>() {
            @Override
            public void onRequestFailure(HudongRoomInfoResult result) {

            }

            @Override
            public void onRequestSuccess(HudongRoomInfoResult result) {
                // A null notice becomes an empty string inside the formatted tips text.
                String text = getResources().getString(R.string.audio_room_publish_tips,result.getNotice()==null?"":result.getNotice());
                mPublicTips.setText(text);
                notice = result.getNotice();
                mRoomName.setText(result.getTitle());
            }
        });
    }


    /**
     * 获取房间内贡献榜 前三用户信息
     *
     * @param roomId 房间ID
     */
    private void requestTopSpenders(long roomId) {
        // Requests up to RANK_PAGE_SIZE spenders for roomId, keeps the first TOP_RANK_COUNT,
        // redraws the avatars and records the ids of the first three in LiveCommonData; a failure
        // changes nothing.
        LiveAPI.getRoomUserRank(ExpenseType.LIVE, roomId, RANK_PAGE_SIZE)
                .execute(new RequestCallback<RankSpendResult>() {
                    @Override
                    public void onRequestFailure(RankSpendResult result) {
                    }

                    @Override
                    public void onRequestSuccess(RankSpendResult result) {
                        // Both lists are replaced on every success; a response with no list leaves
                        // both null.
                        allSpenders = result.getDataList();
                        if (allSpenders != null && allSpenders.size() > TOP_RANK_COUNT) {
                            // Example: 50 entries give topSpenders holding entries 0 to 9; 6
                            // entries make topSpenders the very same list as allSpenders.
                            topSpenders = allSpenders.subList(0, TOP_RANK_COUNT);
                        } else {
                            topSpenders = allSpenders;
                        }
                        //更新头像
                        refreshTopAvatars();
                        //记录前三名用户ID
                        if (topSpenders != null && topSpenders.size() > 0) {
                            // Ids are written only for positions the list has, so with two
                            // spenders the third id is not set by this call.
                            LiveCommonData.setTop1SpenderId(topSpenders.get(0).getId());
                            if (topSpenders.size() > 1) {
                                LiveCommonData.setTop2SpenderId(topSpenders.get(1).getId());
                            }
                            if (topSpenders.size() > 2) {
                                LiveCommonData.setTop3SpenderId(topSpenders.get(2).getId());
                            }
                        }
                    }
                });
    }

    /**
     * Draws the spenders alone, one slot each for up to three. When called from the audience
     * callback in refreshTopAvatars, any slot hidden here is shown again right after with the
     * default icon.
     */
    private void updateTopThreeAvatars() {
        // 无任何打赏时隐藏头像
        if (topSpenders == null || topSpenders.isEmpty()) {
            firstRankLayout.setVisibility(View.GONE);
            secondRankLayout.setVisibility(View.GONE);
            thirdRankLayout.setVisibility(View.GONE);
            return;
        }
        if (topSpenders.size() == 1) {
            firstRankLayout.setVisibility(VISIBLE);
            secondRankLayout.setVisibility(GONE);
            thirdRankLayout.setVisibility(GONE);
            ImageUtils.loadUrlWithMaxSize(firstAvatarImage,
                    topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
        } else if (topSpenders.size() == 2) {
            firstRankLayout.setVisibility(VISIBLE);
            secondRankLayout.setVisibility(VISIBLE);
            thirdRankLayout.setVisibility(GONE);
            ImageUtils.loadUrlWithMaxSize(firstAvatarImage,
                    topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            ImageUtils.loadUrlWithMaxSize(secondAvatarImage, topSpenders.get(1).getPicUrl(), R.drawable.default_user_bg);
        } else if (topSpenders.size() >= 3) {
            firstRankLayout.setVisibility(VISIBLE);
            secondRankLayout.setVisibility(VISIBLE);
            thirdRankLayout.setVisibility(VISIBLE);
            ImageUtils.loadUrlWithMaxSize(firstAvatarImage,
                    topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            ImageUtils.loadUrlWithMaxSize(secondAvatarImage,
                    topSpenders.get(1).getPicUrl(), R.drawable.default_user_bg);
            ImageUtils.loadUrlWithMaxSize(thirdAvatarImage,
                    topSpenders.get(2).getPicUrl(), R.drawable.default_user_bg);
        }
    }

    /**
     * Fills the slots the ranking cannot, taking viewers in list order and skipping anyone already
     * shown as a spender. It expects a non-null topSpenders with fewer than three entries and a
     * non-empty user list, and does nothing for three or more spenders. Slots without a candidate
     * show live_title_default_user and stay visible.
     */
    private void fillAudienceAvatars(AudienceListResult result) {
        // No spenders: the first three viewers take the slots directly. Example: two viewers fill
        // slots one and two, and slot three shows the default image.
        if (topSpenders.size() == 0) {
            firstRankLayout.setVisibility(VISIBLE);
            ImageUtils.loadUrlWithMaxSize(firstAvatarImage, result.getData().getUsers().get(0).getPicUrl(), R.drawable.default_user_bg);
            if (result.getData().getUsers().size() > 1) {
                secondRankLayout.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(secondAvatarImage, result.getData().getUsers().get(1).getPicUrl(), R.drawable.default_user_bg);
            } else {
                secondRankLayout.setVisibility(VISIBLE);
                secondAvatarImage.setImageResource(R.drawable.live_title_default_user);
            }
            if (result.getData().getUsers().size() > 2) {
                thirdRankLayout.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(thirdAvatarImage, result.getData().getUsers().get(2).getPicUrl(), R.drawable.default_user_bg);
            } else {
                thirdRankLayout.setVisibility(VISIBLE);
                thirdAvatarImage.setImageResource(R.drawable.live_title_default_user);
            }
        } else if (topSpenders.size() == 1) {
            // 如果排行榜只有1人，观众标题栏显示top2和top3
            firstRankLayout.setVisibility(VISIBLE);
            // One spender: slot two takes the first viewer who is not that spender, slot three the
            // next one, checking only the entry just after for the spender id. Example: spender 7
            // with viewers 8, 7, 9 gives slot two viewer 8, then index 1 matches 7, so slot three
            // gets viewer 9.
            long TopSpendersID = topSpenders.get(0).getId();
            ImageUtils.loadUrlWithMaxSize(firstAvatarImage,
                    topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            int index = 0;
            if (result.getData().getUsers().get(0).getId() == TopSpendersID) {
                index = 1;
            }
            // Reached when the spender is the only viewer, so both remaining slots get the default
            // image.
            if (index >= result.getData().getUsers().size()) {
                // 观众人数不足，设置为默认的
                secondRankLayout.setVisibility(VISIBLE);
                secondAvatarImage.setImageResource(R.drawable.live_title_default_user);
                thirdRankLayout.setVisibility(VISIBLE);
                thirdAvatarImage.setImageResource(R.drawable.live_title_default_user);
            } else {
                secondRankLayout.setVisibility(VISIBLE);
                ImageUtils.loadUrlWithMaxSize(secondAvatarImage, result.getData().getUsers().get(index).getPicUrl(), R.drawable.default_user_bg);
                index += 1;
                if (index >= result.getData().getUsers().size()) {
                    thirdRankLayout.setVisibility(VISIBLE);
                    thirdAvatarImage.setImageResource(R.drawable.live_title_default_user);
                } else {
                    if (result.getData().getUsers().get(index).getId() == TopSpendersID) {
                        index += 1;
                    }
                    if (index >= result.getData().getUsers().size()) {
                        thirdRankLayout.setVisibility(VISIBLE);
                        thirdAvatarImage.setImageResource(R.drawable.live_title_default_user);
                    } else {
                        thirdRankLayout.setVisibility(VISIBLE);
                        ImageUtils.loadUrlWithMaxSize(thirdAvatarImage, result.getData().getUsers().get(index).getPicUrl(), R.drawable.default_user_bg);
                    }

                }
            }
        } else if (topSpenders.size() == 2) {
            // 如果排行榜只有2人，观众标题栏显示top3
            firstRankLayout.setVisibility(VISIBLE);
            secondRankLayout.setVisibility(VISIBLE);
            ImageUtils.loadUrlWithMaxSize(firstAvatarImage,
                    topSpenders.get(0).getPicUrl(), R.drawable.default_user_bg);
            ImageUtils.loadUrlWithMaxSize(secondAvatarImage,
                    topSpenders.get(1).getPicUrl(), R.drawable.default_user_bg);
            // Two spenders: slot three takes the first viewer matching neither spender id, or the
            // default image if every viewer is one of them.
            long TopSpendersId_1 = topSpenders.get(0).getId();
            long TopSpendersId_2 = topSpenders.get(1).getId();
            boolean isFindTopThird = false;
            for (Audience.User u : result.getData().getUsers()) {
                if (u.getId() != TopSpendersId_1 &&
                        u.getId() != TopSpendersId_2) {
                    thirdRankLayout.setVisibility(VISIBLE);
                    ImageUtils.loadUrlWithMaxSize(thirdAvatarImage, u.getPicUrl(), R.drawable.default_user_bg);
                    isFindTopThird = true;
                    break;
                }
            }
            if (!isFindTopThird) {
                thirdRankLayout.setVisibility(VISIBLE);
                thirdAvatarImage.setImageResource(R.drawable.live_title_default_user);
            }
        }
    }

    /**
     * 刷新房间内按累计礼物排序的排行榜实现
     */
    private void refreshTopAvatars() {
        // With fewer than three spenders, or no list, it fetches the current star id's viewers to
        // pad the slots; with three or more it just draws the spenders. On audience failure all
        // slots are hidden; on success every slot ends up visible, with the default icon in any
        // slot the fill left GONE.
        if (topSpenders == null || topSpenders.isEmpty() || topSpenders.size() < 3) {
            // 如果top3不足，需要从观众列表补充数据
            LiveAPI.getRoomViewers(LiveCommonData.getStarId(), 0, AUDIENCE_PAGE_SIZE)
                    .execute(new RequestCallback<AudienceListResult>() {
                        @Override
                        public void onRequestFailure(AudienceListResult result) {
                            firstRankLayout.setVisibility(GONE);
                            secondRankLayout.setVisibility(GONE);
                            thirdRankLayout.setVisibility(GONE);
                        }
                        @Override
                        public void onRequestSuccess(AudienceListResult result) {
                            // An empty or missing viewer list falls back to drawing spenders only,
                            // and the checks below then reveal whatever that left hidden.
                            if (result != null && result.getData().getUsers() != null
                                    && !result.getData().getUsers().isEmpty()) {
                                fillAudienceAvatars(result);
                            } else {
                                updateTopThreeAvatars();
                            }
                            // Example: one spender and no viewers, so updateTopThreeAvatars hides
                            // slots two and three, and these checks show them with the default
                            // icon.
                            if (firstRankLayout.getVisibility() == GONE) {
                                firstAvatarImage.setImageResource(R.drawable.live_title_default_user);
                                firstRankLayout.setVisibility(VISIBLE);
                            }
                            if (secondRankLayout.getVisibility() == GONE) {
                                secondAvatarImage.setImageResource(R.drawable.live_title_default_user);
                                secondRankLayout.setVisibility(VISIBLE);
                            }
                            if (thirdRankLayout.getVisibility() == GONE) {
                                thirdAvatarImage.setImageResource(R.drawable.live_title_default_user);
                                thirdRankLayout.setVisibility(VISIBLE);
                            }
                        }
                    });
        } else {
            // 如果top3数据足够，直接显示
            updateTopThreeAvatars();
        }
    }

    /**
     * Follows the room of LiveCommonData.getOwnerId with the user's token; each outcome shows a
     * toast, and success also hides the follow button.
     */
    private void followStar() {
        AudioRoomLiveAPI.followRoom(UserUtils.getTokenKey(), String.valueOf(LiveCommonData.getOwnerId())).
                execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        PromptUtils.showToast("关注失败");
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        PromptUtils.showToast("关注成功");
                        mFollowStar.setVisibility(GONE);
                    }
                });
    }

    // 超过9999时显示为万为单位的一位小数
    private SpannableStringBuilder formatAudienceNumber(long num) {
        // Every branch returns a plain SpannableStringBuilder with no spans set.
        LogUtils.debug("titleView", "number=" + num);
        // Anything above 99999 is capped at the fixed text "10+"; values up to 9999 go through
        // StringUtils.formatCount unchanged.
        if (num > 99999) {
            return new SpannableStringBuilder(10 + "+");
        }
        // Five-digit counts: divideStr drops the last three digits, and the text is all but the
        // last of those digits, a dot, then that digit, truncated rather than rounded and with no
        // unit. Example: 12345 gives divideStr 12 and the text 1.2; 99999 gives 9.9; 10000 gives
        // 1.0.
        if (num > 9999) {
            String number = num + "";
            String divideStr = number.substring(0, number.length() - 3);
            return new SpannableStringBuilder(number.subSequence(0, divideStr.length() - 1) + "." + number.subSequence(divideStr.length() - 1, divideStr.length()));
        }
        return new SpannableStringBuilder(StringUtils.formatCount(num));
    }

    /**
     * Inflates audio_room_live_title with this view as root, binds the ButterKnife fields and
     * click handlers, then looks up the rank slots and the audience count text by id.
     */
    private void initViews() {
        audienceCount = 0;
        XMLParseInstrumentation.inflate(getContext(), R.layout.audio_room_live_title, this);
        // Has to come after inflation, because ButterKnife looks the bound ids up among this
        // view's children.
        ButterKnife.bind(this);
        firstRankLayout = (RelativeLayout) findViewById(R.id.audience_top1);
        secondRankLayout = (RelativeLayout) findViewById(R.id.audience_top2);
        thirdRankLayout = (RelativeLayout) findViewById(R.id.audience_top3);
        firstAvatarImage = (ImageView) findViewById(R.id.audience_img1);
        secondAvatarImage = (ImageView) findViewById(R.id.audience_img2);
        thirdAvatarImage = (ImageView) findViewById(R.id.audience_img3);
        audienceCountText = (TextView) findViewById(R.id.A042b003);
    }

    /**
     * getTop is relative to the parent, so this is true only when the view sits flush with its
     * parent's top edge.
     */
    public boolean isAtTop() {
        return getTop() == 0;
    }

    /**
     * Reports each new star id only once, because a true result also stores the id; a second call
     * for the same room returns false.
     */
    private boolean hasRoomChanged() {
        if (lastRoomId != LiveCommonData.getStarId()) {
            lastRoomId = LiveCommonData.getStarId();
            return true;
        }
        return false;
    }

    /**
     * 当关注明星成功
     */
    public void handleFavStarAdded(Long roomId) {
        // Registered by method name under CommandID.ADD_FAV_STAR_SUCCESS in onAttachedToWindow, so
        // renaming it breaks that registration. It hides the follow button, sets the following
        // flag, sets live type 2 on the matching cached favourite room and dismisses the progress
        // dialog; roomId is unboxed, so it cannot be null.
        mFollowStar.setVisibility(View.GONE);
        LiveCommonData.setFollowingStar(true);
        FavStarListResult favStarResult = Cache.getFavStarList();
        if (favStarResult != null && favStarResult.getData() != null && favStarResult.getData().getStarInfoList() != null) {
            // The labelled break leaves the loop at the first cached entry whose room id matches;
            // any later entry with the same id is not touched.
            loop:
            for (FavStar.StarInfo starInfo : favStarResult.getData().getStarInfoList()) {
                if (roomId.longValue() == starInfo.getRoom().getId()) {
                    starInfo.getRoom().setLiveType(2);
                    break loop;
                }
            }
        }
        // Runs whether or not the cache held a match, including when there is no cached list.
        PromptUtils.dismissProgressDialog();
    }

    /**
     * 删除关注明星成功
     */
    public void handleFavStarRemoved(Long roomId) {
        // Registered by name under DEL_FAV_STAR_SUCCESS; it shows the follow button again and
        // clears the following flag without touching the favourites cache.
        mFollowStar.setVisibility(View.VISIBLE);
        LiveCommonData.setFollowingStar(false);
    }

    /**
     * A null token removes every pending message and callback, stopping both the clock and the
     * refresh loop; the observers stay registered until detach.
     */
    public void releaseMessageHandler() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Clears the bar before a scroll to another room: count back to 0, follow button shown, rank
     * slots hidden, host name and avatar blanked. Room title, notice and spender lists are kept
     * until the new room's data replaces them.
     */
    public void resetRoomState() {
        audienceCount = 0;
        mFollowStar.setVisibility(VISIBLE);
        firstRankLayout.setVisibility(GONE);
        secondRankLayout.setVisibility(GONE);
        thirdRankLayout.setVisibility(GONE);
        audienceCountText.setText(formatAudienceNumber(audienceCount));
        mLiveStarName.setText("");
        mStarHeadPic.setImageResource(R.drawable.default_user_bg);
    }
    /**
     * Paired with onDetachedFromWindow, which removes every observer and command registration
     * added here. Non-anchors get a follow-status check, enterRoom starts loading for the current
     * star id, and the anchor's follow button is made INVISIBLE last.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_LIVE_TITLE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_KTV_ROOM_LIVE_TITLE, this);
        if(!LiveCommonData.isAnchor()){
            checkFollowStatus(String.valueOf(LiveCommonData.getOwnerId()));
        }
        // Commands map to methods by name string, so the named methods must keep those exact
        // names.
        CommandMapBuilder
                .create(this)
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "handleFavStarAdded")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "handleFavStarRemoved")
                .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
                .register();

        enterRoom(LiveCommonData.getStarId());
        // No follow-status request goes out for the anchor, so on this path only resetRoomState or
        // handleFavStarRemoved make the button visible again.
        if(LiveCommonData.isAnchor()){
            mFollowStar.setVisibility(INVISIBLE);

        }

    }
    /**
     * Starts loading for starID: a REQUEST_STAR_INFO command, a direct audience request and an
     * immediate MSG_REFRESH_AUDIENCE that carries starID.
     */
    private void enterRoom(long starID) {
        // 请求明星信息
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO,
                starID, true, false));
        requestAudienceInfo(starID,SOURCE_ROOM_ENTER);
        // 移除并重新发送刷新消息
        messageHandler.removeMessages(MSG_REFRESH_AUDIENCE);
        // Removing first keeps a single two-minute chain per view; without it each room switch
        // would add another repeating loop. starID is autoboxed to Long here, which the handler's
        // (long) cast unboxes.
        messageHandler.sendMessage(
                Message.obtain(messageHandler, MSG_REFRESH_AUDIENCE, starID)
        );
    }


    /**
     * Asks whether the user follows the owner's room and shows or hides the follow button to
     * match; on failure the button keeps its current state.
     */
    private void checkFollowStatus(String userId) {
        AudioRoomLiveAPI.isFollowingRoom(UserUtils.getTokenKey(), String.valueOf(LiveCommonData.getOwnerId()))
                .execute(UserUtils.getTokenKey(), new RequestCallback<AudioRoomFollowStarResult>() {
                    @Override
                    public void onRequestFailure(AudioRoomFollowStarResult result) {
                    }

                    @Override
                    public void onRequestSuccess(AudioRoomFollowStarResult result) {
                        if (result.isIs_follow()) {
                            mFollowStar.setVisibility(GONE);
                        } else {
                            mFollowStar.setVisibility(VISIBLE);
                        }
                    }
                });
    }




    /**
     * One handler for all six bound ids, branching on the clicked view; the tracking blocks catch
     * any exception and only print it, so a tracking failure does not undo the dialog or screen
     * opened just before.
     */
    @OnClick({R.id.A087b001, R.id.A087b002, R.id.A087b003, R.id.A087b004, R.id.A087b005, R.id.public_tips_layout})
    public void onBtnClic(View view) {
        if (view == mStarHeadPic || view == mStarNickNameLayout) {
            // Every profile field is read from LiveCommonData at the moment of the click.
            StarRoomInfo info = new StarRoomInfo(LiveCommonData.isLive(), LiveCommonData.getStarId(), LiveCommonData.getOwnerId(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarCoverUrl(), LiveCommonData.getStarNickName(), 0, 0, "", LiveCommonData.getStarLevel(), LiveCommonData.getStarSignature(), LiveCommonData.getFollowersCount(), LiveCommonData.getVtype(), LiveCommonData.getRoomType().getValue(), null);
            UserInfoDialogNew dialog = new UserInfoDialogNew(getContext());
            dialog.showOperatePanel(info);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("client_type", "Android");
                jsonObject.put("type", SensorsConfig.LiveMobileRoomType.STAR_INFO.getValue());
                SensorsUtils.track2("new_live_mobile_room", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == mFollowStar) {
            // The follow request is sent only when UserUtils.isLoggedIn() returns true; otherwise the click
            // does nothing.
            if (UserUtils.isLoggedIn()) {
                followStar();
            }
        } else if (view == mAudienceListBtn) {
            Intent intent = new Intent(getContext(), LiveRankActivity.class);
            getContext().startActivity(intent);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("client_type", "Android");
                // The rank-screen click is tracked under live_mobile_room, while the host-profile
                // click above uses new_live_mobile_room.
                jsonObject.put("type", SensorsConfig.LiveMobileRoomType.ONLINE.getValue());
                SensorsUtils.track2("live_mobile_room", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == mClose) {
            // Casts the stored context to Activity, so a view built with another context type
            // throws here; when the sofa guide is due it is shown instead of broadcasting the
            // close event.
            if (LiveGuideHelper.shouldShowMobileGuide((Activity) context)) {
                new LiveGuideHelper((Activity) context).showMobileGuideIfNeeded(LiveGuideHelper.TYPE_SOFA_MOBILE_GUIDE);
            } else {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_ROOM);
            }
        }else if(view ==mPublicTipsLayout){
            // Shows the last stored notice, which is the initial empty string until a notice
            // arrives and may be null after one does.
            AudioRoomNoticeDlg dlg = new AudioRoomNoticeDlg(getContext());
            dlg.setNotice(notice);
            dlg.show();
        }
    }

    /**
     * Dispatches on key and casts value to the type each key carries, so a sender passing another
     * type causes a ClassCastException, while a null value is skipped by the null checks.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            onLiveStarInfoLoaded();
            // The audience request is gated by APIConfig.shouldRefreshAudience on the last successful update time;
            // lastAudienceUpdateTime of 0 means no update has happened yet.
            if (APIConfig.isRetryDue(LiveCommonData.getStarLevel(), lastAudienceUpdateTime)) {
                // 获取观众们
                requestAudienceInfo(LiveCommonData.getStarId(),SOURCE_ROOM_ENTER);
            }
            // Removing before sending restarts the one-second clock without stacking a second
            // chain, since each tick reposts itself.
            messageHandler.removeMessages(MSG_UPDATE_LIVE_TIME);
            messageHandler.sendEmptyMessage(MSG_UPDATE_LIVE_TIME);
            if (LiveCommonData.getStarId() != lastNotifiedRoomId) {
                lastNotifiedRoomId = LiveCommonData.getStarId();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID);
            }
        } else if(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)){
            // Scroll to another room: resetRoomState clears the old host before enterRoom loads
            // the new id, so stale data is not shown meanwhile.
            RoomListResult.Data starInfo = (RoomListResult.Data)value;
            if(starInfo!=null){
                resetRoomState();
                enterRoom(starInfo.getId());
            }
        }else if (IssueKey.MESSAGE_PARSE_GIFT_NOTIFY.equals(key)
                || IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key)) {
            // 获取房间累计金额
            requestTopSpenders(LiveCommonData.getStarId());

        }else if(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_LIVE_TITLE.equals(key)){
            // Audio room title: the pushed result sets the notice, the tips text, the room title,
            // the host name and a 40dp avatar.
            AudioRoomChatUserListResult result = (AudioRoomChatUserListResult)value;

            if(result!=null){

                String text = getResources().getString(R.string.audio_room_publish_tips,result.getNotice()==null?"":result.getNotice());
                mPublicTips.setText(text);
                notice = result.getNotice();
                mRoomName.setText(result.getLive_title());
                mLiveStarName.setText(result.getNick_name());
                ImageUtils.loadImage(mStarHeadPic, result.getPic_url(), DisplayUtils.dpToPx(40),
                        DisplayUtils.dpToPx(40), R.drawable.default_user_bg);

            }

        }else if(IssueKey.ISSUE_NOTIFY_KTV_ROOM_LIVE_TITLE.equals(key)){
            // KTV title: only the name and avatar come from the event itself.
            KtvRoomUserListResult result = (KtvRoomUserListResult)value;
            if(result!=null){
                mLiveStarName.setText(result.getNick_name());
                ImageUtils.loadImage(mStarHeadPic, result.getPic_url(), DisplayUtils.dpToPx(40),
                        DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
                // The room title and notice are requested only when LiveCommonData.isAnchor() is true;
                // otherwise only the name and head picture change.
                if(LiveCommonData.isAnchor()){
                    requestRoomInfo();
                }
            }

        }
    }

    /**
     * Undoes onAttachedToWindow: all three message types are removed and both registrations
     * dropped, so no observer event or command reaches the view after it leaves the window;
     * lastRoomId returns to 0.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lastRoomId = 0;
        messageHandler.removeMessages(MSG_CHECK_TOP_ACTIVITY);
        messageHandler.removeMessages(MSG_UPDATE_LIVE_TIME);
        messageHandler.removeMessages(MSG_REFRESH_AUDIENCE);
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }

    private void onLiveStarInfoLoaded() {
    }

    /**
     * Stores the listener read by the MSG_CHECK_TOP_ACTIVITY case; passing null turns that close
     * call off.
     */
    public void setLiveCloseListener(LiveGuideHelper.OnCloseLiveRequestedListener l) {
        closeLiveListener = l;
    }


}
