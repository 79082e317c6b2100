/*
 * Bottom-anchored, full-width dialog that shows and changes two server-side flags, allow and
 * follow, through the ApiHostService lianmai setting calls. show() fetches the current pair and
 * writes it into the two CheckedTextViews. A click sends a new pair through setLianmaiSetting,
 * which on success broadcasts ISSUE_REFRESH_LIANMAI_INVITELIST and fetches again. The click
 * handlers never set isChecked themselves, so the checkboxes change only when a fetch result
 * arrives. Every request carries TAG, which dismiss() passes to RetrofitManager.unregister.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.StarMicAllowResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

class RoomStarAudioSettingDialog(context: Context?) :
    BaseDialog(context, R.layout.dialog_room_star_audio_setting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
    /**
     * Tag attached to every request from this dialog and handed to RetrofitManager.unregister on
     * dismiss.
     */
    val TAG = RoomStarAudioSettingDialog::class.java.simpleName

    init {
        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        // A dim amount of zero leaves the content behind the bottom sheet undimmed.
        window?.setDimAmount(0f)
        setCancelable(true)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        findViewById<CheckedTextView>(R.id.ctv_allowAudio).setOnClickListener{
            // Turning audience requests off asks for confirmation first
            if (findViewById<CheckedTextView>(R.id.ctv_allowAudio).isChecked) {
                val dialog = UiAlertDialog(context)
                dialog.setMessage("不再允许观众申请连线后，申请列表不会被清空，当前正在连麦的，不会被中断")
                dialog.setPositiveButton("确认关闭") { dialog, _ ->
                    dialog?.dismiss()
                    // The state is read when the dialog is confirmed, not when it was shown. If
                    // allow is checked and follow is not, this sends (false, false).
                    setLianmaiSetting(!findViewById<CheckedTextView>(R.id.ctv_allowAudio).isChecked,
                        findViewById<CheckedTextView>(R.id.ctv_allowFollower).isChecked)
                }
                dialog.show()
            } else {
                // Enabling needs no confirmation. From unchecked allow and checked follow, this
                // sends (true, true).
                setLianmaiSetting(!findViewById<CheckedTextView>(R.id.ctv_allowAudio).isChecked,
                    findViewById<CheckedTextView>(R.id.ctv_allowFollower).isChecked)
            }
        }

        findViewById<CheckedTextView>(R.id.ctv_allowFollower).setOnClickListener{
            // Only the follow flag is inverted. The allow flag is resent unchanged so the server
            // always receives both values.
            setLianmaiSetting(findViewById<CheckedTextView>(R.id.ctv_allowAudio).isChecked,
                !findViewById<CheckedTextView>(R.id.ctv_allowFollower).isChecked)
        }
    }

    private fun getLianmaiSetting() {
        // With no token, the method returns without a request and the checkboxes keep their
        // current state.
        val userToken = UserUtils.getTokenKey() ?: return
        val map = mutableMapOf<String, Any>()
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
            .getLianmaiSetting(userToken)
            .setTag(TAG).retry(3)
            .enqueue(object : RequestCallback<StarMicAllowResult> {
                override fun onRequestSuccess(result: StarMicAllowResult?) {
                    // A null result leaves both checkboxes unchanged.
                    result?.let { starMicAllowResult ->
                        findViewById<CheckedTextView>(R.id.ctv_allowAudio)?.let { ctv ->
                            ctv.isChecked = starMicAllowResult.isAllow
                        }
                        findViewById<CheckedTextView>(R.id.ctv_allowFollower)?.let { ctv ->
                            ctv.isChecked = starMicAllowResult.isFollow
                        }
                    }
                }

                override fun onRequestFailure(result: StarMicAllowResult?) {

                }
            })
    }

    fun setLianmaiSetting(allowValue: Boolean, followValue: Boolean) {
        // With no token, no request is sent and nothing is notified.
        val userToken = UserUtils.getTokenKey() ?: return
        val map = mutableMapOf<String, Boolean>()
        map["allow"] = allowValue;
        map["follow"] = followValue;
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
            .setLianmaiSetting(userToken, map)
            .setTag(TAG).retry(3)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    // Observers of this key are told first, and then the dialog fetches again so
                    // its checkboxes match what the server stored.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_LIANMAI_INVITELIST)
                    getLianmaiSetting()
                }

                override fun onRequestFailure(result: BaseResult?) {

                }
            })
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the dialog has closed and uses the same TAG that every request here was
        // tagged with.
        RetrofitManager.unregister(TAG)
    }

    override fun show() {
        super.show()
        // A fetch runs on every show, so reopening the dialog reloads both flags from the server.
        getLianmaiSetting()
    }
}
