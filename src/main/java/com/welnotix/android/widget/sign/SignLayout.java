/*
 * Presents the daily sign-in calendar, an action button and two gift previews, all driven by a
 * SignInfoResult. loadSignInfo fetches that state. On success it stores the state, starts fetching
 * the official room id, and then updates the button, calendar, previews and title in that order.
 * The button either resets the sign record through resignDaily, which reloads afterwards, or
 * closes the host through CloseListener and enters a live room built from signRoomId or from a
 * random room. Callers set showFromType before a click so that the right channel value is
 * recorded.
 */
package com.welnotix.android.widget.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.SignInfoResult;
import com.welnotix.android.cloudapi.result.SignRoomIdResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.json.JSONObject;

public class SignLayout extends RelativeLayout implements View.OnClickListener {

    private RoundTextView signButton;
    private SignDailyView signDailyView;
    private CloseListener closeListener;

    /**
     * Guards the click handler; signInfo is only read once this flag is true.
     */
    boolean signLoaded = false;
    private SignInfoResult signInfo;
    /**
     * Stays null until getSignRoomId succeeds; while it is null or carries room id 0, a click
     * enters a random room instead.
     */
    private SignRoomIdResult signRoomId;
    private Context context;
    private View rootView;
    private ImageView giftPicLeft;
    private ImageView giftPicRight;
    private TextView giftNameLeft;
    private TextView giftNameRight;
    private TextView hintText;

    // 签到入口类型
    public static final int SIGN_SHOW_FROM = 1;             //签到弹窗
    public static final int USER_TASK_SHOW_FROM = 2;        //任务签到
    public static final int ACCOUNT_SHOW_FROM = 3;          //钱包签到
    /**
     * Defaults to 0, which matches none of the constants, so a click then leaves
     * SensorsConfig.videoChannelType unchanged.
     */
    private int showFromType;
    private TextView titleText;


