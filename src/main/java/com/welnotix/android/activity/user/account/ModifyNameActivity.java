/*
 * Screen for editing the signed-in user's nickname. initView fills the field with the current
 * nickname, keeps a live "n/16" character counter, and loads an optional tip text from the cached
 * public properties. The submit view checks the text with LoginUtils.checkNickName and sends a
 * MODIFY_NICKNAME command through CommandCenter. The outcome returns as an UPLOAD_USER_INFO_FINISH
 * command routed to onUploadUserInfoFinished, which toasts the result and closes the screen on
 * success.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.utils.LoginUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

@EnableDragToClose()
public class ModifyNameActivity extends ActionBarActivity {

	private EditText mEditText;
	private UserInfoResult mUserInfoResult;
	private View mModifyName;
	private TextView mNickLen;
	private TextView mModifyNickTips;

	/**
	 * Reads renaming.tips from the PROPERTIES_COMMON_PUBLIC properties JSON. Any exception along
	 * the way, such as a missing object or key, is swallowed, so the tips view keeps its layout
	 * text.
	 */
	private void getModifyNameTips(){
		try {
			JSONObject propertiesJson = PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_COMMON_PUBLIC.name());
			JSONObject commonJson = propertiesJson.getJSONObject("renaming");
			String tips = commonJson.getString("tips");
			if(tips!=null){
				mModifyNickTips.setText(tips);
			}
		} catch (Exception e) {

		}

	}

	private void initView() {
		mUserInfoResult = UserUtils.getUserInfoResult();
		mEditText = (EditText) findViewById(R.id.id_modify_user_nick_name);
		mModifyName = findViewById(R.id.id_modify_nick_name);
		mNickLen = (TextView) findViewById(R.id.id_nick_len);
		mModifyNickTips = (TextView) findViewById(R.id.modify_name_tips);
		// Prefill only when logged in; otherwise the field and counter keep their layout defaults.
		if(UserUtils.isLoggedIn()) {
			String currentNick = UserUtils.getUserInfoResult().getData().getNickName();
			mEditText.setText(currentNick);
			// The counter uses String.length(), so a 5-character nickname shows "5/16" and a null
			// or empty one shows "0/16"; the watcher below does not cut input at 16.
			mNickLen.setText(String.format(Locale.CHINESE,"%d/16",TextUtils.isEmpty(currentNick)?0:currentNick.length()));
		}
		getModifyNameTips();
		mModifyName.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				String nickName = mEditText.getText().toString();
				// Only text accepted by checkNickName is sent, and the command carries it exactly
				// as typed, without trimming.
				if (LoginUtils.checkNickName(nickName, ModifyNameActivity.this, true)) {
					CommandCenter.getInstance()
							.execute(new Command(CommandID.MODIFY_NICKNAME, nickName, true, ModifyNameActivity.this));
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Recomputed after every edit, so spaces count and the display matches the current
				// field text.
				mNickLen.setText(String.format(Locale.CHINESE,"%d/16",text.length()));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		getActionBarController().setTitleTextValue("修改昵称");

		initView();
	}

	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
		// "onUploadUserInfoFinished" must keep matching the public method's name for the command
		// to reach it.
		CommandMapBuilder.create(this, map)
				.add(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onUploadUserInfoFinished(CommonResult result) {
		// Results that arrive while this screen is not the current activity are ignored.
		if (!isCurrentActivity()) {
			return;
		}
		// ERROR_GENERAL is handled the same as SUCCESS here. Only results tagged 1 toast and close
		// the screen; other tags pass through with no action.
		if (result.getResultCode() == ResultCode.SUCCESS || result.getResultCode() == ResultCode.ERROR_GENERAL) {
			if ((Integer) result.getTag() == 1) {
				Object object = result.getData();
				// A non-empty message in a UserEditResult takes priority over the built-in success
				// string.
				if (object instanceof UserEditResult && !TextUtils.isEmpty(((UserEditResult) object).getMessage())) {
					PromptUtils.showToast(((UserEditResult) object).getMessage());
				} else {
					PromptUtils.showToast(R.string.modify_nick_name_success);
				}
				this.finish();

			}
		} else {
			if (result.getData() instanceof UserEditResult && (UserEditResult) result.getData() == null) {
				return;
			}
			// Runs for every failure code before the tag check, so generic error handling happens
			// even for results not tagged 1.
			AppUtils.handleErrorCode(result.getResultCode().getCode());
			if ((Integer) result.getTag() == 1) {
				// Specific messages are checked first: the illegal-nickname string, then the
				// description of USER_NICKNAME_EDIT_MAX, matched by numeric code. Otherwise the
				// generic failure toast appears only when CheckUtils.checkResult accepts the data.
				if (result.getResultCode() == ResultCode.MODIFY_NICKNAME_ILLEGAL) {
					PromptUtils.showToast(R.string.modify_nickname_illegal);
				} else if (result.getResultCode().getCode() == ResultCode.USER_NICKNAME_EDIT_MAX.getCode()) {
					PromptUtils.showToast(ResultCode.USER_NICKNAME_EDIT_MAX.getDescription());
				} else if (CheckUtils.checkResult(result.getData())){
						PromptUtils.showToast(R.string.modify_nick_name_fail);
				}
			}
		}
	}
}
