/*
 * Shows a full-width dialog at the bottom of the screen that offers two ways to log in, built from
 * the fragment_fast_login layout. The constructor sets the window size and position first, then
 * finds the description text and attaches this class as the click listener of both button layouts.
 * onClick logs analytics, starts the chosen login flow and then always dismisses the dialog. The
 * setContentText overloads change only the description text above the buttons.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.Map;

public class LoginSelectorDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private TextView mMainTextView;

    public LoginSelectorDialog(Context context) {
        super(context, R.layout.fragment_fast_login);

        // Runs before any view lookup because it needs the window. The context must be an
        // Activity, or a ContextWrapper whose base context is an Activity, since the second branch
        // casts without a check.
        setDialogAttributes(context);
        mContext = context;

        mMainTextView = (TextView) findViewById(R.id.login_desc);
        mMainTextView.setTextColor(this.getContext().getResources().getColor(R.color.black_color));

        TextView qqText = ((TextView) findViewById(R.id.id_qq_login_button));
        qqText.setTextColor(mContext.getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        View qqLayout = findViewById(R.id.id_qq_login_button_layout);
        qqLayout.setOnClickListener(this);

        TextView loginText = ((TextView) findViewById(R.id.id_login_btn));
        loginText.setTextColor(mContext.getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        View loginLayout = findViewById(R.id.id_login_btn_layout);
        loginLayout.setOnClickListener(this);
    }

    private void setDialogAttributes(Context context) {
        WindowManager windowManager = null;
        if (context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
        } else {
            windowManager = ((Activity) ((ContextWrapper) context).getBaseContext()).getWindowManager();
        }

        Window window = this.getWindow();
        WindowManager.LayoutParams parms = window.getAttributes();

        // Width is set to the full display width in pixels, and gravity pins the window to the
        // bottom centre, so the dialog spans the screen from edge to edge.
        parms.width = windowManager.getDefaultDisplay().getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(parms);
        window.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_qq_login_button_layout: {
                Map<String, String> map = new HashMap<String, String>();
                map.put("用户登录状态","默认操作");
                map.put("用户来自",UmengConfig.UserSource.QQ.getValue());
                // Records the attempt under the login-status event, with a fixed operation value
                // and the QQ user source, before the login command is sent.
                MobclickAgent.onEvent(mContext,"用户登录注册状态",map);
                // The progress dialog is opened before the command runs, and nothing in this class
                // closes it.
                PromptUtils.showProgressDialog(mContext, mContext.getString(com.xiaoneng.xnchatui.R.string.doing_login));
                CommandCenter.getInstance().execute(
                        new Command(CommandID.QQ_LOGIN, mContext, MainActivity.PROMOTER_ID));
            }
            break;
            case R.id.id_login_btn_layout: {
                AppUtils.showLogin(mContext);
            }
            break;
        }
        // Reached from both branches after the chosen action has started; the analytics hook is
        // called last, after dismissal.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * All three overloads replace the text of the login_desc view found in the constructor; the
     * int form takes a string resource id.
     */
    public void setContentText(String content) {
        mMainTextView.setText(content);
    }

    public void setContentText(CharSequence content) {
        mMainTextView.setText(content);
    }

    public void setContentText(int resid) {
        mMainTextView.setText(resid);
    }
}
