/*
 * Lets the user see and bind an invite code. On start, checkBindStatus asks the server for the
 * state. Status 0 leaves the field editable with the button shown. Status 1 fills in the bound
 * code and locks the field. The button is enabled only while the field has text, and it posts the
 * trimmed code as JSON with the user's token. A result whose serverMsg is empty counts as success:
 * it shows a toast and closes the screen. Any other result shows the error line. Every request
 * carries TAG so onDestroy can unregister them together.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.InviteCodeResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

class InviteCodeActivity : ActionBarActivity() {
    /**
     * This tag is set on both requests and then passed to RetrofitManager.unregister in onDestroy.
     */
    val TAG: String = InviteCodeActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        title = "邀请码"
        findViewById<EditText>(R.id.tvEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The elvis operator binds tighter than the comparison, so a null text counts as
                // length 0 and leaves the button disabled.
                findViewById<TextView>(R.id.tvCheckBut).isEnabled = s?.length ?: 0 > 0
            }

        })
        findViewById<TextView>(R.id.tvCheckBut).setOnClickListener { bindInviteCode() }
        checkBindStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        RetrofitManager.unregister(TAG)
    }

    /**
     * Picks the message in this order: serverMsg, then message, then the fixed fallback text,
     * which also applies when result is null.
     */
    private fun bindFail(result: InviteCodeResult?) {
        var msg = "邀请码无效，请确认邀请码是否正确"
        if (result != null) {
            if (!TextUtils.isEmpty(result.serverMsg)) {
                msg = result.serverMsg
            } else if (!TextUtils.isEmpty(result.message)) {
                msg = result.message
            }
        }
        findViewById<TextView>(R.id.tvError).apply {
            visibility = View.VISIBLE
            text = msg
        }
    }

    private fun bindSuccess(msg: String) {
        findViewById<TextView>(R.id.tvError).visibility = View.GONE
        PromptUtils.showToast(msg)
        finish()
    }

    fun bindInviteCode() {
        findViewById<EditText>(R.id.tvEdit).apply {
            // Surrounding whitespace is trimmed, so "  AB12 " is sent as "AB12".
            val invite_code = text.toString().trim()
            val userCenterHost: String = APIConfig.getUserUrl()
            val service = RetrofitManager.getApiService(userCenterHost, ApiV5Service::class.java)
            val values = PostJsonHelper().put("invite_code", invite_code).create()
            val request = service.partnerBind(UserUtils.getTokenKey(), values)
            request.setTag(TAG).setClass(InviteCodeResult::class.java).enqueue(object : RequestCallback<InviteCodeResult> {
                override fun onRequestFailure(result: InviteCodeResult?) {
                    bindFail(result)
                }

                // Even on the success callback, a non-empty serverMsg is shown as an error; a null
                // result is treated as a successful bind.
                override fun onRequestSuccess(result: InviteCodeResult?) {
                    if (result == null) {
                        bindSuccess("绑定成功")
                    } else {
                        if (TextUtils.isEmpty(result.serverMsg)) {
                            bindSuccess("绑定成功")
                        } else {
                            bindFail(result)
                        }
                    }
                }
            })
        }
    }

    fun checkBindStatus() {
        val userCenterHost: String = APIConfig.getUserUrl()
        val request = RetrofitManager.getApiService(userCenterHost, ApiV5Service::class.java).partnerBindStatus()
        request.setTag(TAG).setClass(InviteCodeResult::class.java).enqueue(object : RequestCallback<InviteCodeResult> {
            override fun onRequestSuccess(result: InviteCodeResult?) {
                if (result == null) {
                    return
                }
                // Statuses other than 0 and 1 leave the views as the layout defined them; a null
                // result or a failed request also changes nothing.
                if (result.status == 0) {
                    findViewById<TextView>(R.id.tvCheckBut).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.tvEdit).isEnabled = true
                } else if (result.status == 1) {
                    findViewById<TextView>(R.id.tvCheckBut).visibility = View.GONE
                    findViewById<EditText>(R.id.tvEdit).isEnabled = false
                    findViewById<EditText>(R.id.tvEdit).setText(result.inviteCode)
                }

            }

            override fun onRequestFailure(result: InviteCodeResult?) {
            }

        })
    }
}
