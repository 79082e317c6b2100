/*
 * A full-screen dialog about a gift for sending a message, drawn in one of two modes chosen at
 * construction: UnReceived invites the user to claim the gift, and IsReceived confirms it was
 * claimed. Each show reloads the gift picture and name from the cached send-message info, sets
 * pending state 2 in LiveRoomDialogUtils and reports a popup event. Dismissal clears that state.
 * In UnReceived mode the bottom button marks the gift as pending and either opens mobile binding
 * or notifies INPUT_METHOD_OPENED observers. Every handled click dismisses the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.SendMessageInfoResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SendMessageGiftDialog extends BaseDialog implements View.OnClickListener {

    public static final int UnReceived = 0;
    public static final int IsReceived = 1;

    private Activity mActivity;
    private ImageView mGiftImgView;
    private RoundTextView mBottomBt;
    private TextView mTitleTv;
    private TextView mHintTv;
    private TextView mGiftName;

    /**
     * Fixed after construction; it decides the texts in the constructor, the event on show and the
     * bottom button's behavior.
     */
    private int mShowState = UnReceived;

    /**
     * 0 ： 未领取
     * 1 ： 以领取
     */
    public SendMessageGiftDialog(Activity context, int showState) {
        // An Activity is required because onClick uses it to create VerifyMobileDialog.
        super(context, R.layout.send_message_gift_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity = context;
        mShowState = showState;

        findViewById(R.id.send_message_dialog_close).setOnClickListener(this);
        mGiftImgView = (ImageView) findViewById(R.id.send_message_gift_pic);
        mBottomBt = (RoundTextView) findViewById(R.id.Atc036b001);
        mBottomBt.setOnClickListener(this);

        mTitleTv = (TextView) findViewById(R.id.send_message_gift_title);
        mHintTv = (TextView) findViewById(R.id.send_message_gift_hint);
        mGiftName = (TextView) findViewById(R.id.send_message_gift_name);

        // Any showState other than UnReceived takes the received branch, which hides the hint and
        // gift name.
        if (showState == UnReceived) {
            mTitleTv.setText(mActivity.getResources().getString(R.string.send_message_gift_title));
            mHintTv.setVisibility(View.VISIBLE);
            mBottomBt.setText("立即领取");
            mGiftName.setVisibility(View.VISIBLE);
        }
        else {
            mTitleTv.setText(mActivity.getResources().getString(R.string.send_message_get_gift_title));
            mHintTv.setVisibility(View.GONE);
            mBottomBt.setText(mActivity.getResources().getString(R.string.i_see_txt));
            mGiftName.setVisibility(View.GONE);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LiveRoomDialogUtils.setPendingState(2, false);
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The gift is reloaded on every show, so changes to the cache between shows
                // appear.
                updateGift();
                LiveRoomDialogUtils.setPendingState(2, true);
                String eventName;
                if (mShowState == UnReceived) {
                    // The gift is recorded as sent only when the unreceived popup is shown; the
                    // received mode only reports its own event.
                    LiveRoomDialogUtils.recordMessageGiftSent();
                    eventName = "首次发言奖励弹窗";
                }else {
                    eventName = "获得首次发言奖励弹窗";
                }

                SensorsUtils.getCurrentInstance().reportSmallProgramPopupSimple(eventName);
            }
        });
    }

    /**
     * Keeps the layout's default image and name when there is no cached info, giftId is 0 or less,
     * or no gift matches the id. For example, giftId 12 with giftNum 3 shows the gift's name
     * followed by " x3".
     */
    private void updateGift() {
        SendMessageInfoResult result = Cache.getSendMessageGiftInfo();
        if (result != null && result.getGiftId() > 0) {
            GiftListResult.Gift gift = GiftUtils.findGiftById(result.getGiftId());
            if (gift != null) {
                ImageUtils.loadUrlWithMaxSize(mGiftImgView, gift.getPicUrl(), R.drawable.default_gift_icon);
                mGiftName.setText(gift.getName() + " " + "x" + result.getGiftNum());
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Atc036b001) {
            if (mShowState == UnReceived) {
                // The pending flag is set before either branch, so it is already true when the
                // binding dialog or the input observers run.
                LiveRoomDialogUtils.messageGiftPending = true;

                // Users without a bound mobile get the bind-mobile verification dialog; other
                // users get an INPUT_METHOD_OPENED notification.
                if (!UserUtils.isMobileBound()) {
                    VerifyMobileDialog verifyMobileDialog = new VerifyMobileDialog(mActivity);
                    verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
                    verifyMobileDialog.setBindHintText(mActivity.getResources().getString(R.string.bind_hint_send_message_gift));
                    verifyMobileDialog.show();
                }
                else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED);
                }
            }
        }
        // Both the close button and the bottom button reach this dismiss in either mode; in
        // IsReceived mode the bottom button does nothing else.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
