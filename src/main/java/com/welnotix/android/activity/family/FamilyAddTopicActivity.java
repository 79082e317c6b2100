/*
 * Lets the user post a new topic with a title and a body to the family whose id arrives as the
 * family_id intent extra, or 0 when it is absent. Only the body is bound to the expression panel
 * and passed through EmoticonUtils; the title is sent as typed. The send button validates both
 * fields and opens an auth code dialog, whose confirmation is routed via the command map to
 * onAuthCodeConfirmed and then commit. A successful post announces FAMILY_NEW_COMMENT_REPLY, adds
 * one to the cached family's topic count and closes the screen.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.dialog.AuthCodeInputDialog;
import com.welnotix.android.widget.expression.ExpressionPanel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.Map;

@EnableDragToClose()
public class FamilyAddTopicActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText mTitleView;
    private EditText mContentView;
    /**
     * Title and body limits are checked separately in checkValid; only the body limit is also
     * given to the expression panel.
     */
    private static final int MAX_TITLE_LENGTH = 100;
    private static final int MAX_CONTENT_LENGTH = 1000;
    private long mFamilyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.family_add_topic);

        this.mTitleView = (EditText) this.findViewById(com.lihang.R.id.title);
        mContentView = (EditText) this.findViewById(com.lihang.R.id.content);
        this.findViewById(R.id.expression_btn).setOnClickListener(this);
        this.findViewById(R.id.id_send_btn).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) this.findViewById(R.id.expression_layout);
        expressionPanel.bindEditText(mContentView, false);
        expressionPanel.setMaxLength(MAX_CONTENT_LENGTH);

        this.mFamilyId = this.getIntent().getLongExtra("family_id", 0);
    }

    @Override
    protected void onLoadCommandMap(
            Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // The confirm command is matched to onAuthCodeConfirmed by name, so renaming that public
        // method needs this string changed too.
        CommandMapBuilder.create(this, commandMap).
                add(CommandID.AUTH_CODE_CONFIRM, "onAuthCodeConfirmed");
    }

    public void onAuthCodeConfirmed(String authCode) {
        // The progress dialog opened here is dismissed in both request callbacks.
        PromptUtils.showProgressDialog(this, this.getString(R.string.committing));
        commit(authCode);
    }

    private void commit(String authCode) {
        String content = this.mContentView.getText().toString();
        content = EmoticonUtils.filterByVipLevel(content);
        FamilyAPI.addTopic(UserUtils.getTokenKey(),
                this.mFamilyId,
                (this.mTitleView.getText().toString()),
                content, authCode)
                .execute(UserUtils.getTokenKey(),
                        new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // Failure codes are tested in order: first the auth code error,
                                // then the authentication error, shown as permission denied. A
                                // network error toast follows only while the activity is alive,
                                // but the first two toasts appear even after it has gone.
                                if (result.getCode() == ResultCode.AUTH_CODE_ERROR.getCode()) {
                                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.auth_code_error);
                                } else if (result.getCode() == ResultCode.ERROR_AUTHENTICATION.getCode()) {
                                    PromptUtils.showToast(R.string.permission_denied);
                                } else if (ActivityManager.getInstance().isActivityAlive(FamilyAddTopicActivity.this)) {
                                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                                }
                                PromptUtils.dismissProgressDialog();
                            }

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                if (ActivityManager.getInstance().isActivityAlive(FamilyAddTopicActivity.this)) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FAMILY_NEW_COMMENT_REPLY);
                                    FamilyInfoResult mResult = Cache.getMyFamily();
                                    // The cached family is updated in place and saved back, so a
                                    // topic count of 7 becomes 8 without another request.
                                    mResult.getData().setTopicCount(mResult.getData().getTopicCount() + 1);
                                    Cache.saveMyFamily(mResult);
                                    PromptUtils.showToast(R.string.commit_success);
                                    // The keyboard is hidden before finish, and finish hides it
                                    // again for the view focused after closing.
                                    InputMethodUtils.hideSoftInputForView(FamilyAddTopicActivity.this.getCurrentFocus());
                                    FamilyAddTopicActivity.this.finish();
                                }
                                PromptUtils.dismissProgressDialog();
                            }
                        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The panel view is looked up first because both cases use it.
        View view = this.findViewById(R.id.expression_layout);
        switch (v.getId()) {
            case R.id.expression_btn:
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    InputMethodUtils.hideSoftInputForView(this.getCurrentFocus());
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case R.id.id_send_btn:
                if (this.checkValid()) {
                    new AuthCodeInputDialog(FamilyAddTopicActivity.this, false).setSureBtn().show();
                }
                // Sending always closes the expression panel, whether or not validation passed and
                // the dialog opened.
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
                break;
        }
        // Every click is reported to the analytics helper after handling.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private boolean checkValid() {
        // Checks run on the title first, then the body, and stop at the first failure, so only one
        // toast shows. For example, an empty title with a 1200-character body toasts only about
        // the title.
        if (this.mTitleView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_title);
            return false;
        }

        if (this.mTitleView.getText().length() > MAX_TITLE_LENGTH) {
            PromptUtils.showToast(R.string.title_too_much);
            return false;
        }

        if (this.mContentView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_content);
            return false;
        }

        // A body of 1000 characters passes and 1001 fails; lengths are measured before emoticon
        // filtering in commit.
        if (this.mContentView.getText().length() > MAX_CONTENT_LENGTH) {
            PromptUtils.showToast(R.string.content_too_much);
            return false;
        }

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        InputMethodUtils.hideSoftInputForView(this.getCurrentFocus());
    }
}
