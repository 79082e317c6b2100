/*
 * Shows a full-screen new-user red packet dialog in one of two states, chosen by the type passed
 * to showNewUserRedPacket. The CLOSE state shows the host of a random recommended room and a
 * button that opens that room. The OPEN state shows the same host, asks the server to open the
 * packet and fills the coupon and gift rows from the reply; the share button then flies two gift
 * icons to a screen point that another component publishes. The host room is kept in a static
 * field, so the OPEN state needs an earlier CLOSE show or showOpenInLive to have set it. The gift
 * target point arrives through the data-change observer: the constructor registers, opening
 * broadcasts a request for the point, and dismissal unregisters.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.result.DialogLevelConfig;
import com.welnotix.android.cloudapi.result.LiveRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.NewUserOpenRedPacketResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.DialogQueueManager;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.sign.SignUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:NewUserRedPacketDialog  </p>
 * <p>Description: 新用户红包弹窗</p>
 */
public class NewUserRedPacketDialog extends BaseDialog implements OnDataChangeObserver, DialogQueueManager.DialogController {
    /**
     * Type values for showNewUserRedPacket; the dismiss listener tests showType against the
     * literal 1, which equals CLOSE.
     */
    public static final int OPEN = 2;
    public static final int CLOSE = 1;
    private static final String TAG = "NewUserRedPacketDialog";
    /**
     * Static, so it is shared by every instance. It is written by a CLOSE show or by
     * showOpenInLive, and read by an OPEN show and by the open-packet click.
     */
    private static LiveRoomInfo liveRoomInfo;
    private Context mContext;
    /**
     * Stays CLOSE until a show method sets it, and is passed to the dismiss listener as it stands.
     */
    private int showType = CLOSE;
    private long roomId;
    @BindView(R.id.layoutClose)
    RelativeLayout layoutClose;
    @BindView(R.id.CloseTitle1)
    TextView CloseTitle1;
    @BindView(R.id.CloseRivHead)
    RoundImageView CloseRivHead;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.ivOpenPacket)
    ImageView ivOpenPacket;


    @BindView(R.id.layoutOpen)
    RelativeLayout layoutOpen;
    @BindView(R.id.OpenTitle1)
    TextView OpenTitle1;
    @BindView(R.id.OpenRivHead)
    RoundImageView OpenRivHead;
    @BindView(R.id.new_user_share_btn)
    RoundTextView newUserShareBtn;
    @BindView(R.id.ivGift1)
    ImageView mAnimationGiftL;
    @BindView(R.id.ivGift2)
    ImageView mAnimationGiftR;
    @BindView(R.id.ivGift3)
    ImageView mAnimationGiftM;
    @BindView(R.id.imv_money)
    ImageView imvMoney;
    @BindView(R.id.money_hint)
    TextView moneyHint;
    @BindView(R.id.money_layout)
    RelativeLayout moneyLayout;
    @BindView(R.id.imv_gift)
    ImageView imvGift;
    @BindView(R.id.gift_hint)
    TextView giftHint;
    @BindView(R.id.gift_layout)
    RelativeLayout giftLayout;
    @BindView(R.id.cash_m2_iv)
    ImageView cashM2Iv;
    @BindView(R.id.copoun_layout)
    RelativeLayout copounLayout;
    @BindView(R.id.coupun_hint)
    TextView coupunHint;
    @BindView(R.id.imv_coupoun)
    ImageView imvCoupoun;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;

    RedPacketDismissListener listener;
    /**
     * Screen point [x, y] where the flying gift icons land, stored as received from onDataChanged.
     * It stays null until a notification arrives, and startGiftAnimation replaces zero components
     * in place.
     */
    private int[] giftLocation;
    /**
     * Length in ms of the fly-to-target phase of both gift icons.
     */
    private long duration = 1000;

    public NewUserRedPacketDialog(Context context) {
        super(context, R.layout.redpacket_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Binds the annotated fields to the layout passed to super; every view call below depends
        // on this step.
        ButterKnife.bind(this);
        mContext = context;
        // The only registration, made once per instance; onDismiss removes it, so a reused
        // instance gets no later location updates.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION, this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // In the CLOSE state the dialog removes entry 6 from the MainActivity queue. In
                // any other state it clears the relogin flag instead.
                if (showType == 1) {
                    DialogQueueManager.getInstance().postRemove(MainActivity.class.getSimpleName(), 6);
                } else {
                    UserUtils.setNeedRelogin(false);
                }
                DataChangeNotification.getInstance().removeObserver(NewUserRedPacketDialog.this);
                if (listener != null) {
                    // Passes the state the dialog was in, so the receiver can tell which variant
                    // closed.
                    listener.onDismiss(showType, arg0);
                }
            }
        });
    }

    /**
     * Requests the packet contents with the user's token and fills the reward rows. The left
     * flying icon is set to the coupon drawable before the request, so it shows even if the
     * request fails.
     */
    private void bindGiftInfo() {
        mAnimationGiftL.setImageResource(R.drawable.new_user_coupon);
        GameAPI.openNewUserRedPacket(UserUtils.getTokenKey()).
                execute(UserUtils.getTokenKey(), new RequestCallback<NewUserOpenRedPacketResult>() {
                    @Override
                    public void onRequestFailure(NewUserOpenRedPacketResult result) {
                        // The failure path toasts only when the result code is not a success code,
                        // preferring the server's message over the fixed fallback text.
                        if (!AppUtils.isSuccessCode(result.getCode())) {
                            if (!TextUtils.isEmpty(result.getServerMsg())) {
                                PromptUtils.showToast(result.getServerMsg());
                            } else {
                                PromptUtils.showToast("拆红包失败!");
                            }
                        }
                    }

                    @Override
                    public void onRequestSuccess(NewUserOpenRedPacketResult result) {
                        // A null reply closes the dialog, because there are no rows to fill.
                        if (result == null) {
                            dismiss();
                            return;
                        }
                        // Refreshes the gift bag and tells the user-system module that new-user
                        // gift info is finished, both before any view is filled.
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
                        CommandCenter.getInstance()
                                .executeInModule(new Command(CommandID.REQUEST_NEW_USER_GIFT_INFO_FINISH, false), ModuleID.USER_SYSTEM);
                        String jsonString = result.toString();
                        LogUtils.error("jsonString", jsonString);
                        if (result.getCoupon() == null) {
                            copounLayout.setVisibility(View.GONE);
                        } else {
                            copounLayout.setVisibility(View.VISIBLE);
                            // For example, payCny 100 and couponCny 10 produce "满 100 元减 10 元".
                            coupunHint.setText("满 " + result.getCoupon().getPayCny() + " 元减 " + result.getCoupon().getCouponCny() + " 元");
                        }
                        // The money row is hidden on every success reply, whatever the reply
                        // holds.
                        moneyLayout.setVisibility(View.GONE);
                        if (result.getGift() == null) {
                            giftLayout.setVisibility(View.GONE);
                        } else {
                            giftLayout.setVisibility(View.VISIBLE);
                            GiftUtils.GiftBaseInfo baseInfo = GiftUtils.getGiftBaseInfo(result.getGift().getId());
                            if (baseInfo != null) {
                                ImageUtils.loadUrlAnimated(imvGift, baseInfo.getPicUrl3(),
                                        DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24), R.drawable.default_gift_icon);
                                ImageUtils.loadUrlWithMaxSize(mAnimationGiftR, baseInfo.getPicUrl3(),
                                        R.drawable.default_gift_icon);
                                // Name followed by quantity, for example a gift named X with qty 3
                                // gives "X3 个".
                                giftHint.setText(baseInfo.getGiftName() + result.getGift().getQty() + " 个");
                            } else {
                                giftLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }

    private void dismissNewUserRedPacket() {
        dismiss();
    }

    private void sendSensorData(String isOpen) {
        // Sends nothing when there is no signed-in user id (zero or negative).
        if (UserUtils.getUserId() <= 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            SensorsUtils.track2(isOpen, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showCloseLayout(boolean isShow) {
        layoutClose.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The close button is shown and hidden together with the CLOSE layout, so the OPEN layout
        // has no close button.
        ivClose.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showOpenLayout(boolean isShow) {
        layoutOpen.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shrinks the OPEN layout away, then moves the left and right gift icons in two phases: up and
     * outward, then to the target point. The dialog dismisses when the left icon's second phase
     * ends.
     */
    private void startGiftAnimation() {
        // Without a target point there is nothing to animate, so the dialog closes at once.
        if (giftLocation == null) {
            dismissNewUserRedPacket();
            return;
        }
        // A zero coordinate is taken as unknown and replaced with the screen edge. For example, x
        // = 0 on a 1080 px wide screen becomes 1080, so the icons end at the right edge.
        if (giftLocation[0] == 0) {
            giftLocation[0] = DisplayUtils.getScreenWidth();
        }
        if (giftLocation[1] == 0) {
            giftLocation[1] = DisplayUtils.getScreenHeight();
        }

        ScaleAnimation aniScaleSizeUp = AnimationUtils.createScaleAnimation(1f, 0.0f, 1f, 0.0f, 1000);
        // fillAfter keeps the layout at scale 0 after the 1000 ms shrink, so it stays invisible
        // until the dialog closes.
        aniScaleSizeUp.setFillAfter(true);
        layoutOpen.startAnimation(aniScaleSizeUp);

        int translateX = DisplayUtils.dpToPx(50);
        int translateY = DisplayUtils.dpToPx(130);
        int middleOffset = DisplayUtils.dpToPx(25);
        int giftOffset = DisplayUtils.dpToPx(18);
        // Target offsets below are measured from this centre. For example, on a 1080x1920 screen a
        // point at (900, 1800) gives dx = 900 - 540 + giftOffset and dy = 1800 - 960 = 840.
        int[] screenCenter = {DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2};

        mAnimationGiftL.setVisibility(View.VISIBLE);
        int[] startPositionL = {-middleOffset, 0};
        // The left icon starts 25 dp left of its place and rises to 75 dp left and 130 dp up; the
        // right icon mirrors this.
        int[] endPositionL = {startPositionL[0] - translateX, startPositionL[1] - translateY};

        // Second phase: the icon shrinks from 1.5x to 0.2x while it moves from the raised point to
        // the target, over duration ms.
        AnimationSet aniSetLeftClose = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1.5f, 0.2f,
                        1.5f, 0.2f, duration),
                AnimationUtils.createTranslateAnimation(endPositionL[0], giftLocation[0] - screenCenter[0] + giftOffset,
                        endPositionL[1], giftLocation[1] - screenCenter[1], duration,
                        true));
        aniSetLeftClose.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the left icon's final phase closes the dialog. This works because the right
                // icon's phases have the same lengths and delays, so both icons finish together.
                dismissNewUserRedPacket();
            }
        });
        // First phase: 1x to 1.5x scale over 500 ms, with a 700 ms move. fillAfter holds the
        // raised pose until the second phase starts.
        AnimationSet aniSetLeftOpen = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1f, 1.5f,
                        1f, 1.5f, 500),
                AnimationUtils.createTranslateAnimation(startPositionL[0], endPositionL[0],
                        startPositionL[1], endPositionL[1],
                        700, true)
        );
        aniSetLeftOpen.setFillAfter(true);
        aniSetLeftOpen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 300 ms pause leaves the icon resting at the raised point before it flies.
                mAnimationGiftL.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimationGiftL.startAnimation(aniSetLeftClose);
                    }
                    // 延迟
                }, 300);
            }
        });

        mAnimationGiftR.setVisibility(View.VISIBLE);
        int[] startPositionR = {middleOffset, 0};
        int[] endPositionR = {startPositionR[0] + translateX, startPositionR[1] - translateY};

        // Same target as the left icon, so both icons converge on one point; this set has no
        // listener.
        AnimationSet aniSetRightClose = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1.5f, 0.2f,
                        1.5f, 0.2f, duration),
                AnimationUtils.createTranslateAnimation(endPositionR[0], giftLocation[0] - screenCenter[0] + giftOffset,
                        endPositionR[1], giftLocation[1] - screenCenter[1], duration,
                        true));

        AnimationSet aniSetRightOpen = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1f, 1.5f,
                        1f, 1.5f, 500),
                AnimationUtils.createTranslateAnimation(startPositionR[0], endPositionR[0],
                        startPositionR[1], endPositionR[1],
                        700, true));
        aniSetRightOpen.setFillAfter(true);
        aniSetRightOpen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationGiftR.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimationGiftR.startAnimation(aniSetRightClose);
                    }
                    // 延迟
                }, 300);
            }
        });
        // Only the left and right icons take part; the middle icon is hidden for the whole
        // animation.
        mAnimationGiftM.setVisibility(View.GONE);
        mAnimationGiftL.startAnimation(aniSetLeftOpen);
        mAnimationGiftR.startAnimation(aniSetRightOpen);
    }

    @Override
    public void doShowAction(@NotNull DialogLevelConfig level) {
        // The queue entry's object must be an Integer holding OPEN or CLOSE. Any other type fails
        // the cast, and null fails on unboxing.
        showNewUserRedPacket((Integer) level.getObj());
    }

    @Override
    public boolean checkIsShowing() {
        return isShowing();
    }

    @Override
    public void doDismissAction() {
        dismissNewUserRedPacket();
    }

    @OnClick({R.id.ivClose, R.id.ivOpenPacket, R.id.new_user_share_btn})
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("$element_id", "Atc067b001");
                    jsonObject.put("$element_content", "button:x");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(view, jsonObject);
                // Tracks the click, then dismisses; the dismiss listener does the queue and
                // observer cleanup.
                dismissNewUserRedPacket();

                break;
            case R.id.ivOpenPacket:
                // Dismisses first, then opens the room from the static liveRoomInfo. This button
                // lives in the CLOSE layout, whose show path has set that field.
                dismissNewUserRedPacket();
                roomId = liveRoomInfo.getLiveRoomId();
                SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.NEW_USER_PEDPACKET.getValue();
                Intent intentLive = new Intent(mContext, BroadCastRoomActivity.class);
                LiveUtils.setCurrentRoomId(roomId);
                intentLive.putExtra("room_id", roomId);
                // A GM room is passed as room type 5, any other room as 0. The new_user flag marks
                // entry from this packet.
                intentLive.putExtra("room_type", liveRoomInfo.isGmRoom() ? 5 : 0);
                intentLive.putExtra("new_user", true);
                mContext.startActivity(intentLive);

                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("$element_id", "Atc067b002");
                    jsonObject1.put("$element_content", "button:拆红包");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(view, jsonObject1);
                break;
            case R.id.new_user_share_btn:
                // The share button lives in the OPEN layout; the dialog closes when this animation
                // ends, or at once if no target point is known.
                startGiftAnimation();
                break;
            default:
                break;
        }
        // Runs after every branch, including ids not listed.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION)) {
            // Keeps the caller's array itself. startGiftAnimation later writes screen-edge values
            // into it when a coordinate is zero.
            giftLocation = (int[]) value;
        }
    }

    public void setOnRedPacketDismissListener(RedPacketDismissListener listener) {
        this.listener = listener;
    }

    /**
     * 弹出框
     */
    public void showNewUserRedPacket(int type) {
        // showType is set before the early returns, so it changes even when nothing is shown.
        showType = type;
        if (type == CLOSE) {
            // A new random room is picked for every CLOSE show. If none is available the dialog is
            // not shown at all.
            liveRoomInfo = SignUtils.getRandomRecommendRoom();
            if (liveRoomInfo == null) {
                return;
            }
            showOpenLayout(false);
            showCloseLayout(true);
            CloseTitle1.setText(liveRoomInfo.getLiveUserNickname());
            ImageUtils.loadUrlWithMaxSize(CloseRivHead, liveRoomInfo.getLiveUserPic(), R.drawable.default_user_bg);
        } else {
            // OPEN reuses the room from the last CLOSE show or showOpenInLive, and shows nothing
            // if there was none.
            if (liveRoomInfo == null) {
                return;
            }
            showOpenLayout(true);
            showCloseLayout(false);
            OpenTitle1.setText(liveRoomInfo.getLiveUserNickname());
            ImageUtils.loadUrlWithMaxSize(OpenRivHead, liveRoomInfo.getLiveUserPic(), R.drawable.default_user_bg);
            bindGiftInfo();

            // Asks the holder of the gift view to publish its location; the answer reaches
            // onDataChanged under ISSUE_SET_GIFT_VIEW_LOCATION.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION);
        }

        // Both states reach here only with a room set; the page view "Atc067" is reported on this
        // path only.
        show();
        //神策
        SensorsUtils.getCurrentInstance().reportCustomView("Atc067");
    }

    /**
     * 在直播间弹出打开礼包
     */
    public void showOpenInLive(LiveRoomInfo liveRoomInfo) {
        // Same steps as the OPEN branch of showNewUserRedPacket, but the room comes from the
        // caller and replaces the shared static one. No page-view event is reported here.
        if (liveRoomInfo == null) {
            return;
        }
        showType = OPEN;
        NewUserRedPacketDialog.liveRoomInfo = liveRoomInfo;
        showOpenLayout(true);
        showCloseLayout(false);
        OpenTitle1.setText(NewUserRedPacketDialog.liveRoomInfo.getLiveUserNickname());
        ImageUtils.loadUrlWithMaxSize(OpenRivHead, NewUserRedPacketDialog.liveRoomInfo.getLiveUserPic(), R.drawable.default_user_bg);
        bindGiftInfo();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION);
        show();
    }

    /**
     * Callback for the dismiss listener, given the state (OPEN or CLOSE) the dialog was in when it
     * closed.
     */
    public interface RedPacketDismissListener {
        void onDismiss(int showType, DialogInterface dialog);
    }
}
