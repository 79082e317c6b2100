/*
 * Lets a family member edit the family notice. The screen is filled from the cached family info,
 * and a button sends the trimmed text to the server. On success the cached family object is
 * updated in place and saved back, then the screen closes. If no family is cached, the activity
 * finishes and reports an exception without building its layout.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class FamilyNoticeSettingActivity extends ActionBarActivity {

    private EditText mFamilyNoticeEditText;
    /**
     * Cached family loaded in initData; after a successful edit it is changed and saved back to
     * the cache.
     */
    private FamilyInfoResult mFamilyInfo;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Trimming makes whitespace-only input count as empty, so it is rejected with a toast.
            String familyNotice = mFamilyNoticeEditText.getText().toString().trim();
            if (StringUtils.isEmpty(familyNotice))
                PromptUtils.showToast(getString(R.string.pls_input_family_notice));
            else {
                requestEditFamilyNotice(familyNotice);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void initData() {
        mFamilyInfo = Cache.getMyFamily();
        // finish() only schedules closing, so onCreate checks again and returns before touching
        // any views.
        if (mFamilyInfo == null) {
            finish();
            CrashHelper.reportException(new IllegalArgumentException("family cache info cannot be null!"));
        }
    }

    private void requestEditFamilyNotice(final String familyNotice) {
        String tokenKey = UserUtils.getTokenKey();
        // A missing token ends the request with no progress dialog and no prompt.
        if (StringUtils.isEmpty(tokenKey))
            return;
        PromptUtils.showProgressDialog(this, R.string.requesting);
        FamilyAPI.editFamilyNotice(tokenKey, familyNotice).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                // The cache changes only after the server accepts, so it never holds a notice the
                // server rejected.
                mFamilyInfo.getData().setFamilyNotice(familyNotice);
                Cache.saveMyFamily(mFamilyInfo);
                PromptUtils.showToast(getString(R.string.edit_family_notice_success));
                finish();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                PromptUtils.showToast(getString(R.string.edit_family_notice_failed));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Without this return, the code below would read from a null family.
        if (mFamilyInfo == null) {
            return;
        }
        setContentView(R.layout.family_notice_setting);

        mFamilyNoticeEditText = (EditText) findViewById(R.id.edt_family_notice);
        // The field is filled with the current notice so the user edits it rather than retyping
        // it.
        mFamilyNoticeEditText.setText(mFamilyInfo.getData().getFamilyNotice());
        findViewById(R.id.btn_modify_family_notice).setOnClickListener(mOnClickListener);
    }
}
