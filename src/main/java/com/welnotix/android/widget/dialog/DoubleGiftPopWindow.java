/*
 * A popup anchored above a view that offers the viewer a one-tap return gift, with an optional
 * ten-second countdown that closes it. When needCount is set before showing, showUpToGiftView
 * starts a java.util.Timer whose task decrements second off the main thread and posts
 * COUNTDOWN_TIME to a main-looper Handler, and handleMessage redraws the label and dismisses at
 * zero. A tap on the send button or the item layout runs sendAction, which logs an analytics
 * event, requests gift info for the current star and dismisses at once. If that request succeeds,
 * it injects a locally built private message from the room owner and notifies SEND_GIFT_COMPLETED.
 * The dismiss listener cancels the timer, clears the handler's queue and forwards to an optional
 * DismissCallBack.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.NewUserTipMessage;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zallevan.android.R;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DoubleGiftPopWindow extends BasePopupWindow implements Handler.Callback, PopManager.PopController {

    private DismissCallBack mDismissCallBack;

    @BindView(R.id.itemlayout)
    RelativeLayout itemlayout;
    @BindView(R.id.gift_pop_icon)
    ImageView ivGift;
    @BindView(R.id.tvCountDown)
    TextView tvCountDown;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.tvSend)
    RoundTextView tvSend;

    /**
     * Read only when a show starts, so changing it while the popup is visible does not start or
     * stop a running countdown.
     */
    private boolean needCount;
    /**
     * Seconds left, reset to 10 at each counted show and decremented on the timer thread, so the
     * label steps 10, 9, ... 0.
     */
    private int second = 10;
    /**
     * Message code matched in handleMessage; only its equality with msg.what matters.
     */
    private int COUNTDOWN_TIME = 1;


    /**
     * Bound to the main looper with this class as callback, so countdown ticks posted from the
     * timer thread are handled on the UI thread.
     */
    private Handler handler;


    public DoubleGiftPopWindow(Context context) {
        super(context);
        // Runs on every dismissal path (countdown end, tap, auto-dismiss, PopManager), so the
        // timer and every pending post, including the delayed auto-dismiss runnable, are dropped
        // before the external callback fires.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (timer != null) {
                    timer.cancel();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (mDismissCallBack != null) {
                    mDismissCallBack.onDismiss();
                }
            }
        });

        // Shows the full 10 seconds before the first tick arrives.
        tvCountDown.setText(String.format(context.getResources().getString(R.string.doubletip_format_second), second));
        handler = new Handler(Looper.getMainLooper(), this);
    }


    /**
     * Picks a random entry from the new_user_tip_message JSON in the public properties; a missing
     * key, parse failure, null data or an empty list (nextInt(0) throws IllegalArgumentException)
     * all fall through to the fixed thank-you text.
     */
    private String getChatMessagerStr() {
        try {
            String jsonStr = PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("new_user_tip_message");
            List<String> mDatas = JSONUtils.fromJson(jsonStr, NewUserTipMessage.class).getData();
            return mDatas.get(new Random().nextInt(mDatas.size()));
        } catch (Exception x) {
            x.printStackTrace();
        }
        return "谢谢你的礼物~";
    }

    /**
     * 发送私聊
     */
    private void sendPrivateMsg() {
        RoomStarResult result = LiveCommonData.getRoomStarResult();
        // Builds a message only when room star data exists and its user is the current live owner;
        // otherwise nothing is shown.
        if (result == null || result.getData().getUser().getId() != LiveCommonData.getOwnerId()) {
            return;
        }
        Message.ReceiveModel privateMsg = new Message.ReceiveModel();
        privateMsg.setLevel(LevelUtils.getLevelInfo(result.getData().getUser().getFinance()).getLevel());
        From from = new From();
        from.setNickName(result.getData().getUser().getNickName());
        from.setId(result.getData().getUser().getId());
        from.setVipType(result.getData().getUser().getVipType());
        from.setCuteNum(result.getData().getUser().getCuteNum());
        privateMsg.setFrom(from);
        To to = new To();
        // The recipient is shown with the localized "you" string; a logged-out viewer gets id 0
        // and no level or cute number.
        to.setNickName(mContext.getString(com.xiaoneng.xnchatui.R.string.you));
        if (UserUtils.isLoggedIn()) {
            to.setId(UserUtils.getUserInfoResult().getData().getId());
            to.setCuteNum(UserUtils.getUserInfoResult().getData().getCuteNum());
            to.setLevel(LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel());
        } else {
            to.setId(0L);
        }
        to.setPrivate(true);
        to.setPrivateSave(true);
        privateMsg.setTo(to);
        privateMsg.setContent(getChatMessagerStr());
        privateMsg.setRoomId(result.getData().getUser().getStar().getRoomId());
        try {
            // The message is serialized to JSON and fed through the parser used for incoming live
            // messages, so it appears as if the owner had sent it; parse errors are only logged.
            LiveMessageParseUtils.parseMessage(new JSONObject(JSONUtils.toJson(privateMsg)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_double_pop;
    }

    @BindView(R.id.ivGiftTask)
    SVGAImageView ivGiftTask;

    /**
     * Swaps the static icon for the SVGA view and decodes the bundled asset; with setLoops(0) the
     * animation is stopped only in dismiss, and a decode error leaves the view visible but empty.
     */
    public void showTaskImageHint() {
        ivGift.setVisibility(View.GONE);
        ivGiftTask.setVisibility(View.VISIBLE);
        SVGAParser.Companion.shareParser().decodeFromAssets("svga/user_Task.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        ivGiftTask.setImageDrawable(drawable);
                        ivGiftTask.setLoops(0);
                        ivGiftTask.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                }
        );
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (ivGiftTask != null) {
            ivGiftTask.stopAnimation();
            ivGiftTask.clearAnimation();
        }
    }

    public void setNeedCount(boolean needCount) {
        this.needCount = needCount;
    }

    /**
     * Returns early when already showing or without an anchor, so repeated calls cannot start a
     * second timer. The timer fires first after 1000 ms and then every 1000 ms, reaching zero on
     * the tenth tick. x puts 90% of the popup left of the anchor's centre, e.g. anchor x 900,
     * width 100, popup width 400 gives 900 - 360 + 50 = 590. y stacks the popup 40 dp plus the
     * keyboard height above the screen bottom.
     */
    public void showUpToGiftView(View v) {
        if (isShowing()) return;
        if (v == null) return;
        if (needCount) {
            second = 10;
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    --second;
                    handler.sendEmptyMessage(COUNTDOWN_TIME);
                }
            };
            timer.schedule(task, 1000, 1000);
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);

        showAtLocation(v,
                Gravity.NO_GRAVITY,
                (int) (location[0] - mRootView.getMeasuredWidth() * 0.9f + v.getMeasuredWidth() / 2),
                DisplayUtils.getScreenHeight() -
                        DisplayUtils.dpToPx(40) -
                        mRootView.getMeasuredHeight() -
                        KeyboardHeightProvider.getKeyboardHeight(mContext)
        );
        SensorsUtils.getCurrentInstance().reportFloatLayerEventStrict("Afc001", "领取新用户红包后回赠浮层显示");
    }

    /**
     * Only hides the label; if a countdown is running, handleMessage keeps rewriting its text and
     * still dismisses at zero.
     */
    public void hideCountDownTextView() {
        tvCountDown.setText("");
        tvCountDown.setVisibility(View.INVISIBLE);
    }

    public void hideSendBtnView() {
        tvSend.setVisibility(View.GONE);
    }

    /**
     * Dismisses immediately without waiting for the response; the success callback still sends the
     * private message and notification after the popup is gone, and a failure is silently ignored.
     */
    public void sendAction() {
        SensorsUtils.getCurrentInstance().reportFloatLayerEventStrict("Afc001b001", "button:浮层回赠");
        RequestUtils.fetchGiftInfo(LiveCommonData.getStarId(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                sendPrivateMsg();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED);
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
        dismiss();
    }

    /**
     * Both the button and the whole item area trigger the same send.
     */
    @OnClick({R.id.tvSend, R.id.itemlayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itemlayout:
            case R.id.tvSend:
                sendAction();
                break;
        }
    }

    /**
     * A fresh Timer and task are made for each counted show, because a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (msg.what == COUNTDOWN_TIME) {
            tvCountDown.setText(String.format(mContext.getResources().getString(R.string.doubletip_format_second), second));
            // Uses <= 0 because ticks already queued before the listener cancels the timer can
            // still arrive with second below zero.
            if (second <= 0) {
                dismiss();
            }
        }
        return false;
    }

    public void setOnDismissCallBack(DismissCallBack dismissCallBack) {
        mDismissCallBack = dismissCallBack;
    }

    /**
     * Schedules a dismissal 5000 ms later on the same handler, skipped if the activity found from
     * mContext is gone or finishing; afterwards it clears all handler messages, including any
     * queued countdown ticks.
     */
    public void setTaskDissmissListener() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 自动消失
                    if (ActivityManager.getActivity(mContext) != null &&
                            !ActivityManager.getActivity(mContext).isFinishing()) {
                        dismiss();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                }
            }, 5000);
        }
    }

    public interface DismissCallBack {
        void onDismiss();
    }

    /**
     * The PopController methods let PopManager show, hide and query this popup through the same
     * paths as direct callers.
     */
    @Override
    public void showControl(View anchor) {
        showUpToGiftView(anchor);
    }

    @Override
    public void dismissControl() {
        dismiss();
    }

    @Override
    public boolean checkIsShow() {
        return isShowing();
    }

    public void setHintText(String text) {
        tvHint.setText(text);
    }
}
