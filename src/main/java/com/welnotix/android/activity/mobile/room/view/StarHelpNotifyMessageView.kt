/*
 * Renders a banner of star-helper messages in a live room and opens StarHelpNotifyDialogFragment
 * from either of its two buttons. Room lifecycle callbacks registered with RoomRouter drive it.
 * Data load refreshes the banner, start and stop load attach and detach it as an IM listener, and
 * destroy load drops pending handler posts. Incoming star messages refresh the banner on the UI
 * thread and are prepended to the dialog's list while the dialog is resumed. It also listens for
 * the dialog's dismissal and hides itself if the user ticked the opt-out box.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.support.im.message.MemeStarHelpMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.zallevan.android.R

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * 星愿官方助手通知view
 */
class StarHelpNotifyMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), ControllerProxy, OnImReceiveMessageListener,
    BaseDialogFragment.DialogStatusListener {
    var mStarMessageDialog: StarHelpNotifyDialogFragment? = null

    init {
        // Registered under the room mode that is current when the view is constructed.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.star_help_notify_message_view, this, true)
        findViewById<TextView>(R.id.tvMore).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b125")
            showStarDialog()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b126")
            showStarDialog()
        }
    }

    /**
     * 显示星愿官方助手dialog
     */
    private fun showStarDialog(){
        // One fragment instance is kept and reused across shows, and this view is added as its
        // status listener on every show.
        mStarMessageDialog ?: run {
            mStarMessageDialog = StarHelpNotifyDialogFragment()
        }
        mStarMessageDialog?.addDialogStatusListener(this)
        mStarMessageDialog?.showWithCheck(context, "StarHelpNotifyDialogFragment")
    }

    /**
     * 获取当天星愿历史消息记录
     */
    fun getStarMessageList(){
        // Only the room owner sees the banner; for anyone else the view is hidden and no fetch is
        // made.
        if (!LiveCommonData.isOwnerMe()) {
            this.visibility = View.GONE
            return
        }
        ImHelper.getStarHelperHistory(object : RongIMClient.ResultCallback<List<Message>?>() {
            override fun onSuccess(starMessages: List<Message>?) {
                if (starMessages != null && starMessages.isNotEmpty()) {
                    // Example: if messages A then B come back, they are reversed, giving the
                    // prefix, then B, ten spaces, A, ten spaces.
                    val newStringBuilder = SpannableStringBuilder("官方通知：")
                    starMessages.reversed().forEach {
                        if (it.content is MemeStarHelpMessage) {
                            newStringBuilder.append((it.content as MemeStarHelpMessage).text).append("          ")
                        }
                    }
                    findViewById<TextView>(R.id.tvStarMessage)?.text = newStringBuilder
                    // Focus and the selected state are what a TextView needs before a marquee can
                    // scroll.
                    findViewById<TextView>(R.id.tvStarMessage)?.requestFocus()
                    findViewById<TextView>(R.id.tvStarMessage)?.isSelected = true
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                this@StarHelpNotifyMessageView.visibility = View.GONE
            }
        }, TimeUtils.getMidnightMillis(), Int.MAX_VALUE)
    }

    override fun roomDataLoad(refresh: Boolean) {
        getStarMessageList()
    }

    override fun roomDestoryLoad() {
        // handler is null once the view is detached, and then nothing is cleared; otherwise this
        // drops refreshes still queued by onReceived.
        handler?.removeCallbacksAndMessages(null);
    }

    override fun roomStartLoad() {
        ImHelper.addListener(this);
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        ImHelper.removeListener(this);
    }

    /**
     * The work is posted to the view's handler, so it runs on the UI thread and is skipped while
     * the view is detached; true is returned for every message, star or not.
     */
    override fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
        if (message.content is MemeStarHelpMessage) {
            handler?.post {
                getStarMessageList()
                //对话框显示中处理数据
                if (mStarMessageDialog?.isResumed == true) {
                    mStarMessageDialog?.mAdapter?.prependMessage(message)
                }
            }
        }
        return true
    }


    override fun onShow() {
    }

    override fun onDismiss() {
        //如果且不再显示，则下次直接不出现
        if (mStarMessageDialog?.isCheckClose == true){
            visibility = View.GONE
        }
    }

    override fun onCancel() {
    }
}
