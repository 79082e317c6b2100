/*
 * Shows a floating command box in the live room. loadCommandBox fetches the box list and hides the
 * view when no box is still unclaimed; otherwise it passes the list to setData and positions the
 * view. setData picks the first unclaimed box as currentItem and shows the pending count. It then
 * either runs a per-second countdown from the box's cd value or plays a looping SVGA animation. A
 * click first opens a send-command dialog; after that the box id is kept in sentItemIds, so later
 * clicks claim at once through takeCommand, or show a wait toast while the countdown runs.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.CommandBoxListResult;
import com.welnotix.android.cloudapi.result.TakeCommandResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.VisibleViewQueue;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.dialog.SendChatForRDialog;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * @description: 口令宝箱自定义View
 */
public class CommandBoxView extends RelativeLayout implements View.OnClickListener {

    /**
     * Server result code for which takeCommand suppresses the error toast.
     */
    private final int codeAlreadyTaken = 3402;
    /**
     * Result codes 3400 and 3401 make a failed claim broadcast ISSUE_UPDATE_COMMAND_BOX as well as
     * any toast.
     */
    private final int codeUnavailableA = 3400;
    private final int codeUnavailableB = 3401;
    private final int stateIdle = 1;

    /**
     * Maps a box id to true once the user sent the command for it. It is created lazily in onClick
     * or setData and cleared on detach or by clearSentRecords, so a re-attached view asks for the
     * command again.
     */
    private HashMap<String, Boolean> sentItemIds;  // 记录已经发送口令的宝箱id
    private CommandBoxListResult.Items currentItem;  // 当前口令宝箱
    private ImageView bgImage; // 宝箱背景图
    private TextView numText; // 可领取的宝箱数量
    private TextView countdownText; // 倒计时文本
    private SVGAImageView svgaView;
    private SendChatForRDialog sendChatDialog; // 发送口令对话框
    /**
     * The handler shows this value and then decrements it, finishing on the tick that finds 0 or
     * less.
     */
    private int countdownSeconds; // 倒计时秒数
    /**
     * onClick reads this to choose between a wait toast and a direct claim; startCountdown sets it
     * true and resetCountdown sets it false.
     */
    private boolean inCountdown = true; // 是否在倒计时中
    /**
     * Created once by initHandler and reused; resetCountdown and onDetachedFromWindow drop all of
     * its pending messages.
     */
    private Handler countdownHandler;


