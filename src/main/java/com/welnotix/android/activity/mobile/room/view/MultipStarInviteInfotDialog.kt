package com.welnotix.android.activity.mobile.room.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

import okhttp3.RequestBody

class MultipStarInviteInfotDialog : AutoDismissDialog() {
    var isCancel = false
    override var millisInFuture: Long = 20 * 1000
    override var countDownInterval: Long = 100

    var data: InvitePKData? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back press and outside touches don't close it, so it ends through a button or the
        // countdown.
        isCancelable = false
        val window: Window? = dialog?.window
        window?.setGravity(Gravity.CENTER)
        // Full-screen window with no dim and a transparent background, so only the inflated layout
        // shows.
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_multip_star_pk_invite_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With data null the text views keep their layout defaults, but the buttons are still
        // wired.
        data?.let {
            requireView().findViewById<TextView>(R.id.tvTitle).text = it.nickname
            requireView().findViewById<TextView>(R.id.tvStarId).text = "ID ${it.uid}"
            requireView().findViewById<TextView>(R.id.tvNegativeBut).text = "拒绝"

            if (isCancel) {
                requireView().findViewById<TextView>(R.id.tvMessage).text = "好遗憾哦，你的邀请被取消了"
                requireView().findViewById<TextView>(R.id.tvNegativeBut).visibility = View.GONE
                requireView().findViewById<View>(R.id.tvButLine).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPositiveBut).text =
                    "我知道了(${millisInFuture / 1000}s)"
            } else {
                if (it.host_nickname.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvMessage).text =
                        "向你发来了挑战书，邀请你去多人PK房内战斗，是否迎战？"
                } else {
                    requireView().findViewById<TextView>(R.id.tvMessage).text =
                        "向你发来了挑战书，邀请你去${it.host_nickname}多人PK房内战斗，是否迎战？"
                }
                requireView().findViewById<TextView>(R.id.tvNegativeBut).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.tvButLine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvPositiveBut).text =
                    "同意（${millisInFuture / 1000}s）"
            }
        }
        // Integer division shows whole seconds: with 100 ms ticks, 19950 ms left reads "19s".
        timeCount = (object : TimeCount {
            override fun ontick(millisUntilFinished: Long) {
                if (isCancel) {
                    requireView().findViewById<TextView>(R.id.tvPositiveBut).text =
                        "我知道了(${millisUntilFinished / 1000}s)"
                } else {
                    requireView().findViewById<TextView>(R.id.tvPositiveBut).text =
                        "同意（${millisUntilFinished / 1000}s）"
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvNegativeBut).setOnClickListener {
            handleInvite(0)
        }
        requireView().findViewById<TextView>(R.id.tvPositiveBut).setOnClickListener {
            handleInvite(1)
        }
    }

    fun showCancel(user: InvitePKData, manager: FragmentManager, tag: String= "MultipStarInviteInfotDialog") {
        data = user
        isCancel = true
        // Set before show() because onViewCreated and the countdown read millisInFuture when the
        // view is built; 5 s here against 20 s for invites.
        millisInFuture = 5 * 1000
        this.show(manager, tag)
    }

    fun showInvite(user: InvitePKData, manager: FragmentManager, tag: String = "MultipStarInviteInfotDialog") {
        data = user
        isCancel = false
        millisInFuture = 20 * 1000
        this.show(manager, tag)
    }

    // type: 0 = decline, 1 = accept
    private fun handleInvite(type: Int) {
        // In cancel mode no request is sent and either button only closes the dialog.
        if (isCancel) {
            dismiss()
        } else {
            val jsonHelper = PostJsonHelper()
            // Needs data to be set, as showInvite and showCancel do; shown with data null, this
            // throws.
            jsonHelper.put("uid", data!!.uid)
            jsonHelper.put("type", type)
            val requestBody: RequestBody = jsonHelper.create()
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
                .handlePKInvite(requestBody).setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    // On failure the dialog stays open so the user can try again; a toast appears
                    // only when the server sent a message.
                    override fun onRequestFailure(result: BaseResult?) {
                        result?.serverMsg?.let {
                            PromptUtils.showToast(it)
                        }
                    }
                    override fun onRequestSuccess(result: BaseResult?) {
                        // Closes only after the server accepts the reply.
                        dismiss()
                    }
                })
        }
    }
}
