/*
 * Asks the user to confirm sending a gift to the current room owner, with a checkbox whose state
 * is kept per user in preferences. The constructor binds views through the generated binding,
 * preloads the gift with id 6 and makes the dialog non-cancelable, so only the two buttons close
 * it. showCheckRoseDialog replaces the gift, reloads the checkbox from preferences, shows the
 * dialog and sets pending state 7 in LiveRoomDialogUtils. Dismissal clears that state. Send caches
 * the gift, then asks GiftUtils to send one of it.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SGCheckRoseDialog extends BaseDialog {

    @BindView(R.id.textlayout)
    LinearLayout textlayout;
    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.ivGift)
    ImageView ivGift;
    @BindView(R.id.tvFormatRose)
    TextView tvFormatRose;
    /**
     * Holds the preference value read by the latest showCheckRoseDialog call.
     */
    boolean isShowTip = false;
    private Context context;
    private GiftListResult.Gift mSendGift;

    public SGCheckRoseDialog(Context context) {
        super(context, R.layout.dialog_check_rose, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bound fields are null until this runs, so every later line of the constructor
        // depends on it.
        ButterKnife.bind(this);

        this.context = context;

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBox.setChecked(isChecked);
                // The key is suffixed with the user id, so each account keeps its own choice.
                // commit writes synchronously on the calling thread.
                Preferences.currentEditor().putBoolean("show_smallgift_rose_alert" + UserUtils.getUserId(), isChecked).commit();
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc077b003");
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        // The constructor defaults to the gift with id 6, so the image and price are filled even
        // before showCheckRoseDialog supplies a gift.
        mSendGift = GiftUtils.findGiftById(6L);
        ImageUtils.loadUrlWithMaxSize(ivGift, mSendGift.getPicUrl(), R.drawable.icon_rose);
        tvFormatRose.setText(String.format(context.getResources().getString(R.string.rose_x_lemon), mSendGift.getCoinPrice()));
        // Back presses and outside taps do not close the dialog, so the buttons are the only
        // exits.
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs on every dismissal, whichever button caused it, and clears the flag
                // set in showCheckRoseDialog.
                LiveRoomDialogUtils.setPendingState(7, false);
            }
        });
    }

    @OnClick({R.id.tvSend, R.id.tvCancel})
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSend:
                Cache.saveTemporaryGift(mSendGift);
                // It sends mSendGift, quantity 1, to the owner id from LiveCommonData. dismiss
                // follows as soon as the call returns.
                GiftUtils.checkAndSendGift(context, LiveCommonData.getOwnerId(), mSendGift, 1, null, false);
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc077b001");
                dismiss();
                break;
            case R.id.tvCancel:
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc077b002");
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void showCheckRoseDialog(GiftListResult.Gift sendGift) {
        if (sendGift == null) {
            return;
        }
        // Showing a dialog for a missing or finishing activity can fail on its window token, so
        // both cases return without showing.
        Activity activity = ActivityManager.getActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Unset preferences read as false, so the box starts unchecked for a user who never
        // toggled it.
        isShowTip = Preferences.getBoolean("show_smallgift_rose_alert" + UserUtils.getUserId(), false);
        checkBox.setChecked(isShowTip);
        mSendGift = sendGift;

        ImageUtils.loadUrlWithMaxSize(ivGift, mSendGift.getPicUrl(), R.drawable.icon_rose);
        tvFormatRose.setText(String.format(context.getResources().getString(R.string.rose_x_lemon), mSendGift.getCoinPrice()));
        show();
        // The flag is set only after show(); the dismiss listener from the constructor clears it
        // again.
        LiveRoomDialogUtils.setPendingState(7, true);

        // The screen-view event is reported only when the gift being confirmed has id 6.
        if (sendGift.getId() == 6) {
            SensorsUtils.getCurrentInstance().reportScreenView("Atc077");
        }
    }
}
