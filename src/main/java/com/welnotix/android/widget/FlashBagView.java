/*
 * Shows a countdown badge for a time-limited gift bag offered to users whose cached pay count is
 * exactly 1 and for whom UserUtils.isWithinSevenDays holds. On attach it registers with the shared
 * FlashCountDownManager and DataChangeNotification, resumes an active countdown, and may request
 * the pay count. A pay-count result tagged with this view's action starts the countdown, opens
 * FlashGiftBagDialog and writes per-user show info to Preferences, which canShowFlashBag reads
 * back to skip further requests that day. Visibility goes through VisibleViewQueue under key 103
 * rather than being set directly, and detaching undoes every registration and stops the manager.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.FlashCountDownManager;
import com.welnotix.android.helper.VisibleViewQueue;
import com.welnotix.android.sdk.lib.request.FlashBagShowInfo;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.widget.dialog.FlashGiftBagDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class FlashBagView extends RelativeLayout implements FlashCountDownManager.CountDownListener, OnDataChangeObserver {
    /**
     * Action tag sent with the pay-count request and checked in onDataChanged, so only results
     * carrying this action open the gift bag.
     */
    public static final String ACTION_FLASH_BAG = "flash_bag";
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    /**
     * Set by ButterKnife.bind and nulled on detach; countDownStatus treats null here as meaning
     * the bound views are gone.
     */
    Unbinder unbinder;
    private Context context;
    /**
     * Created lazily on the first click or matching pay-count result, then reused.
     */
    FlashGiftBagDialog giftBagDialog;

    public FlashBagView(Context context) {
        this(context, null);
    }

    public FlashBagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.flash_bag_view, this, true);
        // Binding here makes tvCountDown usable before attach; onAttachedToWindow binds again
        // because detaching clears the bindings.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void countDownStatus(long countDownStartTimeSecond, int status) {
        // Ticks can still arrive after detach, when unbind has set tvCountDown to null; returning
        // here avoids touching it.
        if (unbinder == null) {
            return;
        }
        // Status 1 queues the view as visible and status 2 removes it from the queue; any other
        // status only updates the text.
        if (status == 1) {
            setViewVisibility(View.VISIBLE);
        }else if (status == 2) {
            setViewVisibility(View.GONE);
        }
        // The seconds value from the manager is shown through DateUtils.formatDuration.
        tvCountDown.setText(DateUtils.formatDuration(countDownStartTimeSecond));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        unbinder = ButterKnife.bind(this);
        FlashCountDownManager.getInstance().addListener(this);
        // A missing cached result counts as 0, which takes the else branch and drops the view from
        // the queue.
        PayCountResult payCountResult = Cache.getUserPayCount();
        int count = payCountResult != null ? payCountResult.getCount() : 0;
        // Only an already active countdown is resumed here; a new one is started from
        // onDataChanged when a matching pay-count result arrives.
        if (count == 1 && UserUtils.isWithinSevenDays() && FlashCountDownManager.getInstance().hasActiveCountDown()) {
            FlashCountDownManager.getInstance().start();
        } else {
            setViewVisibility(View.GONE);
        }
        // All three registrations are undone by removeObserver in onDetachedFromWindow, so attach
        // and detach must stay paired.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this);
        // Sends the request only when canShowFlashBag allows it; onDataChanged handles
        // ISSUE_GET_USER_PAYCOUNT_SUCCESS results tagged with ACTION_FLASH_BAG.
        requestPayCount();
        // Each attach installs a new click listener, replacing the previous one.
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (giftBagDialog == null) {
                    giftBagDialog = new FlashGiftBagDialog(context);
                }
                giftBagDialog.showFlashBag();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onDataChanged(IssueKey issueKey, Object data) {
        if (issueKey.equals(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS)) {
            // The payload for this key must be a PayCountResult; anything else throws
            // ClassCastException here.
            PayCountResult result = (PayCountResult) data;
            String action = result.getAction();
            int count = result.getCount();
            // Results with another action or an empty one are ignored, even when their count is 1.
            if (!StringUtils.isEmpty(action) && action.equals(ACTION_FLASH_BAG)) {
                if (count == 1) {
                    FlashCountDownManager.getInstance().start();
                    if (giftBagDialog == null) {
                        giftBagDialog = new FlashGiftBagDialog(context);
                    }
                    giftBagDialog.showFlashBag();

                    SensorsUtils.getCurrentInstance()
                            .reportSmallProgramPopup("Atc063", "二充限时礼包弹窗：开启神秘限时礼包");

                    // Storing the room id and the current time under a per-user key makes
                    // canShowFlashBag return false for the rest of today, so scrolling to another
                    // room does not request and show the bag again that day.
                    FlashBagShowInfo showInfo = new FlashBagShowInfo();
                    showInfo.setRoomId(LiveCommonData.getStarId());
                    showInfo.setEnterRoomTime(System.currentTimeMillis());
                    String value = JSONUtils.toJson(showInfo);
                    // commit writes synchronously, so the record is already in place for the next
                    // requestPayCount check.
                    Preferences.currentEditor().putString("flash_bag_show_info"+UserUtils.getUserId(), value).commit();
                }
            }
        } else if (issueKey.equals(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM)) {
            requestPayCount();
        } else if (issueKey.equals(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY)) {
            PayCountResult payCountResult = Cache.getUserPayCount();
            // After a payment, if the cached count has reached 2 or more and a countdown is
            // running, the manager is told to stamp the current time.
            if (payCountResult != null && payCountResult.getCount() >= 2) {
                if (FlashCountDownManager.getInstance().hasActiveCountDown()) {
                    FlashCountDownManager.getInstance().stampCurrentTime();
                }
            }
        }
    }

    private void requestPayCount() {
        if (canShowFlashBag()) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, ACTION_FLASH_BAG));
        }
    }

    /**
     * Returns true only when the stored show info parses, the cached pay count is exactly 1,
     * UserUtils.isWithinSevenDays holds, and the stored enter time is not today. Example: a bag
     * shown yesterday with the count still 1 gives true; one shown earlier today gives false.
     */
    public boolean canShowFlashBag() {
        // The key includes the user id, so each account on the device keeps its own record.
        String flashBagShowString = Preferences.getString("flash_bag_show_info"+UserUtils.getUserId(), "{}");
        FlashBagShowInfo showInfo = JSONUtils.fromJson(flashBagShowString, FlashBagShowInfo.class);
        // Stored JSON that does not parse blocks the request.
        if (showInfo == null) {
            return false;
        }
        long enterTime = showInfo.getEnterRoomTime();
        PayCountResult payCountResult = Cache.getUserPayCount();
        int count = payCountResult != null ? payCountResult.getCount() : 0;

        return (count == 1 && UserUtils.isWithinSevenDays() && !TimeUtils.isToday(enterTime));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A still-showing dialog is dismissed so it does not stay on screen after the view is
        // gone.
        if (giftBagDialog != null && giftBagDialog.isShowing()) {
            giftBagDialog.dismiss();
        }
        // Nulling unbinder prevents a second unbind, which would throw, and tells countDownStatus
        // to stop updating.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        DataChangeNotification.getInstance().removeObserver(this);
        FlashCountDownManager.getInstance().removeListener(this);
        // stop is called on the shared manager itself, not only on this view's listener
        // registration.
        FlashCountDownManager.getInstance().stop();
        Integer key = 103;
        // Leaving the window also drops this view from the queue under key 103.
        VisibleViewQueue.getInstance().removeView(key, this);
    }

    /**
     * Does not change this view's own visibility: VISIBLE adds it to VisibleViewQueue under key
     * 103 and every other value removes it.
     */
    public void setViewVisibility(int visibility) {
        Integer key = 103;
        if (visibility == View.VISIBLE) {
            VisibleViewQueue.getInstance().addView(key, this);
        } else {
            VisibleViewQueue.getInstance().removeView(key, this);
        }
    }
}
