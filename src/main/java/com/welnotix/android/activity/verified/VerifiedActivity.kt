/*
 * Collects a real name and ID number, asks the user-center service for a verify token, runs the
 * face check with that token through RPVerifyManager, and then asks the server for the final
 * status. The token is kept in verifyToken between the token request and the face-check callback.
 * The activity registers itself as the manager's single result listener in onCreate and removes
 * itself in onDestroy. The "CAN_BACK_TAG" extra controls both the action bar back button and the
 * system back key.
 */
package com.welnotix.android.activity.verified

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.VerifyTokenResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.UserCenterV1Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.RPVerifyManager
import com.zallevan.android.R

/**
 * 实名认证: the user enters the real name and ID card number, the server hands out a verify
 * token, the face check runs with it (RPVerifyManager), and the server is asked for the result.
 * A passed check refreshes the user info (identity_auth) and closes the screen.
 * Extras: "CAN_BACK_TAG" false keeps the user here until verified; "FEMALE_PRE_SELECT" marks the
 * verification female users need before choosing their sex.
 */
class VerifiedActivity : ActionBarActivity(), View.OnClickListener, RPVerifyManager.OnResultListener {

    /**
     * Read from "CAN_BACK_TAG" in onCreate. When it is false, the back button is hidden and
     * onBackPressed does nothing.
     */
    private var canBack = true
    /**
     * Set only after a non-empty token arrives. onResult needs it for the result query, so a
     * face-check result with no stored token is treated as a failure.
     */
    private var verifyToken: String? = null
    private lateinit var etName: EditText
    private lateinit var etIdCard: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified)
        setTitle(R.string.verified_title)
        canBack = intent.getBooleanExtra("CAN_BACK_TAG", true)
        actionBarController.setBackVisible(canBack)
        // The `!!` makes onCreate fail at once if the layout lacks either field, so onClick can
        // read both without null checks.
        etName = findViewById<EditText>(R.id.etVerifiedName)!!
        etIdCard = findViewById<EditText>(R.id.etVerifiedIdCard)!!
        if (intent.getBooleanExtra("FEMALE_PRE_SELECT", false)) {
            findViewById<TextView>(R.id.tvVerifiedHint)?.setText(R.string.verified_female_hint)
        }
        findViewById<View>(R.id.tvVerifiedSubmit)?.setOnClickListener(this)
        // The manager keeps a single listener, so results go to whichever screen registered last.
        RPVerifyManager.resultListener = this
    }

    override fun onClick(v: View) {
        if (v.id != R.id.tvVerifiedSubmit) return
        // Trimming first means input of only spaces counts as empty and is rejected before any
        // request is made.
        val name = etName.text.toString().trim()
        val idCard = etIdCard.text.toString().trim()
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            PromptUtils.showToast(R.string.verified_input_empty)
            return
        }
        // The dialog stays until the token request answers. Both callbacks dismiss it before doing
        // anything else.
        PromptUtils.showProgressDialog(this, "")
        service().getVerifyToken(name, idCard).setClass(VerifyTokenResult::class.java).enqueue(object : RequestCallback<VerifyTokenResult> {
            override fun onRequestSuccess(result: VerifyTokenResult?) {
                PromptUtils.dismissProgressDialog()
                val token = result?.verifyToken
                // A successful response without a token is handled like a failure, and the face
                // check is not started.
                if (token.isNullOrEmpty()) {
                    PromptUtils.showToast(R.string.verified_failed)
                    return
                }
                verifyToken = token
                RPVerifyManager.startVerify(this@VerifiedActivity, token)
            }

            override fun onRequestFailure(result: VerifyTokenResult?) {
                PromptUtils.dismissProgressDialog()
                val msg = result?.serverMsg
                // Shows the server's message when there is one, and the generic failure text
                // otherwise.
                if (!msg.isNullOrEmpty()) PromptUtils.showToast(msg) else PromptUtils.showToast(R.string.verified_failed)
            }
        })
    }

    /**
     * The face check has ended; only the server's result counts.
     */
    override fun onResult(success: Boolean, msg: String?) {
        // Copied into a local so the null check below smart-casts it for the request.
        val token = verifyToken
        // A failed check shows the manager's message, or the generic text when it gives none, and
        // the server is not asked.
        if (!success || token == null) {
            PromptUtils.showToast(if (msg.isNullOrEmpty()) getString(R.string.verified_failed) else msg)
            return
        }
        service().getverifyResult(UserUtils.getUserId(), token).setClass(VerifyTokenResult::class.java).enqueue(object : RequestCallback<VerifyTokenResult> {
            override fun onRequestSuccess(result: VerifyTokenResult?) {
                // Only status 1 counts as passed. Any other status, or a null result, shows the
                // failure toast and leaves the screen open for another try.
                if (result?.verifyStatus == 1) {
                    // The user info is refreshed through the command center before the screen
                    // closes with RESULT_OK.
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                    PromptUtils.showToast(R.string.verified_success)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    PromptUtils.showToast(R.string.verified_failed)
                }
            }

            override fun onRequestFailure(result: VerifyTokenResult?) {
                PromptUtils.showToast(R.string.verified_failed)
            }
        })
    }

    companion object {
        /** Extra: true when the check is part of an anchor (star) application. */
        const val IS_STAR_APPLY = "IS_STAR_APPLY"
    }

    /**
     * Looks up the service for the user-center base URL again on each request.
     */
    private fun service(): UserCenterV1Service =
        RetrofitManager.getApiService(APIConfig.getUserUrl(), UserCenterV1Service::class.java)

    override fun onBackPressed() {
        if (canBack) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The identity check leaves the listener alone if a newer screen has already replaced this
        // one.
        if (RPVerifyManager.resultListener === this) {
            RPVerifyManager.resultListener = null
        }
        super.onDestroy()
    }
}
