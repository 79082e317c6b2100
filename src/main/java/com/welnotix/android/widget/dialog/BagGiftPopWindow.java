/*
 * Shows a small, non-focusable guide popup above an anchor view; tapping it publishes a
 * SELECT_SEND_GIFT notification, with the first bag gift as its payload when there is one, and
 * then closes the popup. Through the PopManager.PopController methods, showControl positions the
 * popup from the root view's measured size, records the show time for the current user in
 * preferences, and schedules a dismissal 5 seconds later on a main-thread handler. Every
 * dismissal, whether from a click, the timer or outside code, runs the listener set in the
 * constructor. That listener clears the handler's pending callbacks and then calls the
 * DismissCallBack, if one is set.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.shape.SharpRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class BagGiftPopWindow extends BasePopupWindow implements PopManager.PopController {

    /**
     * Main-looper handler that owns only the 5-second auto-dismiss runnable, so clearing all its
     * callbacks on dismiss affects nothing else.
     */
    private Handler handler;

    /**
     * Optional; called after each dismissal, once the handler has been cleared.
     */
    private PopManager.DismissCallBack mDismissCallBack;

    @BindView(com.sobot.chat.R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvCall)
    RoundTextView tvCall;
    @BindView(R.id.itemLayout)
    SharpRelativeLayout itemLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.bad_gift_pop;
    }

    public BagGiftPopWindow(Context context) {
        super(context);
        // This is assigned only after the base constructor returns, so optionAfterInit, which that
        // constructor calls, must not use the handler.
        handler = new Handler(Looper.getMainLooper());

        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    // Cancels the pending auto-dismiss so a popup closed early cannot run the
                    // timed dismiss later. That later call would be harmless anyway, because the
                    // base dismiss ignores a popup that is not showing.
                    handler.removeCallbacksAndMessages(null);
                }
                if (mDismissCallBack != null) {
                    mDismissCallBack.onDismiss();
                }
            }
        });
    }

    public void setOnDismissCallBack(PopManager.DismissCallBack dismissCallBack) {
        mDismissCallBack = dismissCallBack;
    }

    /**
     * Both bound views lead to the same action; the id check only filters out any other view
     * routed here.
     */
    @OnClick({R.id.itemLayout, R.id.tvCall})
    @SensorsDataInstrumented
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.itemLayout || i == R.id.tvCall) {
            clickAction();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Only the first bag gift is sent. For a null or empty list, the notification goes out with no
     * payload.
     */
    public void clickAction() {
        List<BagGift> bagGiftList = GiftUtils.getBagGiftList();
        if (bagGiftList != null && bagGiftList.size() > 0) {
            BagGift bagGift = bagGiftList.get(0);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, bagGift);
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT);
        }

        // The guard keeps a programmatic call made while the popup is hidden from dismissing it
        // again.
        if (isShowing()) {
            dismissControl();
        }
    }

    @Override
    public void dismissControl() {
        dismiss();
    }

    @Override
    public boolean checkIsShow() {
        return isShowing();
    }

    /**
     * Uses mRootView's measured size, which the base constructor sets by measuring once with
     * unspecified specs. The parent must already be laid out so that its location and width are
     * real.
     */
    @Override
    public void showControl(View parent) {
        int[] location = new int[2];
        parent.getLocationInWindow(location);

        // x puts the anchor's centre 85% of the way across the popup. For example, anchor x=500,
        // anchor width 100, popup width 400 gives 500 - 340 + 50 = 210. y sits 40dp above the
        // bottom of the screen plus the keyboard height. For example, screen 2000, 40dp=120, popup
        // height 200 and no keyboard gives 1680.
        showAtLocation(parent, Gravity.NO_GRAVITY, (int) (location[0] - mRootView.getMeasuredWidth() * 0.85 + parent.getMeasuredWidth() / 2)
                , DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(40) - mRootView.getMeasuredHeight() - KeyboardHeightProvider.getKeyboardHeight(mContext));

        // The key includes the user id, so each account keeps its own last-shown time. commit
        // writes synchronously on the UI thread.
        Preferences.currentEditor().putLong("show_guide_bag_gift_time" + UserUtils.getUserId(), System.currentTimeMillis()).commit();

        // Starts the auto-dismiss timer. The base showAtLocation can return without showing, and
        // the timer is still posted in that case.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissControl();
            }
        }, 5000L);
    }

}
