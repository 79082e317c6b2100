/*
 * Shows one red packet at a time in a live room, for three kinds of server result: gift, star and
 * year packets. Results arrive through receivePacket, which draws one at once or queues it while
 * another is active. Display then runs a one-second countdown on a Handler. switchToNextPacket
 * hides the view and, depending on the queue head, asks RequestUtils to reload star or gift data.
 * Grab outcomes and game-fight start and end come back through DataChangeNotification in
 * onDataChanged. remainingSeconds, remainingCount and hasActivePacket are static, so every
 * instance shares them. onFinishInflate must run before any packet is shown, because it creates
 * the timer objects.
 */
package com.welnotix.android.widget.live.game.redpacket;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GrabYearRedpacketResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.YearRedpacketResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsReportHelper;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RedPacketResult;
import com.welnotix.android.sdk.lib.request.RedPacketStarLiveListResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.request.StarPacketResult;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 抢红包控件
 */
public class RedPacketView extends LinearLayout implements OnDataChangeObserver,
        View.OnClickListener {
    /**
     * Packet kinds stored in packetType by showPacket; until then packetType is 0, so every
     * isXxxType check returns false.
     */
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_STAR = 2;
    public static final int TYPE_YEAR = 3;
    private final String TAG = "RedPacketView";
    /* 倒计时更新Timer时间间隔1秒 */
    private final int TIME_TICK = 1 * 1000;
    /* 按钮动画参数 */
    private final float ANIMATION_PIVOT_X = 0.5f;

    /**
     * Start scale of the grab button animation: it grows from 80% to full size. ANIMATION_PIVOT_X
     * is used as the pivot on both axes, which puts the pivot at the center.
     */
    private final float ANIMATION_START_STATE = 0.8f;
    /**
     * Duration of the button scale animation in milliseconds.
     */
    private final long ANIMATION_DURATION = 200L;
    /* 时间控件 */
    private TextView mTimeText;
    /* 昵称控件 */
    private TextView mNameText;
    /* 红包数控件 */
    private TextView mCountText;
    /* 返回的结果 */
    private TextView mResultText;
    /* 抢红包按钮 */
    private ImageView mGrabImage;
    /**
     * Decorative icons shown only while playResultAnimation runs; each is hidden again when its
     * own animation ends.
     */
    private ImageView mLeftFloatIcon;
    private ImageView mRightFloatIcon;
    /* 背景 */
    private ImageView mBackgroundImage;
    /* 倒计时 */
    private Runnable runnable;
    /**
     * Created in onFinishInflate; both the countdown tick and nextPacketRunnable are posted here,
     * so stopCountdown can cancel either.
     */
    private Handler handler;
    /* 剩余个数为0时，一秒后切换到下一个红包；stopCountdown 会取消它 */
    private final Runnable nextPacketRunnable = new Runnable() {
        @Override
        public void run() {
            switchToNextPacket();
        }
    };

    /* 剩余时间 单位是秒 */
    private static long remainingSeconds;
    /**
     * Static, like remainingSeconds; setCount, checkGiftRemaining and the show path write it, and
     * the tick runnable reads it to detect an emptied gift packet.
     */
    private static long remainingCount;
    /**
     * Set true at the end of showPacket and false in resetPacketState; it decides whether
     * receivePacket shows a result or queues it.
     */
    private static boolean hasActivePacket;

    /**
     * Used with timeFormat to render remainingSeconds as a duration, not a clock time.
     */
    private GregorianCalendar calendar = null;
    private SimpleDateFormat timeFormat = null;
    private RoundImageView mAvatarImage;
    private ImageView mCloseView;
    /**
     * Server timestamp of the current gift packet, passed back in the gift grab request; star
     * packets reset it to 0.
     */
    private long timeStamp;
    /**
     * Counts countdown ticks; on the fifth one it resets to 0 and the remaining gift count is
     * refreshed from the server.
     */
    private int refreshTickCount = 0;

    private int packetType;
    /**
     * Set only by star packets; grabStarRedPacket sends it, and onStarRemainInfo ignores messages
     * for any other id.
     */
    private String packetId;
    private TextView mYearHint1, mYearHint2;
    /**
     * While true, showPacket keeps the view GONE even though the packet is active and counting
     * down.
     */
    private boolean inGameFight = false;

    /**
     * Static, so it reports a packet active in any instance.
     */
    public static boolean isPacketShowing() {
        if (hasActivePacket) {
            return true;
        }
        return false;
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view; its children are bound later in onFinishInflate.
        inflate(context, R.layout.red_packet_view, this);
        // The queue is created here, so enqueuePacket's null check only guards against a cleared
        // reference.
        mPacketList = new ArrayList<>();
    }

    /**
     * 抢普通红包前检查登录和关注状态
     */
    private void getPacket() {
        // Gift packets need a logged-in user; in star or mobile rooms the user must also follow
        // the room owner, otherwise a follow hint is shown and no grab is sent.
        if (UserUtils.isLoggedIn()) {
            if (LiveCommonData.isStarRoom() || LiveCommonData.isMobileType()) {
                if (FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                    grab();
                } else {
                    RemoveFavoriteRoomDialog.hintFavoriteRoom(getContext());
                }
            } else {
                grab();
            }
        } else {
            LoginUtils.showLoginSelector(getContext(), DialogString.getChooseGrabRedPacketPrompt());
        }
    }

    /**
     * Used for star packets, skipping the login and follow checks that getPacket makes.
     */
    private void getPacketNow() {
        grab();
    }

    /*
     * 抢包显示视图
     */
    private void showPacket(BaseResult result) {
        // Each branch fills the shared static count and time plus the type-specific widgets, then
        // all types fall through to the common display and countdown restart below.
        if (result instanceof RedPacketGiftInfoResult) {
            // 恭喜发财，剩余时间就是服务器返回的时间
            setCurRedPacketType(TYPE_GIFT);
            RedPacketGiftInfoResult res = (RedPacketGiftInfoResult) result;
            // 取到剩余秒数
            remainingSeconds = res.getExpireTime();
            // 取到剩余红包个数
            remainingCount = res.getCount();

            timeStamp = res.getTimeStamp();
            // 昵称
            mNameText.setText(res.getData().getFromUser().getNickName());
            mNameText.setVisibility(View.VISIBLE);
            /* 隐藏整点红包相关控件 */
            mYearHint1.setVisibility(GONE);
            mYearHint2.setVisibility(View.GONE);
            mCloseView.setVisibility(View.GONE);
            mAvatarImage.setVisibility(View.VISIBLE);

            ImageUtils.loadUrlWithMaxSize(mAvatarImage, res.getData().getFromUser().getUserPic(), R.drawable.default_user_bg);
        } else if (result instanceof RedPacketStarLiveListResult) {
            // 星球红包，取到剩余时间和红包数量
            setCurRedPacketType(TYPE_STAR);
            RedPacketStarLiveListResult mRedPacketStarResult = (RedPacketStarLiveListResult) result;
            // Only the first item of the star list is shown; the other items are handled when
            // switchToNextPacket reloads the list.
            RedPacketStarLiveListResult.Items items = mRedPacketStarResult.getItems().get(0);
            remainingSeconds = items.getRemainingSecs();
            remainingCount = Integer.valueOf(items.getRemaining());
            // An expired or empty star item is never displayed or queued; the view moves straight
            // on to the next packet.
            if (remainingSeconds <= 0 || remainingCount <= 0) {
                switchToNextPacket();
                return;
            }

            timeStamp = 0;
            // 昵称
            mNameText.setText(items.getNickname());
            mNameText.setVisibility(View.VISIBLE);

            /* 隐藏整点红包相关控件 */
            mYearHint1.setVisibility(GONE);
            mYearHint2.setVisibility(View.GONE);
            mCloseView.setVisibility(View.GONE);
            mAvatarImage.setVisibility(View.VISIBLE);

            ImageUtils.loadUrlWithMaxSize(mAvatarImage, items.getAvatar(), R.drawable.default_user_bg);
            packetId = items.getPacketId();
            // Star results are queued even while shown, so switchToNextPacket can see the current
            // star packet at the queue head.
            enqueuePacket(result);
        } else if (result instanceof YearRedpacketResult) {
            setCurRedPacketType(TYPE_YEAR);
            mAvatarImage.setVisibility(View.INVISIBLE);
            mNameText.setVisibility(View.INVISIBLE);

            /* 显示整点红包相关控件 */
            mYearHint1.setVisibility(VISIBLE);
            mYearHint2.setVisibility(View.VISIBLE);
            mCloseView.setVisibility(View.VISIBLE);

            YearRedpacketResult res = (YearRedpacketResult) result;
            remainingCount = res.getSurplus_count();
            remainingSeconds = res.getSurplus_time();

            // A reporting failure is only printed, so the packet is still displayed below.
            try {
                // 整点红包弹窗上报
                new SensorsReportHelper()
                        .create()
                        .put("pop_id", "Atc056")
                        .put("pop_up_name", "\u6574\u70b9\u7ea2\u5305\u5f39\u7a97")
                        .track("small_program_pop_up");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        /* 更新布局 */
        updateBackground();

        // 更新到视图
        setRemainingCount((int) remainingCount);

        // During a game fight the packet stays active and counting but hidden;
        // ISSUE_GAME_FIGHT_END shows it again.
        if (inGameFight) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        // Stopping before starting keeps a single tick chain, even when a packet replaces one
        // still counting.
        stopCountdown();

        startCountdown();
        hasActivePacket = true;
    }

    /**
     * Hides the view and clears the active flag but keeps the queue, then picks the next source
     * from the queue head. A gift at the head is removed before gift info is reloaded. A star head
     * is kept and the star list reloaded. Any other head, such as a year packet, clears the queue.
     * An empty queue leaves the view hidden.
     */
    private void switchToNextPacket() {
        LogUtils.debug(TAG, "准备下一个 switching...");
        resetPacketState(false);
        if (mPacketList != null && !mPacketList.isEmpty()) {
            if (isStarType()) {
                // A star head with more than one item still has items left, so the star list is
                // fetched again and the queue is left unchanged.
                if (mPacketList.get(0) instanceof RedPacketStarLiveListResult
                        && ((RedPacketStarLiveListResult) mPacketList.get(0)).getItems().size() > 1) {
                    RequestUtils.loadStarRedPacketList(LiveCommonData.getStarId());
                    LogUtils.debug(TAG, "switching...cur is 星球红包,星球红包 还没结束");
                } else if (mPacketList.get(0) instanceof RedPacketGiftInfoResult) {
                    mPacketList.remove(0);
                    RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId());
                    LogUtils.debug(TAG, "switching...cur is 星球红包,星球红包 已结束，下一个是 恭喜发财");
                } else if (mPacketList.size() > 1 && mPacketList.get(1) instanceof RedPacketGiftInfoResult) {
                    mPacketList.clear();
                    RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId());
                    LogUtils.debug(TAG, "switching...cur is 星球红包,星球红包 已结束，但还有恭喜发财");
                } else {
                    clearPacketQueue();
                }
            } else {
                if (mPacketList.get(0) instanceof RedPacketStarLiveListResult) {
                    RequestUtils.loadStarRedPacketList(LiveCommonData.getStarId());
                } else if (mPacketList.get(0) instanceof RedPacketGiftInfoResult) {
                    mPacketList.remove(0);
                    RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId());
                } else {
                    clearPacketQueue();
                }
            }
        }
    }


    /*
     * 设置红包数
     */
    private void setCount(long count) {
        // Also updates the static remainingCount, which the countdown reads. The span starts at
        // index 3, the length of the prefix "还剩 ". For a count of 12 the text is "还剩 12 个红包", and
        // indices 3 to 5 color "12".
        remainingCount = count;
        String str = remainingCount + "";
        SpannableStringBuilder builder = new SpannableStringBuilder("还剩 " + str + " 个红包");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.color_ffffe128));
        builder.setSpan(foregroundColorSpan, 3, ("还剩 " + str).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCountText.setText(builder);
    }

    /*
     * 启动倒计时
     */
    private void startCountdown() {
        // Shows the start time at once; the first decrement happens one TIME_TICK later. For
        // example, 125 seconds becomes 125000 ms, formatted as "02:05".
        calendar.setTimeInMillis(remainingSeconds * 1000);
        String t = timeFormat.format(calendar.getTime());
        mTimeText.setText(t);
        setRemainingCount(remainingCount);
        handler.postDelayed(runnable, TIME_TICK);
    }

    /*
     * 终止并删除倒计时
     */
    private void stopCountdown() {
        // The runnable is null until onFinishInflate; the check also covers nextPacketRunnable,
        // which is only posted after inflation.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacks(nextPacketRunnable);
        }
    }

    /*
     * 等待抢的红包队列
     */
    private List<BaseResult> mPacketList;

    /*
     * 调试抢红包队列时使用（类型转换用）
     */
    private void logPacketQueue() {
        // Any entry that is not a gift result is logged as a star packet, including year results.
        for (int i = 0; i < mPacketList.size(); i++) {
            LogUtils.debug(TAG, " now mPacketList[" + i + "]="
                    + (mPacketList.get(i) instanceof RedPacketGiftInfoResult ? "恭喜发财" : "星球红包"));
        }
    }

    /*
     * 红包入队
     */
    private void enqueuePacket(BaseResult result) {

        // 初始化队列
        if (mPacketList == null) {
            // Gift and year results are appended in arrival order. A star result replaces the
            // first queued star result in place, keeping its position. Results of any other type
            // are ignored.
            mPacketList = new ArrayList<>();
        }
        // 恭喜发财和整点红包直接入队；星球红包替换队列中已有的星球红包，没有则入队
        if (result instanceof RedPacketGiftInfoResult || result instanceof YearRedpacketResult) {
            mPacketList.add(result);
            LogUtils.debug(TAG, "new 恭喜发财 packet is coming..now mPacketList.size="
                    + mPacketList.size());
        } else if (result instanceof RedPacketStarLiveListResult) {
            RedPacketStarLiveListResult res = (RedPacketStarLiveListResult) result;
            int findIndex = -1;
            for (int i = 0; i < mPacketList.size(); i++) {
                if (mPacketList.get(i) instanceof RedPacketStarLiveListResult) {
                    findIndex = i;
                    break;
                }
            }
            // Example: [gift, old star] receiving a new star becomes [gift, new star] rather than
            // growing.
            if (findIndex >= 0) {
                mPacketList.remove(findIndex);
                mPacketList.add(findIndex, res);
            } else {
                mPacketList.add(res);
            }

            LogUtils.debug(TAG, "new 星球红包 packet is coming..now findIndex is:" + findIndex
                    + ",mPacketList.size=" + mPacketList.size() + ",星球红包的size=" + res.getItems().size());
        }
        logPacketQueue();
    }

    private void setCurRedPacketType(int type) {
        this.packetType = type;
    }

    /**
     * Award type matching covers only the listed spellings, and an empty or unknown type yields an
     * empty string. For example, type "VIP" with award_num 3 gives "VIP会员 3 天".
     */
    private String yearAwardText(GrabYearRedpacketResult result) {
        String awardType = result.getAward_type();
        if (!TextUtils.isEmpty(awardType)) {
            switch (awardType) {
                case "vip":
                case "VIP":
                    return new StringBuilder().append("VIP会员 ").append(result.getAward_num()).append(" 天").toString();
                case "exp":
                case "EXP":
                    return new StringBuilder().append(result.getAward_num()).append(" 经验值").toString();
                case "bag":
                case "GIFT":
                    StringBuilder stringBuilder = new StringBuilder();
                    long awardId = result.getAward_id();
                    GiftUtils.GiftBaseInfo giftBaseInfo = GiftUtils.getGiftBaseInfo(awardId);
                    // The name falls back from the gift info name to the special gift name and
                    // then to "礼物". With gift info present, the number follows the name with no
                    // space between them.
                    if (giftBaseInfo != null) {
                        String giftName = giftBaseInfo.getGiftName();
                        if (TextUtils.isEmpty(giftName)) {
                            giftName = GiftUtils.getSpecialGiftName(awardId);
                            if (TextUtils.isEmpty(giftName)) {
                                giftName = "礼物";
                            }
                        }
                        return stringBuilder.append(giftName).append(result.getAward_num()).append(" 个").toString();
                    } else {
                        stringBuilder.append("礼物");
                        stringBuilder.append(" ");
                        stringBuilder.append(result.getAward_num());
                        stringBuilder.append(" 个");
                    }
                    return stringBuilder.toString();
            }
        }
        return "";
    }

    /**
     * Type matching is exact and upper-case only; unknown or empty types return an empty string.
     */
    private String starAwardText(StarPacketResult result) {
        String type = result.getType();
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "CASH":
                    return new StringBuilder().append(result.getRealValue()).append(" 元").toString();
                case "GIFT":
                    GiftUtils.GiftBaseInfo giftBaseInfo = GiftUtils.getGiftBaseInfo(result.getRealId());
                    // When no gift info is found, the generic "礼物" label is used, with a space
                    // before the count.
                    return giftBaseInfo != null ?
                            new StringBuilder()
                                    .append(giftBaseInfo.getGiftName())
                                    .append(result.getRealValue())
                                    .append(" 个").toString()
                            :
                            new StringBuilder()
                                    .append("礼物")
                                    .append(" ")
                                    .append(result.getRealValue())
                                    .append(" 个")
                                    .toString();
                case "EXP":
                    return new StringBuilder().append(result.getRealValue()).append(" 经验值").toString();
                case "VIP":
                    return new StringBuilder().append("VIP会员 ").append(result.getRealValue()).append(" 天").toString();
                case "SPALL":
                    return new StringBuilder().append(result.getRealValue()).append(" 碎片").toString();
            }
        }
        return "";
    }

    private void grab() {
        // Normal grabs send no verification data; grabWithVerify with a map is reached only
        // through the verification success callback in receivePacket.
        grabWithVerify(null);
    }

    private void grabWithVerify(Map<String, Object> verifyMap) {
        /* 按钮动画 */
        ScaleAnimation scaleAnimation = new ScaleAnimation(ANIMATION_START_STATE, 1.0f, ANIMATION_START_STATE, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, ANIMATION_PIVOT_X, ScaleAnimation.RELATIVE_TO_SELF, ANIMATION_PIVOT_X);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        scaleAnimation.setFillAfter(false);
        // The press animation plays for every packet type, but a request is sent only for gift and
        // star types below.
        mGrabImage.startAnimation(scaleAnimation);

        if (isGiftType()) {
            // Only the gift request carries the timestamp and verification map; the star request
            // identifies the packet by packetId alone.
            RequestUtils.grabRedPacket(LiveCommonData.getStarId(), timeStamp, verifyMap);
        } else if (isStarType()) {
            RequestUtils.grabStarRedPacket(LiveCommonData.getStarId(), packetId);
        }

    }

    public boolean isStarType() {
        return packetType == TYPE_STAR;
    }

    public void updateBackground() {
        // Gift and year packets share one background; star packets, and the unset type 0, use the
        // star background.
        if (isGiftType() || isYearType()) {
            mBackgroundImage.setImageResource(R.drawable.red_packet_bg);
        } else {
            mBackgroundImage.setImageResource(R.drawable.red_packet_live_star_bg);
        }
    }

    /**
     * An active packet makes new results wait in the queue. The verification listener is set up
     * again on every call.
     */
    public void receivePacket(BaseResult result) {
        if (!hasActivePacket) {
            showPacket(result);
        } else {
            enqueuePacket(result);
        }

        GeeVerifyUtils.getInstance().initVerify(getContext(), new GeeVerifyUtils.JVerifyListener() {
            @Override
            public void geeVerifySuccess(Map<String, Object> verifyMap) {
                // A success callback without data does nothing; otherwise the gift grab is
                // repeated with the verification result.
                if (CheckUtils.isNull(verifyMap)) {
                    return;
                }
                grabWithVerify(verifyMap);
            }

            @Override
            public void geeVerifyFail() {

            }

            @Override
            public void geeVerifyState(boolean isShowDialog) {

            }

            @Override
            public void userOldVerify() {

            }
        });
    }

    /**
     * Used by switchToNextPacket with false, keeping the queue, and by a failed gift check with
     * true, dropping all queued packets. Verification is released too, so receivePacket must set
     * it up again.
     */
    public void resetPacketState(boolean clearList) {
        refreshTickCount = 0;
        setVisibility(GONE);
        stopCountdown();
        GeeVerifyUtils.getInstance().release();
        hasActivePacket = false;
        if (clearList) {
            clearPacketQueue();
        }
    }

    /**
     * Called every fifth tick, but acts only for gift packets. A failed request resets everything
     * including the queue. A missing data object or a count of 0 moves to the next packet. Other
     * counts update remainingCount without redrawing the count text.
     */
    public void checkGiftRemaining(long starId) {
        if (isGiftType()) {
            GiftAPI.getRoomPacketInfo(starId).execute(new RequestCallback<RedPacketGiftInfoResult>() {
                @Override
                public void onRequestFailure(RedPacketGiftInfoResult redPacketGiftInfoResult) {
                    resetPacketState(true);
                }

                @Override
                public void onRequestSuccess(RedPacketGiftInfoResult res) {
                    // A null result is ignored, so the countdown keeps running.
                    if (res == null) {
                        return;
                    }
                    if (res.getData() == null) {
                        switchToNextPacket();
                        stopCountdown();
                        return;
                    }
                    remainingCount = res.getData().getCount();
                    if (remainingCount == 0) {
                        switchToNextPacket();
                        stopCountdown();
                    }
                }
            });
        }
    }

    public void setRemainingCount(long count) {
        setCount(count);
    }

    /**
     * Messages without a packet id match, or for another star packet, are dropped; with no
     * packetId set, every message is dropped.
     */
    public void onStarRemainInfo(Message.RedPacketStarGiftRemainInfo data) {
        if (data == null || TextUtils.isEmpty(packetId)
                || !packetId.equals(data.getData().getPacketId())) {
            return;
        }
        setCount(data.getData().getRemaining());
        if (remainingCount == 0) {
            stopCountdown();
            switchToNextPacket();
        }
    }

    /**
     * No id or type check is made here, so the count applies to whatever packet is current.
     */
    public void onYearRemainInfo(Message.RedPacketYearGiftRemainInfo data) {
        if (data == null) {
            return;
        }
        setCount(data.getSurplus_count());
        if (remainingCount == 0) {
            stopCountdown();
            switchToNextPacket();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers this view for grab results of all three packet types and for game-fight start
        // and end; onDetachedFromWindow removes all of them.
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET_STAR, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET_5YEAR, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this);

    }

    /**
     * The grab button picks its path by the current type, and with type 0 it does nothing. The
     * close button ends the current packet and moves on. The click is reported to analytics after
     * it is handled.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_launch_red_packet:// 抢红包
                if (isGiftType()) {
                    getPacket();
                } else if (isStarType()) {
                    getPacketNow();
                } else if (isYearType()) {
                    grab();
                }
                break;

            case R.id.iv_close_red_packet:// 关闭红包
                stopCountdown();
                switchToNextPacket();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDataChanged(IssueKey key, Object o) {
        // The payload is cast to the result class matching each key, so each key must carry that
        // class.
        if (IssueKey.ISSUE_GRAB_RED_PACKET.equals(key)) {
            RedPacketResult res = (RedPacketResult) o;
            int code = res.getCode();
            if (code == ResultCode.ERROR_CODE_30539.getCode()) {
                // For this code the gift grab has not counted yet; after verification, the
                // callback set in receivePacket sends the grab again with the verification map.
                GeeVerifyUtils.getInstance().verify(getContext());
            } else if (code == ResultCode.SUCCESS.getCode()) {
                mResultText.setText(res.getData().getAmount() + "柠檬");
                playResultAnimation();
            } else if (code == ResultCode.ERROR_RED_PACKET_GRAB_COMMPLETE.getCode()
                    || code == ResultCode.ERROR_RED_PACKET_SIGN_CODE.getCode()) {
                // 该红包已经被抢完 或者 签名错误
                switchToNextPacket();
            } else if (code == ResultCode.ERROR_RED_PACKET_USER_NOT_IN_ROOM.getCode()) {
                PromptUtils.showToast("用户不在直播间", 0);
            } else if (code == ResultCode.ERROR_RED_PACKET_GRAB_ERROR.getCode()) {
                PromptUtils.showToast("自己不能抢自己赠送的红包！");
            } else if (code == ResultCode.ERROR_CODE_STAR_CANNOT_GRAB_REDPACKET.getCode()) {
                PromptUtils.showToast("主播不能抢红包哦，把机会留给用户吧");
            } else {
                // The server message takes priority over the generic message; when both are empty
                // nothing is shown.
                String serverMsg = res.getServerMsg();
                if (!TextUtils.isEmpty(serverMsg)) {
                    PromptUtils.showToast(serverMsg);
                } else if (!TextUtils.isEmpty(res.getMessage())) {
                    PromptUtils.showToast(res.getMessage());
                }
            }
        } else if (IssueKey.ISSUE_GRAB_RED_PACKET_STAR.equals(key)) {
            StarPacketResult res = (StarPacketResult) o;
            if (res.getCode() == ResultCode.SUCCESS.getCode()) {
                mResultText.setText(starAwardText(res));
                playResultAnimation();
            } else if (res.getCode() == 2432) {
                setRemainingCount(0);
                stopCountdown();
                switchToNextPacket();
            }
        } else if (IssueKey.ISSUE_GRAB_RED_PACKET_5YEAR.equals(key)) {
            GrabYearRedpacketResult res = (GrabYearRedpacketResult) o;
            // On success the year packet ends only after the result animation finishes, in
            // playResultAnimation's end listener. Any failure ends it at once.
            if (res.getCode() == ResultCode.SUCCESS.getCode()) {
                mResultText.setText(yearAwardText(res));
                playResultAnimation();
            } else {
                if (!TextUtils.isEmpty(res.getServerMsg())) {
                    PromptUtils.showToast(res.getServerMsg());
                }
                stopCountdown();
                switchToNextPacket();
            }
        } else if (IssueKey.ISSUE_GAME_FIGHT_START.equals(key)) {
            // 游戏对战开始时隐藏此控件
            inGameFight = true;
            setVisibility(View.GONE);
        } else if (IssueKey.ISSUE_GAME_FIGHT_END.equals(key)) {
            // 游戏对战结束后，若有正在显示的红包则重新显示
            inGameFight = false;
            // The view is shown again only if a packet is still active; otherwise it stays hidden.
            if (isPacketShowing()) {
                setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels pending ticks so no posted runnable updates a detached view, then drops all
        // observer registrations.
        super.onDetachedFromWindow();
        // 终止倒计时
        stopCountdown();
        DataChangeNotification.getInstance().removeObserver(this);
        GeeVerifyUtils.getInstance().release();
    }

    @Override
    protected void onFinishInflate() {
        // Binds the child views and creates the timer objects that showPacket and startCountdown
        // need.
        super.onFinishInflate();
        mTimeText = (TextView) findViewById(R.id.tv_red_packet_time);
        mNameText = (TextView) findViewById(R.id.tv_red_packet_name);
        mCountText = (TextView) findViewById(R.id.tv_red_packet_count);
        mResultText = (TextView) findViewById(R.id.tv_red_packet_result);
        mGrabImage = (ImageView) findViewById(R.id.iv_launch_red_packet);
        mBackgroundImage = (ImageView) findViewById(R.id.iv_red_packet_bg);
        mLeftFloatIcon = (ImageView) findViewById(R.id.iv_live_gag15);
        mRightFloatIcon = (ImageView) findViewById(R.id.iv_live_gag16);
        mCloseView = (ImageView) findViewById(R.id.iv_close_red_packet);
        mAvatarImage = (RoundImageView) findViewById(R.id.iv_head_pic);
        mYearHint1 = (TextView) findViewById(R.id.mYearHint1);
        mYearHint2 = (TextView) findViewById(R.id.mYearHint2);
        findViewById(R.id.iv_launch_red_packet).setOnClickListener(this);
        findViewById(R.id.iv_close_red_packet).setOnClickListener(this);

        calendar = new GregorianCalendar();
        timeFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps the seconds count from being shifted by the local time zone. Only minutes and
        // seconds are shown, so 3725 seconds displays as "02:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick takes one second off, redraws the time, and either schedules the next
                // tick or, at 0, moves on. Example: with 3 seconds, the ticks show 00:02, 00:01,
                // then 00:00 and switch.
                --remainingSeconds;
                calendar.setTimeInMillis(remainingSeconds * 1000);
                String t = timeFormat.format(calendar.getTime());
                mTimeText.setText(t);
                if (remainingSeconds > 0) {
                    handler.postDelayed(this, TIME_TICK);
                    // For a gift packet with no count left, the countdown stops and a single
                    // switch is posted one second later instead of made at once.
                    if (remainingCount == 0 && isGiftType()) {
                        // The tick scheduled just above must be cancelled here; otherwise both the
                        // tick and the delayed switch would run.
                        stopCountdown();
                        handler.postDelayed(nextPacketRunnable, 1000);

                    } else if (++refreshTickCount == 5) {
                        // 每5秒向服务器查询一次剩余红包数
                        refreshTickCount = 0;
                        checkGiftRemaining(LiveCommonData.getStarId());
                    }
                } else {
                    switchToNextPacket();
                }

            }
        };
    }

    /**
     * Only empties the list; visibility and the countdown are untouched.
     */
    public void clearPacketQueue() {
        if (mPacketList != null) {
            mPacketList.clear();
        }
    }

    /**
     * Three animations run together, all 400 ms long: the result text slides in and fades from 0.4
     * to full opacity, while both icons float in from opposite sides. Each view is made visible
     * before it starts and hidden in its own end listener.
     */
    private void playResultAnimation() {
        /* 位移与透明组合动画 */
        Animation set = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createTranslateAnimation(0.0F, 0.0F, DisplayUtils.dpToPx(30), 0.0F, 400L, false),
                AnimationUtils.createAlphaAnimation(0.4f, 1.0f, 400L));
        mResultText.setVisibility(View.VISIBLE);
        /* 动画监听 */
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mResultText.setVisibility(View.GONE);
                // Year packets end once the reward text has been shown; gift and star packets keep
                // counting down after a successful grab.
                if (isYearType()) {
                    stopCountdown();
                    switchToNextPacket();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        /* 左边漂浮动画 */
        Animation leftFloatAnimation = AnimationUtils.createTranslateAnimation(
                DisplayUtils.dpToPx(60), 0, DisplayUtils
                        .dpToPx(30), 0.0f, 400L, false);
        mLeftFloatIcon.setVisibility(View.VISIBLE);
        leftFloatAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLeftFloatIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        /* 右边漂浮动画 */
        Animation rightFloatAnimation = AnimationUtils.createTranslateAnimation(
                -DisplayUtils.dpToPx(60), 0, DisplayUtils.dpToPx(20), 0.0f,
                400L, false);
        mRightFloatIcon.setVisibility(View.VISIBLE);
        rightFloatAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRightFloatIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The three animations start together, so the icons disappear at about the same time as
        // the text.
        mResultText.startAnimation(set);
        mLeftFloatIcon.startAnimation(leftFloatAnimation);
        mRightFloatIcon.startAnimation(rightFloatAnimation);
    }

    /**
     * True only after showPacket has shown a year result.
     */
    public boolean isYearType() {
        return packetType == TYPE_YEAR;
    }

    /**
     * True only after showPacket has shown a gift result; the tick runnable, the remaining-count
     * check and grab routing depend on it.
     */
    public boolean isGiftType() {
        return packetType == TYPE_GIFT;
    }
}
