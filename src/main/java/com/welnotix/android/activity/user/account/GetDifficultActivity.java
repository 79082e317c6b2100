/*
 * Shows the password-recovery entry screen, where a single row opens ForgetPasswordActivity. The
 * activity handles clicks itself, and each click, whether or not it hits that row, is then
 * reported to the Sensors analytics helper. Each time the screen resumes it hides the soft
 * keyboard.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 找回密码入口
 */
@EnableDragToClose()
public class GetDifficultActivity extends ActionBarActivity implements View.OnClickListener {

    private RelativeLayout find_password;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The check is by reference against the row found in onCreate, so only that exact view
        // starts the next screen.
        if (v == find_password) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        }
        // This runs after the branch, so clicks on any view routed here are tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_get_difficult);
        find_password = (RelativeLayout) findViewById(R.id.A005b001);

        find_password.setOnClickListener(this);

        setTitleBold();
        setTitleSize(18);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from ForgetPasswordActivity also dismisses a
        // keyboard left open.
        InputMethodUtils.hideSoftInputForActivity(this);
    }
}
