/*
 * Guards the entry to family creation. A tap on the create button loads the current user's info
 * and runs three checks in order: spending level, coin balance, then any existing family. The
 * details form opens only when all three pass. Each check shows its own toast or dialog when it
 * fails, and because the checks are chained with short-circuit AND, only the first failing check
 * prompts the user. A coin shortfall opens a dialog whose positive button leads to recharge.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class FamilyCreateActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Coin amount the user must hold before the details form opens; it is checked only here and is
	 * not sent with the later application request.
	 */
	private static final long FAMILY_CREATE_PRICE = 30000;

	private void forwardToCreateFamily() {

		final Intent intent = new Intent(this, FamilyCreateDetailsActivity.class);
		this.startActivity(intent);

	}

	/**
	 * Returns true, letting creation continue, when no family is cached or the cached family has
	 * no name; a cached family with a name shows a toast asking the user to quit it first and
	 * returns false.
	 */
	private boolean hasFamily() {

		FamilyInfoResult familyInfo = Cache.getMyFamily();
		if (familyInfo != null && familyInfo.getData() != null && familyInfo.getData().getFamilyName() != null) {
			PromptUtils.showToast(R.string.quit_to_create_family);
			return false;
		} else {
			return true;
		}
	}

	private boolean isEnoughMoney() {

		// A shortfall opens the recharge dialog instead of a toast.
		if (!UserUtils.hasEnoughCoins(FAMILY_CREATE_PRICE)) {
			showWealthNegativeDialog();
			return false;
		}
		return true;
	}

	/**
	 * The level comes from lifetime coins spent, not the current balance, so a user with many
	 * coins but little spending still fails; any level below 8 is rejected with a toast.
	 */
	private boolean isWealthLevel(UserInfo userInfo) {

		long coinSpendTotal = userInfo.getFinance().getCoinSpendTotal();
		if (LevelUtils.getLevelInfo(coinSpendTotal).getLevel() < 8) {
			PromptUtils.showToast(R.string.create_family_level_negative);
			return false;
		}
		return true;
	}

	/**
	 * If the dialog is already visible, it is dismissed before show is called, so show is never
	 * called on a dialog that is on screen.
	 */
	private void showDialog(BaseDialog dlg) {

		if (dlg.isShowing()) {
			dlg.dismiss();
		}
		dlg.show();
	}

	private void showWealthNegativeDialog() {
		final StandardDialog dialog = new StandardDialog(this);
		dialog.setContentText(R.string.create_family_wealth_negative);
		dialog.setCancelButtonText(R.string.cancle_text);
		dialog.setPositiveButtonText2(com.xiaoneng.xnchatui.R.string.recharge_immediatly);
		dialog.setPositiveButtonClickListener(new View.OnClickListener() {

			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				// Recharge opens first and the dialog is then dismissed, so the user returns to
				// this screen without it.
				AppUtils.openRecharge(FamilyCreateActivity.this);
				dialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		showDialog(dialog);

	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {

		// Both the create button and the header image send clicks here, but only the button has a
		// case; an image tap falls to default and is only tracked.
		switch (v.getId()) {
		case R.id.id_create_family_btn:
			// When getData() is null, a generic error toast is shown and none of the checks run.
			final UserInfo userInfo = UserUtils.getUserInfoResult().getData();
			if (userInfo != null) {
				// Order matters: level is checked before balance, and balance before the family
				// cache, so a low-level user never sees the recharge dialog.
				if (isWealthLevel(userInfo) && isEnoughMoney() && hasFamily()) {

					forwardToCreateFamily();

				}
			} else {
				PromptUtils.showToast(R.string.inner_error_prompt);
			}
			break;
		default:
			break;
		}
		// Tracking runs for every click, including clicks whose checks failed.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBarController().setTitleText(R.string.create_family_title);
		setContentView(R.layout.family_create_view);
		ImageView imageView = (ImageView) findViewById(R.id.id_create_family_img);
		ImageUtils.setImageResourceSafely(imageView, R.drawable.img_family_create_default);
		imageView.setOnClickListener(this);
		findViewById(R.id.id_create_family_btn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
