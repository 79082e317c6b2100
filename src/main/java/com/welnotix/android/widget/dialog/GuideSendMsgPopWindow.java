/*
 * Shows a small popup that invites the viewer to send a greeting in one tap. showUpToSendMsg
 * places it just above the soft keyboard, stores the show time per user, reports the show event
 * and schedules an automatic dismiss after second seconds. A click on the item area or the call
 * button reports an event, sends a randomly chosen configured greeting through
 * MessageSendUtils.sendBarrageMessage and closes the popup. Any dismiss clears the handler's
 * pending work and then calls the optional DismissCallBack, while showControl and dismissControl
 * let PopManager drive the same show and dismiss paths.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.data.GuideSendMessage;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.shape.SharpRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

public class GuideSendMsgPopWindow extends BasePopupWindow implements Handler.Callback, PopManager.PopController {

    @BindView(com.sobot.chat.R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvCall)
    RoundTextView tvCall;
    @BindView(R.id.itemLayout)
    SharpRelativeLayout itemLayout;

    private DismissCallBack mDismissCallBack;
    /**
     * Auto-dismiss delay in seconds, multiplied by 1000 for postDelayed, so 5 gives 5000 ms.
     */
    private int second = 5;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.guide_sendmsg_pop;
    }

    public interface DismissCallBack {
        void onDismiss();
    }

    public void setOnDismissCallBack(DismissCallBack mDismissCallBack){
        this.mDismissCallBack = mDismissCallBack;
    }

    public GuideSendMsgPopWindow(Context context) {
        super(context);
        // Removing all callbacks on dismiss cancels a pending auto-dismiss; without it, a timer
        // left from an earlier show could close a later one early.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if(mDismissCallBack != null){
                    mDismissCallBack.onDismiss();
                }
            }
        });
    }

    /**
     * Picks a greeting at random from the guide_sendMsg list in the public properties JSON, e.g.
     * with three entries the index is 0, 1 or 2. Any exception on the way, such as a missing
     * property or an empty list where nextInt(0) throws IllegalArgumentException, yields the fixed
     * fallback greeting instead.
     */
    private String getGuideMessagerStr() {
        String messageStr;
        try {
            JSONObject jsonObject = PropertiesUtils.getJsonProperty(ObjectCacheID.PROPERTIES_PUBLIC.name());
            String messageJson = jsonObject.optString("guide_sendMsg");
            GuideSendMessage guideSendMessage = JSONUtils.fromJson(messageJson, GuideSendMessage.class);
            List<String> list = guideSendMessage.getData();
            int index = new Random().nextInt(list.size());
            messageStr = list.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            messageStr = "你好，主播";
        }
        return messageStr;
    }

    @Override
    public boolean checkIsShow() {
        return isShowing();
    }

    /**
     * The isShowing guard lets the timer, a click and dismissControl each call this without
     * dismissing a window that is not showing.
     */
    @Override
    public void dismiss() {
        if(isShowing()){
            super.dismiss();
        }
    }

    @OnClick({R.id.itemLayout, R.id.tvCall})
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemLayout:
            case R.id.tvCall:
                sendQuickFlinkMsg();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The event is reported and the message sent before the popup closes, and the greeting is
     * chosen anew on each call.
     */
    public void sendQuickFlinkMsg() {
        SensorsUtils.getCurrentInstance().reportFloatLayerEvent("Afc003b001", "button:一键打招呼");
        MessageSendUtils.sendBarrageMessage(mContext, getGuideMessagerStr());
        if (isShowing()) {
            dismiss();
        }
    }


    @Override
    public void showControl(View view) {
        showUpToSendMsg(view);
    }

    @Override
    public void dismissControl() {
        dismiss();
    }

    /**
     * Nothing happens for a null anchor. The popup sits 30 dp from the left with its bottom 40 dp
     * above the keyboard top, since y is screen height minus 40 dp, the root view's measured
     * height and the keyboard height, e.g. 2000 − 120 − 150 − 800 = 930 px at density 3.
     */
    public void showUpToSendMsg(View view) {
        if(null != view) {
            showAtLocation(view, Gravity.NO_GRAVITY, DisplayUtils.dpToPx(30), DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(40) - mRootView.getMeasuredHeight() - KeyboardHeightProvider.getKeyboardHeight(mContext));
            // The show time is stored under a key suffixed with UserUtils.getUserId(), so there is one
            // value per suffix.
            Preferences.getEditor().putLong("show_guide_send_msg_time" + UserUtils.getUserId(), System.currentTimeMillis()).commit();
            SensorsUtils.getCurrentInstance().reportFloatLayerEvent("Afc003", "一键打招呼浮层显示");
            // A fresh auto-dismiss is posted after each show; an earlier dismiss removes it
            // through the dismiss listener.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, second * 1000);
        }
    }
}
