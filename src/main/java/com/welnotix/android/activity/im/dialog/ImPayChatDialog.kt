/*
 * Shows a bottom-sheet list of chat unlock levels and how much more must be recharged to reach the
 * next one. Calling show registers the dialog for the ISSUE_CLOSE_IMPAGE notification and then
 * asks ImHelper for the limit info, whose success callback picks a window of levels, marks the one
 * to unlock next and hands the window to the adapter. dismiss drops the registration again, so
 * each show and dismiss pair keeps the observer from lingering.
 */
package com.welnotix.android.activity.im.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.im.adapter.ImPayChatAdapter
import com.welnotix.android.activity.im.windowHeight
import com.welnotix.android.cloudapi.result.ChatDayCountResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

class ImPayChatDialog(context: Context?) : BaseDialog(context, R.layout.dialog_im_pay_chat, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), OnDataChangeObserver {
    /**
     * Kept so loadChatDayCount can push the chosen levels into the list after the RecyclerView is
     * set up.
     */
    var adapter: ImPayChatAdapter? = null

    init {
        val attributes = getWindow()?.attributes
        // The window height is raised to windowHeight() after BaseDialog has applied WRAP_CONTENT.
        attributes?.height = windowHeight()
        getWindow()?.attributes = attributes
        getWindow()?.setDimAmount(0f)
        getWindow()?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
            // The close button dismisses first, so this dialog has already asked to stop observing
            // before it broadcasts that the whole chat page should close.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_IMPAGE)
        }
        // Inside apply the bare name adapter is the RecyclerView's property, so the dialog field
        // has to be set through this@ImPayChatDialog.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = ImPayChatAdapter().also {
                this@ImPayChatDialog.adapter = it
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    fun loadChatDayCount() {
        ImHelper.requestImLimitInfo(object: RequestCallback<ChatDayCountResult> {
            // A failed request leaves the text and list as they were.
            override fun onRequestFailure(result: ChatDayCountResult?) {
            }

            override fun onRequestSuccess(result: ChatDayCountResult?) {
                result?.let { result ->
                    val limitKey = result.getLimit_key()
                    val shows = ArrayList<ChatDayCountResult.LimitInfosBean>()
                    // -1 means no next level was found, which sends the text to the all-unlocked
                    // branch below.
                    var needServMoney = -1.0
                    if(result.limit_infos.size > 0) {
                        if(limitKey == 0) {
                            if(result.limit_infos.size > 1) {
                                // At level 0 the first entry is skipped and up to three entries
                                // follow: with seven entries, indices 1 to 3 are shown and index 1
                                // is the next level.
                                shows.addAll(result.limit_infos.subList(if(result.limit_infos.size > 1) 1 else 0,
                                        if(result.limit_infos.size  <= 1 + 3) result.limit_infos.size else 1 + 3))
                                shows[0].isSupport = true
                                needServMoney = (shows[0].recharge - result.recharge)
                            }
                        } else if(limitKey > 0) {
                            // The end of the shown range is based on the current level, or on 0 when it lies past the list
                            val rangeBase = if(result.limit_infos.size > limitKey) limitKey else 0
                            // With limitKey 2 and six entries, indices 2 to 4 are shown and the
                            // second shown item, index 3, is the next level; with only three
                            // entries the window is index 2 alone, so nothing is marked.
                            shows.addAll(result.limit_infos.subList(rangeBase,
                                    if(result.limit_infos.size  < rangeBase + 3) result.limit_infos.size else rangeBase + 3))
                            if(shows.size > 1) {
                                shows[1].isSupport = true
                                needServMoney = (shows[1].recharge - result.recharge)
                            }
                        }
                        // A negative limitKey leaves shows empty and needServMoney at -1, so the
                        // all-unlocked text appears above an empty list.
                        if(needServMoney > 0) {
                            // toInt truncates, so a gap of 12.7 is shown as 12.
                            findViewById<TextView>(R.id.tvNeedPayDiff).text = "再充值${needServMoney.toInt()}柠檬币可解锁下一级"
                        } else {
                            findViewById<TextView>(R.id.tvNeedPayDiff).text = "已充值解锁所有等级"
                        }
                        adapter?.setData(shows)
                    }
                }
            }

        })
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when(key) {
            // isShowing keeps a notification that arrives after this dialog was closed from
            // dismissing it a second time.
            IssueKey.ISSUE_CLOSE_IMPAGE -> if(isShowing) {
                dismiss()
            }
            else -> {}
        }
    }

    override fun show() {
        super.show()
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_IMPAGE, this)
        // The levels are fetched again on every show, so the list reflects the latest recharge
        // total.
        loadChatDayCount()
    }
}
