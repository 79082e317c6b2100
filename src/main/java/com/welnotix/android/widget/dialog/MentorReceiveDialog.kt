/*
 * Shows a full-screen, bottom-anchored mentorship prompt whose title, message, button text,
 * countdown length and button action all come from a MentorShipRelation, which is either Master or
 * ApprenTice. Showing the dialog starts a one-second countdown on mHandler, and the dialog
 * dismisses itself when the countdown reaches zero. Dismissing clears every pending callback on
 * that handler. A button click stores the dialog in the button's tag before passing the button to
 * the relation, so the relation's request callbacks can update or close the dialog.
 * DialogQueueManager shows and closes the dialog through the DialogController overrides.
 */
package com.welnotix.android.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.im.ChatInfoManager
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

class MentorReceiveDialog(context: Context?, var mentorShipRelation: MentorShipRelation) : BaseDialog(context, R.layout.dialog_mentor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM), DialogQueueManager.DialogController {

    /**
     * Seconds left on the countdown. Each tick of countDownRunnable reads it, and Master resets it
     * to 3 after a successful invite.
     */
    var duration = 0
    /**
     * Assigned in init, before any show. Master also posts its delayed dismiss here, so dismiss()
     * clears that callback along with the countdown.
     */
    lateinit var mHandler: Handler
    private lateinit var countDownRunnable: Runnable


    init {
        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        findViewById<TextView>(R.id.tvContent).text = mentorShipRelation.messageContent()
        findViewById<TextView>(R.id.tvButText).text = mentorShipRelation.buttonText()
        duration = mentorShipRelation.duration()
        findViewById<TextView>(R.id.tvDuration).text = duration.toString()
        findViewById<TextView>(R.id.tvTitle).text = mentorShipRelation.titleContent()
        mHandler = Handler()
        // The tag is how a relation gets back to this dialog: Master casts it to
        // MentorReceiveDialog and ApprenTice casts it to Dialog.
        findViewById<RoundRelativeLayout>(R.id.layoutBut).setOnClickListener {
            it.tag = this
            mentorShipRelation.clickButtonAction(it as RoundRelativeLayout)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        // Each tick shows the current value, then either dismisses at zero or decrements and
        // reposts. With duration 6 the label reads 6, 5, 4, 3, 2, 1 and then 0 on the seventh
        // tick, so the dialog closes about seven seconds after show().
        countDownRunnable = Runnable {
            findViewById<TextView>(R.id.tvDuration).text = duration.toString()
            if (duration <= 0) {
                // The tick can fire after the host activity has gone or the dialog has already
                // closed, so it dismisses only when both checks pass.
                if (CheckUtils.isActivityValid(context) && isShowing) {
                    dismiss()
                }
                return@Runnable
            }
            duration--
            mHandler.postDelayed(countDownRunnable, 1000)
        }
    }

    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    override fun dismiss() {
        super.dismiss()
        // Passing null removes every callback and message on the handler, which stops the
        // countdown and any dismiss that Master has posted.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun doDismissAction() {
        dismiss()
    }

    /**
     * The level config is ignored, and the dialog is shown as-is.
     */
    override fun doShowAction(config: DialogLevelConfig) {
        show()
    }

    override fun show() {
        super.show()
        // The first tick is delayed one second so the starting value set in init stays visible for
        // a full second.
        mHandler.postDelayed(countDownRunnable, 1000)
    }


    /**
     * Supplies the dialog's text and countdown length, and handles the button press for one kind
     * of mentorship prompt.
     */
    interface MentorShipRelation {
        public fun messageContent(): String
        public fun buttonText(): String

        public fun duration(): Int
        fun clickButtonAction(v: RoundRelativeLayout)


        public fun titleContent(): String
    }

    companion object {
        class Master : MentorShipRelation {
            var data: Message.MasterRecommend? = null
            override fun clickButtonAction(v: RoundRelativeLayout) {
                //初始化用户
                ChatInfoManager.getOrCreateUser(data?.invitee_id.toString(), data?.invitee_name!!)
                // The invitee id falls back to 0 when data is null, and the request is retried up
                // to 3 times.
                PublicAPI.inviteMaster(data?.invitee_id ?: 0L, LiveCommonData.getStarId()).setRetryCount(3)
                        .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                            override fun onRequestSuccess(result: BaseResult?) {
                                // On success the button is recoloured, made unclickable and
                                // relabelled. Both a 3-second countdown and a 3-second delayed
                                // dismiss then run, and whichever fires first closes the dialog.
                                v.delegate.setBackgroundColor(Color.parseColor("#C04B63"))
                                v.isClickable = false
                                v.findViewById<TextView>(R.id.tvButText).text = "邀请已发送，等待对方确认"
                                val dialog = v.tag as MentorReceiveDialog
                                dialog.duration = 3
                                dialog.mHandler.postDelayed(Runnable { dialog.dismiss() }, 3000)
                            }

                            override fun onRequestFailure(result: BaseResult?) {
                                showError(result)
                            }
                        })
            }

            override fun duration(): Int {
                // Falls back to 6 seconds when data or its countdown is null.
                return data?.countdown ?: 6
            }

            override fun messageContent(): String {
                return "系统为你推荐一位新徒弟"
            }

            override fun buttonText(): String {
                return "认识一下"
            }

            override fun titleContent(): String {
                return "抢新人通知"
            }
        }


        class ApprenTice : MentorShipRelation {
            var data: Message.MasterInvite? = null
            override fun clickButtonAction(v: RoundRelativeLayout) {
                PublicAPI.acceptMaster(data?.inviter_id ?: 0L).setRetryCount(3)
                        .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                            override fun onRequestSuccess(result: BaseResult?) {
                                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                            }

                            override fun onRequestFailure(result: BaseResult?) {
                               showError(result)
                            }

                        })
                // The dialog closes right after the accept request is sent, without waiting for
                // its result.
                if (v.tag != null) {
                    (v.tag as Dialog).dismiss()
                }
                // Requires data to be set, and the chat user is created even if the accept request
                // later fails.
                var userInfo = ChatInfoManager.getOrCreateUser(data?.inviter_id.toString(), data!!.inviter_name)
                ChatInfoManager.addChatInfo(userInfo, "")
                //如果是私信当前直播间
                if ((data?.room_id ?: 0L) == LiveCommonData.getStarId()) {
                    return
                }
                // Goes into StarRoomInfo as 0 for a GM room and 5 otherwise.
                var isOpenPlay = if (data?.isGm_room == true) 0 else 5
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PRIVATE_CHAT, userInfo)
                var starRoomInfo =StarRoomInfo(true, data?.room_id?:0L,data?.room_id?:0L,"","",null,0,0,"",0,0,0L,isOpenPlay,0,null)
                // Needs a current activity, because the non-null assertion throws if there is
                // none.
                ShowUtils.enterRoom(ActivityManager.getInstance().getCurrentActivity()!!, starRoomInfo )

            }

            override fun duration(): Int {
                return data?.countdown ?: 6
            }

            override fun messageContent(): String {
                return "${data?.inviter_name}\n" + "欢迎你来到星光派~想跟你交个朋友"
            }

            override fun buttonText(): String {
                return "去认识"
            }

            override fun titleContent(): String {
                return "星光派欢迎你"
            }
        }

        /**
         * Errors are shown as a toast only in the test environment and only when a result is
         * present; otherwise they are silent.
         */
        fun showError(result: BaseResult?) {
            if (result != null && EnvironmentUtils.Config.isTestEnvironment()) {
                PromptUtils.showToast(result.message)
            }
        }


    }

}
