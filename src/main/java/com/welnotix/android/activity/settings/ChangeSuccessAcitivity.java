/*
 * Shows a confirmation screen after a password is set, a password is changed or the phone number
 * is changed, picking its texts from an int type passed in the launching Intent. onCreate reads
 * the type and phone-number extras, then initViewData fills the labels. The close button either
 * just finishes, or, for a password change, clears the local user, sends a LOGOUT command to the
 * user-system module and may open the login entry screen before finishing.
 */
package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.HashMap;

public class ChangeSuccessAcitivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values callers put under INTENT_TYPE_KEY. Any other value, including the default 0 when the
     * extra is missing, leaves the layout's own texts and the new_phone view as they are.
     */
    public static final int TYPE_SET_PASSWORD = 1;
    public static final int TYPE_CHANGE_PASSWORD = 2;
    public static final int TYPE_CHANGE_PHONE = 3;

    /**
     * Extra keys read in onCreate; the phone number is only displayed for TYPE_CHANGE_PHONE.
     */
    public static String INTENT_PHONENUMBER_KEY = "intent_phonenumber_key";
    public static String INTENT_TYPE_KEY = "intent_type_key";

    private TextView success_tv;
    private TextView detail_success_tv;
    private TextView new_phone;
    private Button close;

    private int mType;//类型
    private String mPhoneNumber;//当前手机号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_success);
        success_tv = (TextView) findViewById(R.id.success_tv);
        detail_success_tv = (TextView) findViewById(R.id.detail_success_tv);
        new_phone = (TextView) findViewById(R.id.new_phone);
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this);

        // Both extras must be read before initViewData, which depends on mType and mPhoneNumber.
        mPhoneNumber = getIntent().getStringExtra(INTENT_PHONENUMBER_KEY);
        mType = getIntent().getIntExtra(INTENT_TYPE_KEY, 0);

        initViewData();
    }

    private void initViewData() {
        // There is no default branch, so an unknown type keeps the layout's texts.
        switch (mType) {
            case TYPE_SET_PASSWORD://设置密码
                success_tv.setText("设置成功！");
                detail_success_tv.setText("密码设置成功，您也可以使用手机号+密码的方式进行登录");
                close.setText("确认");
                break;
            case TYPE_CHANGE_PASSWORD://修改密码
                success_tv.setText("修改成功！");
                detail_success_tv.setText("密码修改成功，您需要重新登录");
                close.setText("重新登录");
                break;
            case TYPE_CHANGE_PHONE://修改手机号
                success_tv.setText("变更成功！");
                detail_success_tv.setText("您账户现在关联的新手机号为");
                new_phone.setText(mPhoneNumber);
                // new_phone is made visible only in this branch; the other types keep the
                // visibility set by the layout.
                new_phone.setVisibility(View.VISIBLE);
                close.setText("确认");
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.close) {//关闭当前页面
            // Only a password change forces a re-login. Local user state is cleared first, then
            // the user-system module gets LOGOUT, then the login screen may open.
            if (mType == TYPE_CHANGE_PASSWORD) {//修改密码
                UserUtils.logout();
                CommandCenter.getInstance().executeInModule(new Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM);
                goToLoginActivity();
                finish();
            } else {
                finish();
            }
        }
        // Reports every click to the analytics helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void goToLoginActivity(){
        HashMap<String, String> properties = Cache.getProperties();
        // The login entry screen opens when the cached enter_without_login property is missing or
        // "0". For any other value, such as "1", the activity only finishes and no login screen is
        // started.
        if(properties.get("enter_without_login")==null||"0".equals(properties.get("enter_without_login"))){
            startActivity(new Intent(this, EntryLoginActivity.class));
        }
    }
}
