/*
 * Handles the result of a chat-up request made from PPPersonalInfoFragment. A failure with code
 * 100004 opens a recharge tip dialog whose confirm button tracks an event and calls the fragment's
 * showPayLiveDialog. Any other failure shows a toast. On success, the returned gift name goes to
 * the fragment's greeting animation.
 */
package com.elvedor.android.fragment

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.bean.PPChatUpResult
import com.elvedor.android.dialog.PPTipDialog

class ChatUpToAnchorCallback(private val fragment: PPPersonalInfoFragment) :
    RequestCallback<PPChatUpResult> {
    override fun onRequestFailure(result: PPChatUpResult?) {
        // A null result gives a null code, so it falls through to the toast branch.
        if (result?.code == 100004) {
            // This screen start is paired with the screen end reported in the dismiss listener
            // below, which fires however the dialog closes.
            SensorsUtils.getSharedInstance().reportScreenStart("Aftc005")
            PPTipDialog.DialogStepBuilder.createSteps()
                .setContext(fragment.requireContext())
                .setTitle("您的余额不足")
                .setContent("充值后就可以立即发起搭讪别让ta等太久哦~")
                .setConfirmText("立即充值")
                .setCancelListener {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Aftc005b002")
                }.setConfirmListener {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Aftc005b001")
                    fragment.showPayLiveDialog()
                }.build().apply {
                    setCanceledOnTouchOutside(true)
                    setCancelable(true)
                    setOnDismissListener {
                        SensorsUtils.getSharedInstance().reportScreenEnd("Aftc005")
                    }
                }.show()
        } else {
            val text = result?.serverMsg ?: "网络请求错误"
            PromptUtils.showToast(text)
        }
    }

    override fun onRequestSuccess(result: PPChatUpResult?) {
        // gift_name is passed on as null when the result or its data is null.
        fragment.showUserSayHelloAnim(result?.data?.gift_name)
    }
}
