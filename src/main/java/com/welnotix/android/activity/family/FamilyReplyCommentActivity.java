/*
 * Lets the user write a reply to a family comment, identified by the comment_id extra, and posts
 * it after an auth code is entered. A commit tap checks the length, then opens an auth code
 * dialog. The confirmed code comes back through the command map, which binds
 * CommandID.AUTH_CODE_CONFIRM to onAuthCodeConfirmed by name, and that starts the request. A
 * successful post notifies reply observers and closes the screen. An emoticon panel bound to the
 * same text field can be toggled in place of the soft keyboard.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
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

@EnableDragToClose
public class FamilyReplyCommentActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Used by both checkValid and the expression panel, so both apply the same cap.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    private EditText mContentView;
    private String mCommentId;

    /**
     * Counts characters as typed, before emoticon filtering: a length of 0 is rejected, 500
     * passes, and 501 shows the too-long toast.
     */
    private boolean checkValid() {
        if (mContentView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_content);
            return false;
        }

        if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
            PromptUtils.showToast(R.string.comment_too_much);
            return false;
        }

        return true;
    }

    private void commit(String authCode) {
        // Emoticons are filtered by VIP level before sending, so the posted text can differ from
        // the text that was validated.
        String comment = EmoticonUtils.filterByVipLevel(mContentView.getText().toString());
        FamilyAPI.replyComment(UserUtils.getTokenKey(), mCommentId, comment, authCode).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                // The toast, notification and finish run only while this activity is alive, since
                // the callback can arrive after it is gone; the progress dialog is dismissed
                // either way.
                if (ActivityManager.getInstance().isActivityAlive(FamilyReplyCommentActivity.this)) {
                    PromptUtils.showToast(R.string.commit_success);
                    // Observers registered for FAMILY_NEW_COMMENT_REPLY are told that a reply was
                    // added.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FAMILY_NEW_COMMENT_REPLY);
                    finish();
                }
                PromptUtils.dismissProgressDialog();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // An auth code error is toasted even if the activity is gone; other failures show
                // a network error only while it is alive.
                if (result.getCode() == ResultCode.AUTH_CODE_ERROR.getCode()) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.auth_code_error);
                } else if (ActivityManager.getInstance().isActivityAlive(FamilyReplyCommentActivity.this)) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                }
                PromptUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden on every finish, including after a successful post.
        InputMethodUtils.hideSoftInputForView(getCurrentFocus());
    }

    /**
     * Public because the command map looks it up by name; renaming it breaks the AUTH_CODE_CONFIRM
     * binding without any compile error.
     */
    public void onAuthCodeConfirmed(final String authCode) {
        PromptUtils.showProgressDialog(this, getString(R.string.committing));
        commit(authCode);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case io.rong.imkit.R.id.btn_commit:
                if (checkValid()) {
                    // Nothing is sent here; the request waits until the dialog's confirmation
                    // reaches onAuthCodeConfirmed.
                    AuthCodeInputDialog dialog = new AuthCodeInputDialog(this, false);
                    dialog.setSureBtn().show();
                }
                break;
            case R.id.expression_btn:
                View expressionLayout = findViewById(R.id.expression_layout);
                // Showing the panel hides the keyboard for the focused view; hiding the panel does
                // not reopen the keyboard.
                if (expressionLayout.getVisibility() != View.VISIBLE) {
                    expressionLayout.setVisibility(View.VISIBLE);
                    InputMethodUtils.hideSoftInputForView(getCurrentFocus());
                } else {
                    expressionLayout.setVisibility(View.GONE);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_comment);
        // A missing comment_id leaves this null, and the null is passed to the reply request.
        mCommentId = getIntent().getStringExtra("comment_id");

        String replyUser = getIntent().getStringExtra("reply_user");
        // String concatenation turns a missing reply_user extra into the text null in the title.
        getActionBarController().setTitleTextValue(getString(R.string.reply) + " " + replyUser);

        mContentView = (EditText) findViewById(R.id.family_add_common_content);

        findViewById(R.id.expression_btn).setOnClickListener(this);
        findViewById(io.rong.imkit.R.id.btn_commit).setOnClickListener(FamilyReplyCommentActivity.this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.bindEditText(mContentView, false);
        expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // The registered string must match onAuthCodeConfirmed exactly; the method signature
        // declares NoSuchMethodException for a failed lookup.
        CommandMapBuilder.create(this, map).add(CommandID.AUTH_CODE_CONFIRM, "onAuthCodeConfirmed");
    }
}
