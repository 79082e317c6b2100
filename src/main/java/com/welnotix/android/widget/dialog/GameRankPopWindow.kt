/*
 * Wraps a DamageRankingView in a popup that closes when its pack-up control is tapped or when a
 * game-fight-end notice arrives. Listening is opt-in: bindDataChangeNotification registers for the
 * start and end keys, and unBindDataChangeNotification should follow once the popup is done. Fight
 * start is received but does nothing.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.widget.DamageRankingView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class GameRankPopWindow(context: Context?) : BasePopupWindow(context), OnDataChangeObserver {

    protected override fun getLayoutId(): Int {
        return R.layout.game_rank_pop
    }

    init {
        // Outside touches are not set as a way to close it.
        isOutsideTouchable = false
        mRootView.findViewById<DamageRankingView>(R.id.damageRanking).setPackUpListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                dismiss()
                // Reports the tap to Sensors after dismissing.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    fun bindDataChangeNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this)
    }

    /**
     * Looked up from the root on every access.
     */
    val damageRanking: DamageRankingView
        get() = mRootView.findViewById(R.id.damageRanking)

    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when (issueKey) {
            IssueKey.ISSUE_GAME_FIGHT_START -> {
            }
            IssueKey.ISSUE_GAME_FIGHT_END -> {
                // Closes only; the observer stays registered until unBindDataChangeNotification is
                // called.
                dismiss()
            }
            else -> {}
        }
    }

    fun unBindDataChangeNotification() {
        DataChangeNotification.getInstance().removeObserver(this)
    }
}
