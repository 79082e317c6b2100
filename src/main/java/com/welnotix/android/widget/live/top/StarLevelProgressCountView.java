/*
 * Shows a star-level figure in a text view while the view is attached. It subscribes to the live
 * star info success notification when attached. On each such event it reads the room's benefit
 * total from the shared live data and maps it to level info. It then formats the difference
 * between the next level amount and the current threshold into a string resource.
 */
package com.welnotix.android.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.LevelUtils;
import com.zallevan.android.R;

public class StarLevelProgressCountView extends TextView implements OnDataChangeObserver {

	public StarLevelProgressCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarLevelProgressCountView(Context context) {
		super(context);
	}

	public void refreshUpgradeInfo() {
		long upgradeStarCount;
        // With no room star result the total falls back to 0, so the text is built from the level
        // info for a zero total.
        long starCount = LiveCommonData.getRoomStarResult() != null ? LiveCommonData.getRoomStarResult().getData().getUser().getFinance().getBenefitTotal() : 0;
        LevelUtils.LevelInfo levelInfo = LevelUtils.getStarLevelInfo(starCount);
        // For example, a next level amount of 5000 and a current threshold of 2000 give 3000,
        // which goes into star_upgrade_info.
        upgradeStarCount = levelInfo.getNextLevelMoney() - levelInfo.getCurrentThreshold();
        setText(getContext().getString(R.string.star_upgrade_info, upgradeStarCount));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The subscription starts only on attach and no refresh runs here, so the text stays as
		// inflated until a success notification arrives.
		DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
	}

	@Override
	public void onDataChanged(IssueKey key, Object value) {
		if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
			refreshUpgradeInfo();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unsubscribing on detach pairs with the registration in onAttachedToWindow, so a detached
		// view gets no more refresh calls.
		DataChangeNotification.getInstance().removeObserver(this);
		CommandCenter.getInstance().unregister(this);
	}

}
