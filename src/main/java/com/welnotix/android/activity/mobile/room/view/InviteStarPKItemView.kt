/*
 * Implements one invite slot for a multi-PK room: the user types a star id, the id is checked
 * against the server after a one-second delay, and an invite can then be sent for the slot index.
 * The view switches between an editable input state (resetInput) and a read-only bound state
 * (bindUser), which shows the nickname and a status hint. While attached to a window it observes
 * ISSUE_MULTI_PK_INVITE_NOTIFY and rebinds itself when a notification's uid matches the entered
 * id. Validation and invite outcomes are reported through the StarCheckListener held in checker.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.cloudapi.result.InviteUser
import com.welnotix.android.cloudapi.result.InviteValidateResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.BaseTextWatcher
import com.zallevan.android.R

import kotlinx.android.synthetic.main.layout_invite_star_pk_item.view.*

import okhttp3.RequestBody

class InviteStarPKItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    RelativeLayout(context, attrs, defStyleAttr), OnDataChangeObserver {
    /**
     * Slot index used as the default for sendInvite; while it is 0, sendInvite returns without
     * sending anything.
     */
    var currIndex = 0
    /**
     * Last bound user; its index overrides the argument in sendInvite, and tvCancel rebinds it.
     */
    var userResult: InviteUser? = null
    /**
     * Set by every bindUser call, so calls that use the default reset it to 0; sendInvite sends 0
     * as an empty assign_room_id.
     */
    var roomid: Long = 0
    var checker: StarCheckListener? = null
    /**
     * Set to null on detach, so the safe calls that post or clear tasks do nothing afterwards.
     */
    var taskHandler: Handler? = Handler()
    /**
     * Filled by a successful validation or by bindUser, then reused as the nickname of users
     * rebuilt after an invite or a notification.
     */
    var nickName = ""
    /**
     * Holds the latest typed id; the delayed task reads it when it runs, not when it is posted.
     */
    var currUserid: String =""

    /**
     * onResult reports a validation outcome and onInviteResullt reports an invite outcome, each
     * with the id involved.
     */
    interface StarCheckListener {
        fun onResult(id: String, isSuccess: Boolean)
        fun onInviteResullt(id: String, isSuccess: Boolean)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_invite_star_pk_item, this, true)
        setupListeners()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removeObserver in onDetachedFromWindow, so notifications arrive only while
        // the view is attached.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY, this)
    }

    private fun setupListeners() {
        etStartId!!.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int, count: Int
            ) {
                if (s != null) {
                    // tvStarName is visible only in the bound state, so text set by bindUser or
                    // resetInput never starts a validation.
                    if (tvStarName.visibility == View.VISIBLE) {
                        return
                    }
                    // Example: typing "12" then "123" posts two tasks; both run after their 1000
                    // ms and both validate "123", because each reads currUserid at run time.
                    if (s.length > 1) {
                        currUserid = s.toString()
                        taskHandler?.postDelayed({
                            requestValidate(currUserid)
                        }, 1000)
                    } else {
                        // An id of zero or one character sends no request and only clears the
                        // hint.
                        tvHint?.text = ""
                    }
                }
            }
        })
        // Stops Android from saving and restoring the field's text, so a state restore does not
        // refill it and trigger the watcher.
        etStartId!!.isSaveEnabled = false
        tvChange!!.setOnClickListener {
            resetInput()
        }
        tvAdd!!.setOnClickListener {
            sendInvite()
        }
        // Clears the field and, if a user was bound earlier, returns to that user's bound display.
        tvCancel!!.setOnClickListener {
            etStartId!!.setText("")
            userResult?.let {
                bindUser(it)
            }
        }
        tvAgain!!.setOnClickListener {
            sendInvite()
        }
        tvSubstitution!!.setOnClickListener {
            resetInput()
        }
    }

    private fun requestValidate(id: String) {
        val cryliteApiV5 = RetrofitManager
            .getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
        cryliteApiV5.inviteValidate(id).setClass(InviteValidateResult::class.java)
            .enqueue(object : RequestCallback<InviteValidateResult> {
                override fun onRequestFailure(result: InviteValidateResult?) {
                    // The server message is shown only when present, but the listener is always
                    // told that validation failed.
                    result?.serverMsg?.let {
                        showErrorHint(it)
                    }
                    checker?.onResult(id, false)
                }

                override fun onRequestSuccess(result: InviteValidateResult?) {
                    // With a null nickname the listener is not called and the hint is left
                    // unchanged.
                    result?.nickname?.let {
                        nickName = it
                        showNicknameHint(it)
                        checker?.onResult(id, true)
                    }
                }
            })
    }

    /**
     * Clears the text before hiding tvStarName, so the watcher returns early on this change. The
     * field is then made editable again, focused, and the keyboard is shown.
     */
    private fun resetInput() {
        etStartId!!.setText("")
        tvHint!!.text = ""
        tvChange!!.visibility = GONE
        tvAdd!!.visibility = VISIBLE
        tvCancel!!.visibility = VISIBLE
        tvAgain!!.visibility = GONE
        tvSubstitution!!.visibility = GONE
        tvStarName!!.visibility = GONE
        rlContent.apply {
            delegate.setBackgroundColor(Color.WHITE)
            delegate.setStrokeColor(Color.WHITE)
        }
        etStartId!!.isFocusable = true
        etStartId!!.isFocusableInTouchMode = true
        etStartId!!.isCursorVisible = true
        etStartId!!.requestFocus()
        InputMethodUtils.showSoftInput2(etStartId)
    }


    private fun showErrorHint(msg: String) {
        tvHint!!.setTextColor(Color.parseColor("#ffff3961"))
        tvHint!!.text = msg
    }

    private fun showAgreedHint(msg: String) {
        tvHint!!.setTextColor(Color.parseColor("#FF999999"))
        tvHint!!.text = msg
    }

    private fun showNicknameHint(name: String) {
        tvHint!!.setTextColor(Color.parseColor("#FF999999"))
        tvHint!!.text = "昵称：" + name
    }

    private fun showWaitingHint(msg: String) {
        tvHint!!.setTextColor(Color.parseColor("#FFFA8A2A"))
        tvHint!!.text = msg
    }

    /**
     * Only empties the hint and the field; buttons, background and focus state stay as they were.
     */
    fun clearInput() {
        tvHint!!.text = ""
        etStartId!!.setText("")
    }

    /**
     * Binds with isOther set and a room of 0, then hides every action button, so even a refused
     * invite offers no retry.
     */
    fun showInvitedUser(user: InviteUser) {
        bindUser(user, 0, true)
        tvChange!!.visibility = GONE
        tvAgain!!.visibility = GONE
        tvSubstitution!!.visibility = GONE
    }

    /**
     * Puts the row into the read-only state. tvStarName is made visible before setText(user.uid),
     * so the watcher ignores the uid. A status outside 0 to 2 leaves the previous hint text in
     * place.
     */
    fun bindUser(user: InviteUser, room: Long = 0, isOther: Boolean = false) {
        roomid = room
        userResult = user
        nickName = user.nickname ?: ""
        etStartId.apply {
            isFocusable = false
            isCursorVisible = false
            hint = ""
        }
        tvAdd!!.visibility = GONE
        tvCancel!!.visibility = GONE
        tvAgain!!.visibility = GONE
        tvSubstitution!!.visibility = GONE
        tvStarName!!.visibility = VISIBLE
        etStartId!!.setText(user.uid)
        tvStarName!!.text = user.nickname
        rlContent.apply {
            delegate.setBackgroundColor(Color.TRANSPARENT)
            delegate.setStrokeColor(Color.TRANSPARENT)
        }

        // 0: 等待同意，1: 已同意，2: 已拒绝
        when (user.status) {
            0 -> {
                showWaitingHint("等待主播同意")
            }
            1 -> {
                showAgreedHint("已同意")
            }
            2 -> {
                showErrorHint("主播已拒绝")
                tvChange!!.visibility = GONE
                // Retry and substitution are offered only for invites that are not marked as
                // someone else's.
                if (!isOther) {
                    tvAgain!!.visibility = VISIBLE
                    tvSubstitution!!.visibility = VISIBLE
                }
            }
        }
    }

    /**
     * Example: a notification with uid 123 and type 0, while the field holds "123", rebinds with
     * status 2, the refused state with Again and Substitution showing. Any other type rebinds with
     * status 1. The rebind also resets roomid to 0.
     */
    override fun onDataChanged(issueKey: IssueKey?, value: Any?) {
        when (issueKey) {
            IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY -> {
                if (value != null) {
                    if (value is InvitePKData) {
                        // Returns early on an empty field, so the numeric comparison below is
                        // never made on empty text.
                        if (etStartId.text.isNullOrEmpty()) return
                        if (value.uid == etStartId!!.text.toString().toLong()) {
                            bindUser(
                                InviteUser(
                                    etStartId!!.text.toString(),
                                    nickName, "",
                                    currIndex,
                                    "",
                                    if (value.type == 0) 2 else 1
                                )
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending delayed validations before the handler is discarded.
        taskHandler?.removeCallbacksAndMessages(null)
        taskHandler = null
        DataChangeNotification.getInstance().removeObserver(this)
    }

    fun sendInvite(index: Int = currIndex) {
        if (index == 0) return
        // Example: with currIndex 2 and a bound user whose index is 3, the request sends index 3.
        var realIndex = userResult?.let {
            it.index
        } ?: index
        // The uid is read from the field as it is at send time, not from userResult.
        val body: RequestBody = PostJsonHelper()
            .put("assign_room_id", if (roomid == 0L) "" else roomid)
            .put("index", realIndex)
            .put("uid", etStartId!!.text.toString())
            .create()
        RetrofitManager
            .getApiService(
                APIConfig.getCryoliteApiV5Url(),
                ApiV5Service::class.java
            )
            .invite(body)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    result?.let { result ->
                        result.serverMsg?.let {
                            showErrorHint(it)
                        }
                    }
                    // Reports failure with the field's current text, whether or not a server
                    // message was shown.
                    checker?.onInviteResullt(etStartId.text.toString(), false)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    // Rebinds with a last argument of 0, the waiting status in bindUser's status
                    // comment, using the current nickName and currIndex, before the listener is
                    // told of success.
                    bindUser(
                        InviteUser(
                            etStartId!!.text.toString(),
                            nickName,
                            "",
                            currIndex,
                            "",
                            0
                        )
                    )
                    checker?.onInviteResullt(etStartId.text.toString(), true)
                }
            })
    }
}
