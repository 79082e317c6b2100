/*
 * Shows a bottom-sheet dialog for a multi-anchor PK invitation. It asks the server for the current
 * invite state, and the answer decides the mode: either the user picks and invites three anchors,
 * or an existing invite is shown with a cancel button. getInviteInfo sets isAdd and inViteResult
 * from the response, then either shows the fragment or rebuilds the visible one through initView.
 * initView binds the three InviteStarPKItemView slots under the keys 2 to 4 and registers for PK
 * notifications, and those notifications trigger further refreshes. The slot views call back
 * through onResult and onInviteResullt, and observers are removed in dismiss.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.FragmentManager

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.cloudapi.result.PKWaitResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

import com.zallevan.android.R

import kotlinx.android.synthetic.main.layout_pk_invite_dialog.*

class PKInviteResultDialog : BaseDialogFragment(), InviteStarPKItemView.StarCheckListener, OnDataChangeObserver {
    // Holds the last response with status 0 to 3 and a non-empty member list. It is null when no
    // invite is active or the request failed, and initView reads it to fill the slots.
    var inViteResult: InviteInfo? = null
    // Maps the slot keys 2, 3 and 4 to their item views, so initView can place members by a
    // running index.
    var starData: MutableMap<Int, InviteStarPKItemView> = mutableMapOf()
    // When true, the button sends invites; when false, it asks to cancel the existing invite.
    // show, getInviteInfo and changeView all overwrite it.
    var isAdd = true
    // Holds the ids reported through onResult. Because it is a set, a repeated success for the
    // same id counts once.
    var resultSet: MutableSet<String> = mutableSetOf()
    var resultInviteSet: MutableSet<String> = mutableSetOf()
    override fun onResult(id: String, isSuccess: Boolean) {
        if (isSuccess) {
            resultSet.add(id)
        } else {
            resultSet.remove(id)
        }
        // The button becomes usable only when at least three ids are in the set. For example, two
        // ids leave it at 0.4 alpha and unclickable.
        if (resultSet.size > 2) {
            tvInvite.alpha = 1f
            tvInvite.isClickable = true
        } else {
            tvInvite.alpha = 0.4f
            tvInvite.isClickable = false
        }
    }

    override fun onInviteResullt(id: String, isSuccess: Boolean) {
        if (isSuccess) {
            resultInviteSet.add(id)
        } else {
            resultInviteSet.remove(id)
        }
        // Runs only when exactly three invites have succeeded. It switches to cancel mode,
        // refetches with a null manager so the dialog rebuilds in place instead of being shown
        // again, notifies progress listeners and hides the keyboard.
        if (resultInviteSet.size == 3) {
            isAdd = false
            changeView(false)
            getInviteInfo(null)

            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MULTI_PK_PROGRESS_CHANGE)
            InputMethodUtils.hideSoftInputForActivity(activity)
        }
    }

    // Reacts only to the three keys registered at the end of initView; any other key falls through
    // to the empty branch.
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        issue?.let {
            when (it) {
                IssueKey.ISSUE_MULTI_PK_LINE_NOTIFY -> {
                    getInviteInfo(null)
                    if (data is InvitePKData) {
                        // The null check skips the text update when the view no longer exists by
                        // the time the notification arrives.
                        tvWait?.let { it.text = "前方有" + data.count + "组主播正在排队，预计等待" + data.time + "分钟" }
                    }
                }
                IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY -> {
                    getInviteInfo(null)
                }
                IssueKey.ISSUE_MULTI_PK_ENTER_ROOM -> {
                    // Dismisses only a dialog that is currently showing, so entering the room
                    // while the dialog is closed does nothing.
                    dialog?.let {
                        if (it.isShowing) {
                            dismiss()
                        }
                    }
                }
                else -> {
                }
            }
            Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_invite_dialog, container, false)
    }

    // The mode passed in is provisional, because the network response in getInviteInfo overwrites
    // isAdd before the fragment is actually shown.
    fun show(supportFragmentManager: FragmentManager?, isAdd: Boolean) {
        this.isAdd = isAdd
        getInviteInfo(supportFragmentManager)
    }

    fun getInviteInfo(supportFragmentManager: FragmentManager?) {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
                .getInviteInfo(LiveCommonData.getStarId()).setTag(TAG)
                .enqueue(object : NetCallBack<InviteInfo>() {
                    override fun onRequestSuccess(result: InviteInfo?) {
                        result?.let {
                            // Statuses 0 to 3 with members mean an active invite. For example,
                            // status 2 with two members selects cancel mode, while status 4 or an
                            // empty member list selects invite mode.
                            if ((it.status == 0 ||
                                            it.status == 1 ||
                                            it.status == 2 ||
                                            it.status == 3) &&
                                    !CheckUtils.isEmpty(result.members)
                            ) {
                                isAdd = false
                                inViteResult = result
                            } else {
                                isAdd = true
                                inViteResult = null
                            }
                        }
                        // With a manager, the fragment is shown, and its onViewCreated then calls
                        // initView. Without one, only a dialog whose view already exists is
                        // rebuilt.
                        supportFragmentManager?.let {
                            show(it, "PKInviteResultDialog")
                        } ?: run {
                            if (view != null) initView()
                        }
                    }

                    // On failure isAdd keeps its old value. The stale invite is cleared after show
                    // is requested; since the show transaction commits later, initView sees null.
                    override fun onRequestFailure(result: InviteInfo?) {
                        supportFragmentManager?.let {
                            show(it, "PKInviteResultDialog")
                        }
                        inViteResult = null
                    }
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // Anchors the window to the bottom at full width and 405dp height, with no dimming and a
    // transparent background; a touch outside cancels it.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        var window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.AnimationDialog)
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(405))
    }

    // Runs on first view creation and again after each refresh, so all slot and listener wiring is
    // reapplied every time.
    private fun initView() {
        starIdTop.currIndex = 2
        starIdNext.currIndex = 3
        starIdLast.currIndex = 4

        // Keys equal each view's currIndex, so lookups by 2 to 4 and the indexes passed to
        // sendInvite refer to the same views.
        starData[starIdTop.currIndex] = starIdTop
        starData[starIdNext.currIndex] = starIdNext
        starData[starIdLast.currIndex] = starIdLast

        starIdTop.checker = this
        starIdNext.checker = this
        starIdLast.checker = this
        tvInvite.setOnClickListener {
            if (isAdd) {
                inviteAll()
            } else {
                cancel()
            }
        }

        // In invite mode the button stays unclickable until onResult counts enough ids;
        // changeView(false) below makes it clickable in cancel mode.
        tvInvite.isClickable = !isAdd

        getWaitTime()

        //如果当前我就是发起方主播
        inViteResult?.let {
            // Decides between editable slots, which bindUser fills with the room id, and read-only
            // slots filled by showInvitedUser.
            val isSelfStar: Boolean = it.uid == UserUtils.getUserId()

            if (!isSelfStar) {
                tvInvite.visibility = View.VISIBLE
                tvWait.visibility = View.GONE
                tvOhterHint.visibility = View.GONE
            } else {
                tvInvite.visibility = View.VISIBLE
                tvWait.visibility = View.VISIBLE
                tvOhterHint.visibility = View.GONE
            }
            // The index starts at 2 and advances only for members other than the current user. For
            // example, [self, A, B, C] puts A in 2, B in 3 and C in 4. A fifth member would reach
            // key 5, which has no view, so the call is skipped.
            var index = 2
            it.members?.forEach { member ->
                if (member.uid.toLong() == UserUtils.getUserId()) {
                    return@forEach
                }

                if (isSelfStar) {
                    starData[index]?.bindUser(member, it.room_id)
                } else {
                    starData[index]?.showInvitedUser(member)
                }
                index++
            }
        }
        // Applied last, so the button style matches the mode chosen by the latest response.
        changeView(isAdd)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_LINE_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, this)
    }

    // Fills the queue text, using 0 when the result or its fields are null. A failed request
    // leaves the current text unchanged.
    fun getWaitTime() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
                .getWaitTime().setTag(TAG)
                .enqueue(object : NetCallBack<PKWaitResult>() {
                    override fun onRequestSuccess(result: PKWaitResult?) {
                        tvWait?.let { it.text = "前方有" + (result?.count ?: 0) + "组主播正在排队，预计等待" + (result?.time ?: "0") + "分钟" }
                    }

                    override fun onRequestFailure(result: PKWaitResult?) {

                    }
                })
    }

    override fun dismiss() {
        super.dismiss()
        // Unregisters from all keys only after the dialog has been closed through this method.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    // Passes each slot its own key from starData.
    private fun inviteAll() {
        starIdTop.sendInvite(2)
        starIdNext.sendInvite(3)
        starIdLast.sendInvite(4)
    }

    // Only the negative button sends the cancel request. On success it closes both dialogs and
    // broadcasts the invite notification so other observers refresh; on failure it shows the
    // server message as a toast if there is one.
    private fun cancel() {
        UiAlertDialog(context)
                .setMessage("取消将失去和小伙伴pk的机会，\n请三思哦~")
                .setNegativeButton("取消邀请", DialogInterface.OnClickListener { dialogInterface, _ ->
                    RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
                            .cancelInvite(PostJsonHelper().putRoomId().putToken().create()).setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
                                override fun onRequestSuccess(result: BaseResult?) {
                                    dialogInterface?.dismiss()
                                    dismiss()
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY)
                                }

                                override fun onRequestFailure(result: BaseResult?) {
                                    result?.serverMsg?.let {
                                        PromptUtils.showToast(it)
                                    }
                                }
                            })
                })
                .setPositiveButton("继续邀请").show()
    }

    // Stores the mode even when there is no view yet, so a later initView still has it. Invite
    // mode leaves alpha and clickability to onResult and initView.
    private fun changeView(isAdd: Boolean) {
        this.isAdd = isAdd
        view ?: return
        if (isAdd) {
            tvInvite.setBackgroundResource(R.drawable.lianmai_match_restart_but_bg)
            tvInvite.setTextColor(Color.WHITE)
            tvInvite.text = "确定"
        } else {
            tvInvite.setBackgroundResource(R.drawable.shap_bg_white_22)
            tvInvite.text = "取消邀请"
            tvInvite.alpha = 1f
            tvInvite.isClickable = true
            tvInvite.setTextColor(Color.parseColor("#FFA3A3A3"))
        }
    }
}
