/*
 * Collects a family name and a badge name, checks that both are non-empty, and sends a creation
 * application with the user's token. Server failure codes are mapped to specific prompts. A code
 * meaning an application is already under review offers to withdraw it. Withdrawing loads the
 * user's application records, cancels the first one still applying, and then resubmits by reading
 * the two fields again through the same validation path, so whatever text is on screen at that
 * moment is what gets sent. Each request step shows a progress dialog and dismisses it in its
 * callbacks.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FamilyApplyRecordResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class FamilyCreateDetailsActivity extends ActionBarActivity {

	/**
	 * Status value treated as a pending application when searching the records to withdraw.
	 */
	private static final int STATUS_APPLYING = 3;
	/**
	 * Both length limits only fill the hint labels; nothing in this class truncates or rejects
	 * longer input.
	 */
	private static final int MAX_FAMILY_NAME_COUNT = 10;
	private static final int MAX_BADGE_COUNT = 2;

	private void initView() {
		TextView familyLengthHint = (TextView) findViewById(R.id.name_edit_length_hint);
		familyLengthHint.setText(getString(R.string.family_hint_txt_count_limit, MAX_FAMILY_NAME_COUNT));
		TextView badageLengthHint = (TextView) findViewById(R.id.badage_edit_length_hint);
		badageLengthHint.setText(getString(R.string.family_hint_txt_count_limit, MAX_BADGE_COUNT));
		findViewById(R.id.id_create_family_btn).setOnClickListener(
				new View.OnClickListener() {
					@SensorsDataInstrumented
					@Override
					public void onClick(View v) {
						// The soft keyboard is hidden for both fields before validation, whichever
						// one had focus.
						InputMethodUtils
								.hideSoftInputForView(findViewById(R.id.id_family_name_edit));
						InputMethodUtils
								.hideSoftInputForView(findViewById(R.id.id_family_badage_name));
						preparCreateFamily();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
	}

	private void preparCreateFamily() {

		// The fields are read again on each call because this method also runs after a pending
		// application is withdrawn, not only on a tap.
		String familyName = ((EditText) findViewById(R.id.id_family_name_edit)).getText()
				.toString();
		// An empty name stops here with a toast and resets the field; the badge is not checked
		// until the name passes.
		if (StringUtils.isEmpty(familyName)) {

			PromptUtils.showToast(getString(R.string.input_family_name_wrong));
			((EditText) findViewById(R.id.id_family_name_edit)).setText("");
			return;
		}
		String badageName = ((EditText) findViewById(R.id.id_family_badage_name)).getText()
				.toString();

		if (StringUtils.isEmpty(badageName)) {

			PromptUtils.showToast(getString(R.string.input_badge_name_wrong));
			((EditText) findViewById(R.id.id_family_badage_name)).setText("");
			return;
		}
		// Both values have passed the empty check at this point; their lengths are not checked.
		requestCreateFamily(familyName, badageName);
	}

	private void requestCreateFamily(final String familyName, String badageName) {

		// The progress dialog opened here is dismissed in both request callbacks.
		PromptUtils.showProgressDialog(this, getString(R.string.apply_create_family_waiting));
		final String token = UserUtils.getTokenKey();
		if (token != null) {
			FamilyAPI.applyToFamily(token, familyName, badageName).execute(UserUtils.getTokenKey(),
					new RequestCallback<BaseResult>() {

						@Override
						public void onRequestSuccess(BaseResult result) {

							// User info is refreshed without a prompt before the screen closes;
							// the toast says the application awaits review, not that the family
							// exists.
							RequestUtils.refreshUserInfoSilently(FamilyCreateDetailsActivity.this);
							PromptUtils.dismissProgressDialog();
							PromptUtils.showToast(getString(R.string.verify_created_family_waiting));
							finish();
						}

						@Override
						public void onRequestFailure(BaseResult result) {
							PromptUtils.dismissProgressDialog();
							// VERIFYING means an application is already pending; the dialog lets
							// the user withdraw it and resubmit.
							if (result.getCode() == ResultCode.VERIFYING.getCode()) {
								showDisapplyToCreateFamily("");
							} else if (result.getCode() == ResultCode.ALREADY_CREATED.getCode()) {

								// The prompt is filled with the name just submitted; the null
								// guard substitutes an empty string.
								PromptUtils.showToast(getString(R.string.family_created_prompt, familyName != null ? familyName : ""));

							} else if (result.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {

								PromptUtils.showToast(R.string.fail_to_create_family_not_star);
							} else if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {

								// Too few coins on the server side opens the recharge dialog here
								// as well.
								showWealthNegativeDialog();

							} else if (result.getCode() == ResultCode.UNMATCHED_NORM.getCode()) {

							} else {

								// Any code not matched above falls back to the generic failure
								// toast.
								PromptUtils.showToast(R.string.fail_to_create_family);
							}
						}
					});
		}

	}

	/**
	 * Cancels one application record. On success it goes straight back to preparCreateFamily, so a
	 * fresh application is sent without another tap. The progress dialog it dismisses was opened
	 * by requestFamilyApplyRecord.
	 */
	private void requestDisapplyFamily(final String recordId) {

		FamilyAPI.cancelMemberApply(UserUtils.getTokenKey(), recordId).execute(UserUtils.getTokenKey(),
				new RequestCallback<BaseResult>() {

					@Override
					public void onRequestSuccess(BaseResult result) {

						PromptUtils.dismissProgressDialog();
						PromptUtils.showToast(getString(R.string.success_to_disaplly_family));
						preparCreateFamily();
					}

					@Override
					public void onRequestFailure(BaseResult result) {
						PromptUtils.dismissProgressDialog();
						PromptUtils.showToast(getString(R.string.fail_to_create_family));
					}

				});

	}

	/**
	 * Fetches the user's application records and withdraws the first one with STATUS_APPLYING,
	 * returning at once so only that record is cancelled. For statuses [1, 3, 3], only the record
	 * at index 1 is cancelled.
	 */
	private void requestFamilyApplyRecord() {
		PromptUtils.showProgressDialog(this, getString(R.string.cancel_apply_family_wating));
		final String token = UserUtils.getTokenKey();
		if (token != null) {
			FamilyAPI.getFamilyApplyRecord(token).execute(UserUtils.getTokenKey(),
					new RequestCallback<FamilyApplyRecordResult>() {

						@Override
						public void onRequestSuccess(FamilyApplyRecordResult result) {

							if (result != null && result.getDataList() != null) {
								for (int i = 0; i < result.getDataList().size(); i++) {

									if (result.getDataList().get(i).getStatus() == STATUS_APPLYING) {

										requestDisapplyFamily(result.getDataList().get(i).getRecordId());
										return;
									}
								}
							}
							// Reached when the list is null or no record is applying; it still
							// reports success and resubmits.
							PromptUtils.dismissProgressDialog();
							PromptUtils.showToast(getString(R.string.success_to_disaplly_family));
							preparCreateFamily();
						}

						@Override
						public void onRequestFailure(FamilyApplyRecordResult result) {
							PromptUtils.dismissProgressDialog();
							PromptUtils.showToast(getString(R.string.fail_to_create_family));
						}

					});
		}

	}

	private void showDialog(BaseDialog dlg) {

		if (dlg.isShowing()) {
			dlg.dismiss();
		}
		dlg.show();
	}

	private void showDisapplyToCreateFamily(String familyName) {

		final StandardDialog dialog = new StandardDialog(this);
		dialog.setContentText(getResources().getString(R.string.disapply_to_create_family));
		dialog.setPositiveButtonText2(R.string.forward_to_create_family);
		dialog.setCancelButtonText(R.string.cancle_text);
		dialog.setPositiveButtonClickListener(new View.OnClickListener() {

			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {

				// The positive button starts the withdraw-and-resubmit chain in
				// requestFamilyApplyRecord.
				requestFamilyApplyRecord();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		showDialog(dialog);
	}

	private void showWealthNegativeDialog() {
		final StandardDialog dialog = new StandardDialog(this);
		// The message reports the server's coin rejection, while the positive button opens
		// recharge as on the entry screen.
		dialog.setContentText(R.string.fail_to_create_family_not_enough_money);
		dialog.setCancelButtonText(R.string.cancle_text);
		dialog.setPositiveButtonText2(com.xiaoneng.xnchatui.R.string.recharge_immediatly);
		dialog.setPositiveButtonClickListener(new View.OnClickListener() {

			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				AppUtils.openRecharge(FamilyCreateDetailsActivity.this);
				dialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		showDialog(dialog);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBarController().setTitleText(R.string.build_family);
		setContentView(R.layout.layout_create_family_details_view);
		// initView looks up views by id, so it must run after setContentView.
		initView();
	}
}
