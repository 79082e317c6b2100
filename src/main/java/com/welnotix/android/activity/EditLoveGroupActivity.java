/*
 * An activity screen for editing a group's name and description and submitting them. The name is
 * prefilled from the launching intent and the description from LoveGroupApi; these values also
 * serve as the baseline for change detection. On submit, both fields must be non-empty; unchanged
 * content just closes the screen, while changed content is sent with the user's token. A
 * successful reply stores the new values in LoveGroupApi and returns the name to the caller, and
 * failures are routed through AppUtils or toastTip.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * <p>文件描述：编辑群资料页<p>
 */
@EnableDragToClose()
public class EditLoveGroupActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText mLoveGroupName;
    private EditText mLoveGroupDesc;
    private RoundTextView mSumbitBtn;
    /**
     * Baselines for contentChanged. Because the name starts as an empty string, a missing name
     * extra makes any typed name count as a change.
     */
    private String oldName = "";
    private String OldDesc = "";
    /**
     * The same key is read from the incoming intent and written into the result intent.
     */
    public static final String LOVE_GROUP_NAME = "LOVE_GROUP_NAME";
    public static final int REQUEST_CODE_LOVE_GROUP_NAME = 101;
    /**
     * Server code for success. Any other code arriving in onRequestSuccess shows a generic error
     * toast and keeps the screen open.
     */
    private final int RESULT_CODE_SUCCESS = 1;

    /**
     * A null field text counts as a change. For example, with the baseline "A" and "B", and fields
     * still "A" and "B", this returns false and onClick just calls finish.
     */
    private boolean contentChanged() {
        return mLoveGroupName.getText() == null || mLoveGroupDesc.getText() == null || !oldName.equals(mLoveGroupName.getText().toString()) || !OldDesc.equals(mLoveGroupDesc.getText().toString());
    }

    /**
     * This screen registers no commands.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lovegroup);
        mLoveGroupName = (EditText) this.findViewById(R.id.et_love_group_name);
        mLoveGroupDesc = (EditText) this.findViewById(R.id.et_love_group_desc);
        mSumbitBtn = (RoundTextView) findViewById(R.id.btn_submit);
        mSumbitBtn.setOnClickListener(this);
        // Must run after the views are bound, because it writes into both fields.
        init();
    }

    private void init() {
        String loveGroupName = this.getIntent().getStringExtra(LOVE_GROUP_NAME);
        if (!TextUtils.isEmpty(loveGroupName)) {
            mLoveGroupName.setText(loveGroupName);
            oldName = loveGroupName;
        }
        // The description baseline always comes from LoveGroupApi, even when the field is left
        // unfilled because the value is empty.
        OldDesc = LoveGroupApi.getGroupDesc();
        if (!TextUtils.isEmpty(OldDesc)) {
            mLoveGroupDesc.setText(OldDesc);
        }

    }

    @Override @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // Each early return reports the click to tracking itself, since it skips the tracking
            // call at the end of onClick.
            if (TextUtils.isEmpty(mLoveGroupName.getText().toString())) {
                PromptUtils.showToast(R.string.love_group_name_empty);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (TextUtils.isEmpty(mLoveGroupDesc.getText().toString())) {
                PromptUtils.showToast(R.string.love_group_desc_empty);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (contentChanged()) {
                if (UserUtils.hasAccessToken()) {
                    //已登录时提交群资料
                    LoveGroupApi.openLoveGroup(UserUtils.getTokenKey(), mLoveGroupName.getText().toString(), mLoveGroupDesc.getText().toString())
                            .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult result) {
                            // handleErrorCode decides whether the code was already dealt with;
                            // only unhandled codes get a specific toast.
                            if (!AppUtils.handleErrorCode(result.getCode())) {
                                toastTip(result.getCode());
                            }
                        }
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            if (result.getCode() == RESULT_CODE_SUCCESS) {
                                PromptUtils.showToast(R.string.commit_success);
                                //成功后，处理后续事物
                                LoveGroupApi.setGroupInfo(mLoveGroupName.getText().toString(), mLoveGroupDesc.getText().toString());
                                LoveGroupApi.setGroupState(0);
                                Intent intent = new Intent();
                                intent.putExtra(LOVE_GROUP_NAME, mLoveGroupName.getText().toString());
                                // The caller receives the new name under LOVE_GROUP_NAME along
                                // with RESULT_OK.
                                EditLoveGroupActivity.this.setResult(RESULT_OK, intent);
                                EditLoveGroupActivity.this.finish();
                            } else {
                                PromptUtils.showToast("未知错误");
                            }
                        }
                    });

                }

            } else {
                //如果未改变任何东西，直接关闭
                finish();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Maps server error codes to toasts named for the cause: 33002 name too long, 33003
     * description too long, 33004 still verifying, 33006 name exists. Any other code falls back to
     * submit_fail.
     */
    private void toastTip(int errorCode) {
        switch (errorCode) {
            case 33002:
                PromptUtils.showToast(R.string.submit_fail_name_long);
                break;
            case 33003:
                PromptUtils.showToast(R.string.submit_fail_desc_long);

                break;
            case 33004:
                PromptUtils.showToast(R.string.submit_fail_is_verifying);

                break;
            case 33006:
                PromptUtils.showToast(R.string.submit_fail_name_exist);


                break;
            default:
                PromptUtils.showToast(R.string.submit_fail);
                break;
        }
    }
}
