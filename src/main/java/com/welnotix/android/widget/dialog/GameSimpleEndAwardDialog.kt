/*
 * Shows the end-of-game award amounts from a MonsterInfoResult. It closes with the same side
 * effects whether the user taps tvGoback or releases the back key. bindData stores the result and
 * fills both counters. goBackDismiss then notifies goBackListener and, if a result was bound,
 * broadcasts its gift_id under ISSUE_GAME_GUIDE_GIFT_IMG through DataChangeNotification, before
 * each caller dismisses the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bonree.sdk.agent.engine.external.MethodInfo
import com.welnotix.android.cloudapi.result.MonsterInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * 迷你小游戏 结束对话框
 *
 */
class GameSimpleEndAwardDialog(context: Context) :
    BaseDialog(context, R.layout.dialog_game_end_simple_award, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER) {
    /**
     * Stays null until bindData runs; while it is null, goBackDismiss sends no gift notification.
     */
    var monsterInfoResult: MonsterInfoResult?=null
    var goBackListener: onGoBackListener? = null

    override fun dismiss() {
        super.dismiss()
    }

    override fun show() {
        super.show()
    }

    /**
     * The number is shown as its plain decimal string, e.g. 1200 becomes "1200", with no grouping
     * or unit.
     */
    fun setTokenNum(num: Long) {
        findViewById<TextView>(R.id.tvTokenNum).text = "$num"
    }

    fun setGiftNum(num: Long) {
        findViewById<TextView>(R.id.tvGiftNumm).text = "$num"
    }

    /**
     * attack_lemon and gift_count are converted to Long before display. Calling this again
     * replaces both the stored result and the shown counts.
     */
    fun bindData(monsterInfoResult: MonsterInfoResult) {
        this.monsterInfoResult = monsterInfoResult
        setTokenNum(monsterInfoResult.attack_lemon.toLong())
        setGiftNum(monsterInfoResult.gift_count.toLong())
    }


    interface onGoBackListener {
        fun clickGoBack()
    }

    /**
     * This does not dismiss by itself. Both callers dismiss right after it, so the listener and
     * the notification run while the dialog is still showing.
     */
    fun goBackDismiss() {
        if (goBackListener != null) {
            goBackListener?.clickGoBack()
        }
        monsterInfoResult?.let {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GAME_GUIDE_GIFT_IMG,it.gift_id)
        }
    }

    init {
        findViewById<RoundTextView>(R.id.tvGoback).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                MethodInfo.onClickEventEnter(v, GameSimpleEndAwardDialog::class.java)
                goBackDismiss()
                dismiss()
                MethodInfo.onClickEventEnd()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        //设置返回键监听
        setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                // Returning true consumes the back key, so the default cancel does not run. On key
                // up, goBackDismiss runs and the dialog is dismissed, as with the tvGoback button.
                KeyEvent.KEYCODE_BACK -> {
                    // Only ACTION_UP triggers the close, so the down and up events of one press
                    // close the dialog once.
                    if (event.action == KeyEvent.ACTION_UP) {
                        goBackDismiss()
                        dismiss()
                    }
                    true
                }
                else -> false
            }
        }
    }
}
