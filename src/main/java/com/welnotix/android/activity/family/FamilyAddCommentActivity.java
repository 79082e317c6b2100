/*
 * Lets the user reply to one topic; the topic id and title come from the launching intent. The
 * reply text is typed into a field that an expression panel also writes into. Sending runs
 * checkValid and then opens an auth code dialog, whose confirmation reaches onAuthCodeConfirmed
 * through the command map. That method shows a progress dialog and posts the comment. On success
 * the activity announces FAMILY_NEW_COMMENT_REPLY and closes.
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

@EnableDragToClose()
public class FamilyAddCommentActivity extends ActionBarActivity implements
		View.OnClickListener {
	private EditText mContentView;
	private String mTopicId;
	/**
	 * Bounds both the expression panel's input and the length check in checkValid.
	 */
	private static final int MAX_COMMENT_LENGTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.family_add_comment);
		mTopicId = this.getIntent().getStringExtra("topic_id");
		String title = this.getIntent().getStringExtra("topic_title");
		// A missing topic_title extra leaves title null, which string concatenation turns into the
		// text null in the action bar.
		this.getActionBarController().setTitleTextValue(this.getString(R.string.reply) + " " + title);
		this.mContentView = (EditText) this.findViewById(R.id.family_add_common_content);
		this.findViewById(io.rong.imkit.R.id.btn_commit).setOnClickListener(this);
		this.findViewById(R.id.expression_btn).setOnClickListener(this);
		ExpressionPanel expressionPanel = (ExpressionPanel) this.findViewById(R.id.expression_layout);
		expressionPanel.bindEditText(this.mContentView, false);
		expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
	}

	@Override
	protected void onLoadCommandMap(
			Map<CommandID, Method> commandMap) throws NoSuchMethodException {
		// The confirm command is bound to onAuthCodeConfirmed by its name string, so that method
		// must stay public and keep its name and single String parameter.
		CommandMapBuilder.create(this, commandMap)
				.add(CommandID.AUTH_CODE_CONFIRM,
						"onAuthCodeConfirmed");
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
			case io.rong.imkit.R.id.btn_commit :
				if (checkValid()) {
					AuthCodeInputDialog dialog = new AuthCodeInputDialog(
							FamilyAddCommentActivity.this, false);
					dialog.setSureBtn().show();
				}
				break;
			case R.id.expression_btn :
				View view = this.findViewById(R.id.expression_layout);
				// Opening the panel hides the soft keyboard; a second press only hides the panel.
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
					InputMethodUtils.hideSoftInputForView(this.getCurrentFocus());
				} else {
					view.setVisibility(View.GONE);
				}
				break;
		}
		// Every click is reported to the analytics helper, including ones that fail validation.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public void onAuthCodeConfirmed(String authCode) {
		PromptUtils.showProgressDialog(this,
				this.getString(R.string.committing));
		commit(authCode);
	}

	private void commit(String authCode) {
		String content = this.mContentView.getText().toString();
		// Validation ran on the unfiltered text, so the content sent may differ from what
		// checkValid measured.
		content = EmoticonUtils.filterByVipLevel(content);
		FamilyAPI.addComment(UserUtils.getTokenKey(),
				mTopicId, content, authCode)
				.execute(UserUtils.getTokenKey(),
						new RequestCallback<BaseResult>() {
							@Override
							public void onRequestFailure(BaseResult result) {
								// An auth code error is toasted even if the activity is gone,
								// other failures only while it is alive; the progress dialog is
								// dismissed on every path.
								if (result.getCode() == ResultCode.AUTH_CODE_ERROR
										.getCode()) {
									PromptUtils.showToast(
											com.xiaoneng.xnchatui.R.string.auth_code_error);
								} else if (ActivityManager.getInstance().isActivityAlive(
										FamilyAddCommentActivity.this)) {
									PromptUtils.showToast(
											com.xiaoneng.xnchatui.R.string.internet_error);
								}
								PromptUtils.dismissProgressDialog();
							}

							@Override
							public void onRequestSuccess(BaseResult result) {
								if (ActivityManager.getInstance().isActivityAlive(
										FamilyAddCommentActivity.this)) {
									PromptUtils.showToast(R.string.commit_success);
									// Announces the change under FAMILY_NEW_COMMENT_REPLY before
									// closing; both steps are skipped if the activity is no longer
									// alive.
									DataChangeNotification.getInstance().notifyDataChanged(
											IssueKey.FAMILY_NEW_COMMENT_REPLY);
									FamilyAddCommentActivity.this.finish();
								}
								PromptUtils.dismissProgressDialog();
							}
						});
	}

	private boolean checkValid() {
		// Lengths count the characters in the field. Empty text or, for example, 501 characters
		// fails with a toast, while 1 to 500 passes.
		if (this.mContentView.getText().length() == 0) {
			PromptUtils.showToast(R.string.please_input_content);
			return false;
		} else if (this.mContentView.getText().length() > MAX_COMMENT_LENGTH) {
			PromptUtils.showToast(R.string.comment_too_much);
			return false;
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// The soft keyboard is hidden for whatever view still has focus once finish has run.
		InputMethodUtils.hideSoftInputForView(this.getCurrentFocus());
	}
}
