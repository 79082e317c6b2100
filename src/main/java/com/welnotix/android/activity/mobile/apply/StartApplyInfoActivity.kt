/*
 * Collects a phone number, a category and an agent, then submits them as a single apply request.
 * Each selection opens its own picker screen, and the choice returns through onActivityResult. The
 * mAgentId and mCategoryId fields, together with the phone text, decide in checkStatus whether the
 * submit button is styled as enabled and is clickable. On submit, the phone length is checked
 * first and then the request is enqueued. The result shows a toast, and only a status of 2
 * refreshes the user info and closes the screen.
 */
package com.welnotix.android.activity.mobile.apply

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.StarApplyResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_start_apply_info.*

/*
 * @Deseription:入驻信息填写页
 */
class StartApplyInfoActivity : BaseTitleBarActivity() {
    // Used as the tag on the apply request, so that onDestroy can cancel it by the same value.
    var TAG = "StartApplyInfoActivity"
    // -1 means nothing has been picked yet, and checkStatus treats either id still at -1 as
    // incomplete input.
    var mAgentId = -1L
    var mAgentName = ""
    var mCategoryId = -1L
    var mCategoryName = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_apply_info)
        setTitle(R.string.settlement_information)
        setBackBtnId("A162b005")
        initView()
        // Runs after initView so the button starts in the unclickable style until all three inputs
        // are filled.
        checkStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests carrying TAG, which covers the apply call enqueued from the submit
        // handler.
        RetrofitManager.cancelWithTag(TAG)
    }

    private fun initView() {
        tvCategory.setOnClickListener {
            val intent =Intent(this@StartApplyInfoActivity,CategorySelectActivity::class.java)
            intent.putExtra(AgentSelectActivity.getKeyCategoryId(),mCategoryId)
            startActivityForResult(intent,AgentSelectActivity.getRequestCategoryCode())
            //点击自定义埋点事件
            SensorsAutoTrackUtils.getInstance().trackEvent("A162b002")
        }
        tvBroker.setOnClickListener {
            val intent = Intent(this,AgentSelectActivity::class.java)
            intent.putExtra(AgentSelectActivity.getKeyAgentId(),mAgentId)
            startActivityForResult(intent,AgentSelectActivity.getRequestAgentCode())
            //点击自定义埋点事件
            SensorsAutoTrackUtils.getInstance().trackEvent("A162b003")
        }

        etPhone.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The button state is re-evaluated on every edit, so clearing the field disables
                // the button again.
                if (s != null) {
                    checkStatus()
                }
            }
        })

        tvAgree.setOnClickListener {
            //点击自定义埋点事件
            SensorsAutoTrackUtils.getInstance().trackEvent("A162b004")
            tvError.visibility = View.GONE
            // Only the character count is tested. For example, a 10-character entry shows the hint
            // and returns before any dialog or request, while an 11-character entry is not checked
            // for digits here.
            if (etPhone.text.length != 11) {
                showErrorHint("手机号码无效，请检查后重新填写")
                return@setOnClickListener
            }
            

            PromptUtils.showProgressDialog(
                this@StartApplyInfoActivity,
                "请求中..."
            )


            // Sends the token, the raw phone text, the category name (not its id) and the agent
            // id.
            RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV1Url(),
                ApiV1SerVice::class.java
            ).starApply(
                UserUtils.getTokenKey(),
                etPhone.text.toString(),
                mCategoryName,
                mAgentId
            ).setTag(TAG).enqueue(object : NetCallBack<StarApplyResult>() {
                override fun onRequestSuccess(result: StarApplyResult?) {
                    PromptUtils.dismissProgressDialog()
                    result?.let {
                        // Only a status of 2 counts as success. Any other status goes to
                        // onRequestFailure, which shows the server message or the fallback text. A
                        // null result only dismisses the dialog.
                        if (result.status==2){
                            // Asks for the user info to be reloaded before the screen closes.
                            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                            PromptUtils.showToast("开播认证已完成，可以开启直播啦")
                            finish()
                        }else{
                            onRequestFailure(result)
                        }
                    }
                }

                override fun onRequestFailure(result: StarApplyResult?) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(result?.message?:"请求失败，请稍后重试")
                }

                override fun onError(error: String) {
                    PromptUtils.dismissProgressDialog()
                    // The error string is parsed as a BaseResult. A toast appears only when
                    // parsing yields an object with a non-null serverMsg; otherwise the dialog is
                    // dismissed with no message.
                    JSONUtils.fromJson(
                        error,
                        BaseResult::class.java
                    )?.let {
                        it.serverMsg?.let {
                            PromptUtils.showToast(it)
                        }
                    }
                }
            })
        }
    }

    private fun showErrorHint(errText: String) {
        tvError.visibility = View.VISIBLE
        tvError.text = errText

    }

    private fun checkStatus() {
        // The button is clickable only when all three are set. For example, phone "1", agent 5 and
        // category -1 leaves it unclickable.
        if (etPhone.text.isNotEmpty() && mAgentId != -1L && mCategoryId != -1L) {
            tvAgree.delegate.setBackgroundColor(Color.parseColor("#FFFE0034"))
            tvAgree.delegate.setStrokeColor(Color.parseColor("#FFFE0034"))
            tvAgree.isClickable = true
        } else {
            tvAgree.delegate.setBackgroundColor(Color.parseColor("#FFFC96AB"))
            tvAgree.delegate.setStrokeColor(Color.parseColor("#FFFC96AB"))
            tvAgree.isClickable = false
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (AgentSelectActivity.getRequestAgentCode()==requestCode){
            // Null data keeps the earlier selection. If the extra is absent, mAgentId becomes -1
            // while the label keeps the previous name, so checkStatus disables the button.
            if (data != null) {
                mAgentId = data.getLongExtra(AgentSelectActivity.getKeyAgentId(),-1L)
                if (mAgentId != -1L) {

                    mAgentName = data.getStringExtra(AgentSelectActivity.getKeyAgentName())?:""

                    tvBroker.setTextColor(Color.parseColor("#FF292929"))

                    tvBroker.text = mAgentName
                }
            }

        }else if (AgentSelectActivity.getRequestCategoryCode()==requestCode){
            if (data != null) {
                // Follows the same rule as the agent branch: a missing extra resets the id to -1
                // but leaves the old label text.
                mCategoryId = data.getLongExtra(AgentSelectActivity.getKeyCategoryId(),-1L)
                if (mCategoryId != -1L) {

                    mCategoryName = data.getStringExtra(AgentSelectActivity.getKeyCategoryName())?:""

                    tvCategory.text=mCategoryName

                    tvCategory.setTextColor(Color.parseColor("#FF292929"))
                }
            }
        }
        // Runs for every request code, so the button always reflects the latest ids after any
        // returned result.
        checkStatus()
    }
}