    public SignLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Chooses the new-user title when the result flags double reward and the regular title
     * otherwise. It does nothing before any sign info has loaded.
     */
    private void updateTitle() {
        if (signInfo == null) {
            return;
        }
        if (signInfo.isDouble_reward()) {
            setSignTitleText(context.getResources().getString(R.string.sign_daily_newuser_title));

        } else {
            setSignTitleText(context.getResources().getString(R.string.sign_daily_sign_title));
        }

    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sign_daily, this);
        signButton = rootView.findViewById(R.id.sign_daily_bt);
        signButton.setOnClickListener(this);
        // The button stays disabled until updateButtonState runs after a successful load.
        signButton.setEnabled(false);
        signDailyView = rootView.findViewById(R.id.id_sign_view);
        // Index -1 is set before any data arrives; updateSignCalendar later replaces it with the
        // signed-day count minus one.
        signDailyView.setSignDaysIndex(-1);
        giftPicLeft = rootView.findViewById(R.id.sign_daily_gift_pic_l);
        giftPicRight = rootView.findViewById(R.id.sign_daily_gift_pic_r);
        giftNameLeft = rootView.findViewById(R.id.sign_daily_gift_name_l);
        giftNameRight = rootView.findViewById(R.id.sign_daily_gift_name_r);
        hintText = rootView.findViewById(R.id.sign_daily_hint);
        titleText = rootView.findViewById(R.id.sign_daily_title);
    }

    /**
     * Deletes the server-side sign record and then reloads, so that the button, calendar and hint
     * show the reset state. A failure only shows a toast.
     */
    private void resignDaily() {
        String token = UserUtils.getTokenKey();
        PublicAPI.deleteSignInfo(token).execute(token, new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                loadSignInfo();
            }

            @Override
            public void onRequestFailure(BaseResult failureResult) {
                PromptUtils.showToast("重新签到失败，请重试。");
            }
        });
    }

    private void updateSignCalendar() {
        // For example, 3 signed days gives signed index 2 and today index 3, the next slot in the
        // calendar.
        int index = signInfo.getQiandaoDays() - 1;
        signDailyView.setSignDaysIndex(index);
        signDailyView.setNeedReset(signInfo.isNeedReset());
        // 已经签到或者重置就不显示今天可签到
        if (!signInfo.isNeedReset() && !signInfo.isAlreadyQiandao()) {
            signDailyView.setTodaySignIndex(signInfo.getQiandaoDays());
        }
    }

    /**
     * There are three button states: already signed gives disabled with a pale background; needing
     * a reset gives enabled with the reset label; otherwise the button is enabled with the sign
     * label. The hint text depends only on the reset flag.
     */
    private void updateButtonState() {
        if (signInfo.isAlreadyQiandao()) {
            signButton.setText(context.getResources().getString(R.string.sign_daily_sign_get_gift_bt));
            signButton.setEnabled(false);
            signButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.color_FEC8CF));
        } else {
            signButton.setEnabled(true);
            signButton.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.color_FC455D));
            if (signInfo.isNeedReset()) {
                signButton.setText(context.getResources().getString(R.string.sign_daily_sign_reset_bt));
            } else {
                signButton.setText(context.getResources().getString(R.string.sign_daily_sign_bt));
            }
        }
        if (signInfo.isNeedReset()) {
            hintText.setText(context.getResources().getString(R.string.sign_daily_sign_reset_hint));
        } else {
            hintText.setText(context.getResources().getString(R.string.sign_daily_sign_hint));
        }
    }

    private void updateGiftPreview() {
        JSONObject gl;
        JSONObject gr;
        // Day 3 and day 7 preview the gifts at show indexes 3 and 4, and every other day uses
        // indexes 1 and 2. A missing entry leaves that slot's previous content in place.
        if (signInfo.getCurrentDays() == 3 || signInfo.getCurrentDays() == 7) {
            gl = SignUtils.findGiftJsonByShowIndex(3);
            gr = SignUtils.findGiftJsonByShowIndex(4);
        } else {
            gl = SignUtils.findGiftJsonByShowIndex(1);
            gr = SignUtils.findGiftJsonByShowIndex(2);
        }
        if (gl != null) {
            String pic = gl.optString("img");
            String name = gl.optString("name");
            ImageUtils.loadUrlWithMaxSize(giftPicLeft, pic, R.drawable.default_gift_icon);
            giftNameLeft.setText("" + name);
        }
        if (gr != null) {
            String pic = gr.optString("img");
            String name = gr.optString("name");
            ImageUtils.loadUrlWithMaxSize(giftPicRight, pic, R.drawable.default_gift_icon);
            giftNameRight.setText("" + name);
        }
    }

    /**
     * Stores the result on success and keeps the previous value on failure; onClick reads it
     * later.
     */
    public void getSignRoomId() {
        PublicAPI.getSignOfficialRooms().execute(new RequestCallback<SignRoomIdResult>() {
            @Override
            public void onRequestSuccess(SignRoomIdResult result) {
                signRoomId = result;
            }

            @Override
            public void onRequestFailure(SignRoomIdResult failureResult) {

            }
        });
    }

    public void loadSignInfo() {
        String token = UserUtils.getTokenKey();
        PublicAPI.getSignInfo(token).execute(token, new RequestCallback<SignInfoResult>() {

            @Override
            public void onRequestSuccess(SignInfoResult result) {
                // getSignRoomId runs asynchronously, so the room id may still be missing when the
                // view updates below have finished.
                signLoaded = true;
                signInfo = result;
                getSignRoomId();
                updateButtonState();
                updateSignCalendar();
                updateGiftPreview();
                updateTitle();
            }

            @Override
            public void onRequestFailure(SignInfoResult failureResult) {
                // Clears the flag so that button clicks do nothing until a later load succeeds.
                signLoaded = false;
                PromptUtils.showToast("获取签到信息失败，请重试。");
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.sign_daily_bt) {
            // Before a successful load, the click is only tracked and then returns.
            if (!signLoaded) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (signInfo.isNeedReset()) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc033b002");    // 重新签到
                resignDaily();
            } else if (!signInfo.isAlreadyQiandao()) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc033b003");        // 点击签到
                // 关闭弹窗
                if (closeListener != null) {
                    // The host is closed before the room id is checked, so it closes even when no
                    // room can be entered.
                    closeListener.onClose();
                }
                long roomId;
                long gmRoomId = 5555;
                boolean isGmRoom = false;
                // Falls back to a random room when the room request has not returned, has failed,
                // or returned room id 0.
                if (signRoomId == null || signRoomId.getRoom_id() == 0) {// 没服务器返回数据就随机进房间
                    roomId = SignUtils.getRandomLiveRoomId();
                } else {
                    roomId = signRoomId.getRoom_id();
                    isGmRoom = signRoomId.isGm_room();
                    gmRoomId = signRoomId.getGm_room_id();
                }
                // A non-positive room id enters no room at all.
                if (roomId > 0) {
                    try {
                        // Sets the channel value for ACCOUNT_SHOW_FROM, SIGN_SHOW_FROM or
                        // USER_TASK_SHOW_FROM only; any other value leaves the channel unchanged.
                        if(showFromType == ACCOUNT_SHOW_FROM){
                            SensorsConfig.videoChannelType=SensorsConfig.VideoChannelType.ACCOUNT_SIGN_ENTER.getValue();
                        }
                        else if (showFromType == SIGN_SHOW_FROM) {
                            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.SIGN_ENTER.getValue();
                        } else if (showFromType == USER_TASK_SHOW_FROM) {
                            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.USER_TASK_SIGN.getValue();
                        }

                        // In a GM room, gmRoomId is passed as the first room id together with
                        // packet type 5. Otherwise roomId is passed in both positions with packet
                        // type 0.
                        int packetType = isGmRoom ? 5 : 0;
                        StarRoomInfo star;
                        star = new StarRoomInfo(true, isGmRoom ? gmRoomId : roomId, roomId, null, "", null, 0, 0, "", 0, 0, 0, 0, packetType, null);
                        star.setShowSignGift(true);//显示签到礼物
                        // The double-gift icon follows the loaded sign info's double-reward flag.
                        star.setShowSignGiftDoubleIcon(signInfo.isDouble_reward());//双倍礼物
                        ShowUtils.enterRoom(context, star);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached by every click path except the not-loaded return, which does its own tracking
        // before returning.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    public void setOnCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public interface CloseListener {
        void onClose();
    }

    public void setShowFromType(int showFrom) {
        this.showFromType = showFrom;
    }

    public void setSignTitleText(String title){
        titleText.setText(title);
    }
}
