/*
 * A full-width prompt anchored at the bottom that offers two ways to log in; tapping outside does
 * not dismiss it. The left button shows a progress dialog and runs the QQ_LOGIN command with the
 * context and MainActivity.PROMOTER_ID. The right button opens EntryLoginActivity. Both log a
 * Umeng event naming the user source and then dismiss, and the close button only dismisses. All
 * listeners are attached in the constructor through initView().
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.HashMap;

public class TagPromptDialog extends BaseDialog {
    /**
     * Used by the click handlers to show the progress dialog, log events and start the login
     * activity.
     */
    private Context context;

    public TagPromptDialog(Context context) {
        // BaseDialog receives the layout, size and gravity first, so initView can then find the
        // buttons of layout_tag_prompt_dialog.
        super(context, R.layout.layout_tag_prompt_dialog, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Only attaches click listeners; calling it again replaces them with equivalent ones.
     */
    public void initView() {
        //关闭按钮
        findViewById(R.id.id_close_dialog).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.id_left_btn).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Nothing in this handler hides the progress dialog it shows; it stays up after
                // this dialog dismisses.
                PromptUtils.showProgressDialog(context, context.getString(com.xiaoneng.xnchatui.R.string.doing_login));
                CommandCenter.getInstance().execute(new Command(CommandID.QQ_LOGIN, context, MainActivity.PROMOTER_ID));

                // Both buttons send the same event name and login-state value. Only the source
                // value tells the QQ path apart from the official login.
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("用户登录状态", "默认操作");
                eventMap.put("用户来自", UmengConfig.UserSource.QQ.getValue());
                MobclickAgent.onEvent(context, "用户登录注册状态", eventMap);

                dismiss();
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.id_right_btn).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("用户登录状态", "默认操作");
                eventMap.put("用户来自", UmengConfig.UserSource.OFFICIAL.getValue());
                MobclickAgent.onEvent(context, "用户登录注册状态", eventMap);

                // The event is logged before the login screen is requested, and the dialog closes
                // after the start call returns.
                context.startActivity(new Intent(context, EntryLoginActivity.class));
                dismiss();
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