    /**
     * Inflates the box layout into this RelativeLayout. The background image and the SVGA view
     * both send clicks to onClick, so the box is clickable in either display state.
     */
    public CommandBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.r_luckybox_view, this);
        bgImage = (ImageView) findViewById(R.id.r_lucybox_bg);
        numText = (TextView) findViewById(R.id.r_lucybox_num);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        svgaView = (SVGAImageView) findViewById(R.id.svga_view);

        findViewById(R.id.r_lucybox_bg).setOnClickListener(this);
        findViewById(R.id.svga_view).setOnClickListener(this);
    }

    // 初始化倒计时Handler
    private void initHandler() {
        if (countdownHandler == null) {
            // Each message with what 1 shows the current second and posts itself again one second
            // later. Example with countdownSeconds 3: it shows 3, 2 and 1 at one-second steps. The
            // fourth message, about three seconds after the start, finds 0, resets the countdown
            // and starts the animation.
            countdownHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        if (countdownSeconds <= 0) {
                            resetCountdown();
                            playGifAnimation(); // 倒计时结束，播放GIF
                        } else {
                            countdownText.setText(DateUtils.formatSeconds(countdownSeconds));
                            countdownSeconds--;
                            sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                }
            };
        }
    }

    // 埋点
    private void trackElementClick(String elementId, String elementName) {
        // Builds the analytics event properties, adding the user id only when it is positive. Any
        // exception is printed rather than thrown, so tracking does not interrupt the caller.
        try {
            JSONObject info = new JSONObject();
            info.put("client_type", "Android");
            if (UserUtils.getUserId() > 0) {
                info.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            info.put("element_id", elementId);
            info.put("element_name", elementName);
            SensorsUtils.getCurrentInstance();
            SensorsUtils.track2("pop_icon_broadcastroom", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放GIF动画
    private void playGifAnimation() {
        // Hides the countdown background first; the SVGA view becomes visible only after the asset
        // decodes, in onComplete.
        bgImage.setVisibility(GONE);
        SVGAParser svgaParser = SVGAParser.Companion.shareParser();
        svgaParser.decodeFromAssets("svga/commandBoxGif.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                svgaView.setVisibility(VISIBLE);
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                svgaView.setImageDrawable(drawable);
                // Zero loops makes the SVGA player repeat the animation continuously.
                svgaView.setLoops(0);
                svgaView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    // 重置倒计时
    private void resetCountdown() {
        // Hides the countdown text and background and cancels every queued tick, leaving the next
        // display state to the caller. setData calls this before it starts a new countdown or the
        // animation, so an old countdown cannot keep ticking.
        countdownText.setVisibility(GONE);
        inCountdown = false;
        bgImage.setVisibility(GONE);
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 领取口令
     *
     * @param isUseCommand true: 刚发送口令后领取; false: 已发送过口令后再次领取
     */
    private void takeCommand(boolean isUseCommand) {
        // Claims currentItem for the current star with the user token, so setData must have set
        // currentItem first. isUseCommand is passed through to the request unchanged.
        LiveAPI.takeCommandBox(UserUtils.getTokenKey(),
                LiveCommonData.getStarId(),
                currentItem.getId(),
                isUseCommand)
                .execute(UserUtils.getTokenKey(),
                        new RequestCallback<TakeCommandResult>() {
                            @Override
                            public void onRequestFailure(TakeCommandResult result) {
                                // A toast appears only when AppUtils.handleErrorCode did not take
                                // the code, the server sent a message, and the code is not 3402.
                                if (!AppUtils.handleErrorCode(result.getCode())
                                        && !TextUtils.isEmpty(result.getServerMsg())
                                        && result.getCode() != codeAlreadyTaken) {
                                    PromptUtils.showToast(result.getServerMsg());
                                }
                                // 通知刷新口令宝箱
                                if (result.getCode() == codeUnavailableA
                                        || result.getCode() == codeUnavailableB) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_COMMAND_BOX);
                                }
                            }

                            @Override
                            public void onRequestSuccess(TakeCommandResult takeCommandResult) {
                                // Shows a reward toast by type. GIFT uses the locally known gift
                                // name and quantity and skips the toast if the gift id is unknown;
                                // EXP shows the experience amount; other types show nothing. Every
                                // non-null result then broadcasts ISSUE_UPDATE_COMMAND_BOX and
                                // logs a claim event.
                                if (takeCommandResult != null) {
                                    // 礼物
                                    if ("GIFT".equals(takeCommandResult.getType())) {
                                        GiftUtils.GiftBaseInfo giftBaseInfo = GiftUtils.getGiftBaseInfo(takeCommandResult.getGift_id());
                                        if (giftBaseInfo != null) {
                                            PromptUtils.showToast(
                                                    String.format(
                                                            getContext().getString(R.string.take_commandbox_ret_gift),
                                                            giftBaseInfo.getGiftName(),
                                                            takeCommandResult.getQty()
                                                    )
                                            );
                                        }
                                    } else if ("EXP".equals(takeCommandResult.getType())) { // 经验值
                                        PromptUtils.showToast(
                                                String.format(
                                                        getContext().getString(R.string.take_commandbox_ret_exp),
                                                        takeCommandResult.getExp()
                                                )
                                        );
                                    }
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_COMMAND_BOX);
                                    trackElementClick("Atc057b001", "button:拆刷大礼口令宝箱");
                                }
                            }
                        });
    }

    /**
     * 加载口令宝箱列表
     *
     * @param activity 当前Activity
     * @param count    底部边距的额外偏移
     */
    public void loadCommandBox(final Activity activity, final int count) {
        // Fetches the box list for the current star; any request failure hides the view.
        LiveAPI
                .getCommandBoxList(UserUtils.getTokenKey(), LiveCommonData.getStarId())
                .execute(UserUtils.getTokenKey(),
                        new RequestCallback<CommandBoxListResult>() {
                            @Override
                            public void onRequestFailure(CommandBoxListResult result) {
                                setViewVisibility(GONE);
                            }

                            @Override
                            public void onRequestSuccess(CommandBoxListResult result) {
                                // Skips all view work once the activity is finishing; a null
                                // activity does not cause a skip.
                                if (activity != null && activity.isFinishing()) {
                                    return;
                                }
                                // A null result or an empty list hides the view.
                                if (result == null || result.getItems().isEmpty()) {
                                    setViewVisibility(GONE);
                                    return;
                                }
                                // 查询是否有可领取的口令宝箱，[got] == false 代表待领取
                                boolean hasOneToGet = false;
                                // At least one item with got false is needed; a list in which
                                // every box is claimed hides the view.
                                for (CommandBoxListResult.Items item : result.getItems()) {
                                    if (!item.getGot()) {
                                        hasOneToGet = true;
                                        break;
                                    }
                                }
                                if (!hasOneToGet) {
                                    setViewVisibility(GONE);
                                    return;
                                }

                                // setData picks the current box before the view is registered as
                                // visible.
                                setData(result.getItems());
                                setViewVisibility(VISIBLE);
                                // The cast requires the parent to be a RelativeLayout.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                                // The bottom margin is dpToPx(264) in mobile rooms or dpToPx(101)
                                // otherwise, plus count in pixels. For example, count 30 in a
                                // mobile room gives dpToPx(264) + 30. The right margin is always
                                // 12dp.
                                if (LiveCommonData.getRoomType() == RoomType.MOBILE) {
                                    layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(264) + count);
                                } else {
                                    layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(101) + count);
                                }
                                setLayoutParams(layoutParams);
                                trackElementClick("Atc057", "刷大礼口令宝箱显示");
                            }
                        });
    }

    // 清除已发送口令的记录
    public void clearSentRecords() {
        // After this, every box needs the command dialog again before it can be claimed.
        if (sentItemIds != null) {
            sentItemIds.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending ticks, forgets which boxes had their command sent, and unregisters this
        // view from VisibleViewQueue key 102.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (sentItemIds != null) {
            sentItemIds.clear();
        }
        VisibleViewQueue.getInstance().removeView(102, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both clickable views share one flow keyed on currentItem's id, so setData must have set
        // currentItem.
        if (v.getId() == R.id.r_lucybox_bg || v.getId() == R.id.svga_view) {
            if (sentItemIds == null) {
                sentItemIds = new HashMap<>();
            }
            // 已发送过口令：倒计时中提示等待，否则直接领取
            if (sentItemIds.get(currentItem.getId()) != null && sentItemIds.get(currentItem.getId())) {
                if (inCountdown) {
                    PromptUtils.showToast(R.string.take_commandbox_wait);
                } else {
                    takeCommand(false);
                }
            } else {
                // The dialog is built once and reused. Its listener reads currentItem when the
                // command is sent, so it claims whichever box is current at that moment.
                if (sendChatDialog == null) {
                    sendChatDialog = new SendChatForRDialog(
                            getContext(),
                            new SendChatForRDialog.SendChatListener() {
                                @Override
                                public void onSendChat() {
                                    takeCommand(true);
                                    // The id is recorded right after the claim request starts,
                                    // without waiting for its result.
                                    sentItemIds.put(currentItem.getId(), true);
                                }
                            }
                    );
                }
                // Prevents showing the same dialog twice on rapid clicks.
                if (!sendChatDialog.isShowing()) {
                    sendChatDialog.show();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 开始倒计时
    public void startCountdown() {
        // Does nothing when countdownSeconds is 0 or less, and inCountdown stays unchanged.
        // Otherwise it shows the first value at once and sends an immediate tick, which shows the
        // same value again before decrementing.
        if (countdownSeconds > 0) {
            inCountdown = true;
            initHandler();
            countdownText.setVisibility(VISIBLE);
            countdownText.setText(DateUtils.formatSeconds(countdownSeconds));
            countdownHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A null or empty list hides the view and leaves currentItem as it was.
     */
    public void setData(List<CommandBoxListResult.Items> list) {
        if (list == null || list.isEmpty()) {
            setViewVisibility(GONE);
            return;
        }
        currentItem = null;
        int count = 0;
        // 取第一个待领取的宝箱，并统计待领取数量
        for (CommandBoxListResult.Items item : list) {
            // Example: got values [true, false, false] pick the second item as currentItem and
            // count 2 pending boxes.
            if (!item.getGot()) {
                if (currentItem == null) {
                    currentItem = item;
                }
                count++;
            }
        }
        // When no box is unclaimed, the countdown is cleared and the view is hidden.
        if (currentItem == null) {
            resetCountdown();
            setViewVisibility(GONE);
            return;
        }
        if (sentItemIds == null) {
            sentItemIds = new HashMap<>();
        }
        resetCountdown();
        // The badge shows only when more than one box is pending and is capped: 1 hides it, 5
        // shows 5, 150 shows 99+.
        numText.setVisibility(count > 1 ? VISIBLE : GONE);
        numText.setText(count > 99 ? "99+" : "" + count);
        // A positive cd starts a countdown over the static counter image; otherwise the animation
        // plays right away.
        if (currentItem.getCd() > 0) {
            bgImage.setImageResource(R.drawable.r_counter_down);
            bgImage.setVisibility(VISIBLE);
            svgaView.setVisibility(GONE);
            countdownSeconds = currentItem.getCd();
            startCountdown();
        } else {
            playGifAnimation();
        }
    }

    /**
     * Does not change this view's own visibility. VISIBLE registers the view with VisibleViewQueue
     * under key 102, and any other value, GONE or INVISIBLE, removes it.
     */
    public void setViewVisibility(int visibility) {
        if (visibility == VISIBLE) {
            VisibleViewQueue.getInstance().addView(102, this);
        } else {
            VisibleViewQueue.getInstance().removeView(102, this);
        }
    }
}
