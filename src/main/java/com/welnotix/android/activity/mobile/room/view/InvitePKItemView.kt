/*
 * Lets the user enter a user id for one invitation slot, checks the id with the server one second
 * after each edit, shows the result as a coloured hint, and sends the invitation for that slot.
 * Edits flow through setupInputWatcher into validateUserId, while invite posts the slot index and
 * the entered id; both report outcomes to the optional checker. Pending checks wait on
 * taskHandler, which is cleared and dropped when the view is detached.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.InviteValidateResult
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.BaseTextWatcher
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_star_pk_item.view.*

class InvitePKItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, def: Int = 0)
    : RelativeLayout(context, attributeSet, def) {
    // Latest id of two or more characters; each delayed check reads it when it runs, not when it
    // was posted.
    var currUserid = ""
    var nickName = ""
    // Slot used by invite when no index is given; 0 makes invite do nothing.
    var currIndex = 0

    var checker: InviteStarPKItemView.StarCheckListener? = null
    // Nullable so onDetachedFromWindow can drop it; once it is null, edits schedule no check.
    var taskHandler :Handler? = Handler()
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_star_pk_item, this, true)
        setupInputWatcher()
    }

    @Suppress("unused")
    fun setTitle(index: Int){
        tvTitle?.text = "麦位"+index
    }

    private fun setupInputWatcher() {
        etStartId.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Text shorter than two characters clears the hint and schedules nothing. Each
                    // longer edit posts its own task. Because the task reads currUserid when it
                    // runs, typing "ab" and then "abc" within a second sends two requests that
                    // both check "abc".
                    if (s.length > 1) {
                        currUserid = s.toString()
                        taskHandler?.postDelayed(object :Runnable{
                            override fun run() {
                                validateUserId(currUserid)
                            }
                        }, 1_000L)
                    } else {
                        tvHint?.text = ""
                    }
                }
            }
        })
        // The field does not save or restore its text with instance state, so a recreated item
        // starts empty.
        etStartId.isSaveEnabled = false
    }

    // On failure, the server message (if any) is shown in red and checker gets isSuccess = false.
    // On success, the nickname is shown in grey and checker gets true, but only when a nickname
    // comes back; a success without one changes nothing.
    private fun validateUserId(id:String) {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(),
                ApiV5Service::class.java)
                .inviteValidate(id)
                .setClass(InviteValidateResult::class.java)
                .enqueue(object : RequestCallback<InviteValidateResult> {
                    override fun onRequestFailure(data: InviteValidateResult?) {
                        data?.serverMsg?.let { showErrorHint(it) }
                        checker?.onResult(id = id, isSuccess = false)
                    }

                    override fun onRequestSuccess(data: InviteValidateResult?) {
                        data?.nickname?.let {
                            nickName = it
                            showNicknameHint(nickName)
                            checker?.onResult(id = id, isSuccess = true)
                        }
                    }
                })
    }
    private fun showErrorHint(error:String) {
        tvHint.setTextColor(Color.parseColor("#ffff3961"))
        tvHint.text = error
    }

    private fun showNicknameHint(nickname:String){
        tvHint.setTextColor(Color.parseColor("#FFA3A3A3"))
        tvHint.text = "昵称："+nickname
    }

    // Index 0 means no slot and returns without a request, and a room id of 0 is sent as an empty
    // assign_room_id. The uid comes from the field's current text, not currUserid, and the
    // callbacks read the text again when the response arrives.
    fun invite(roomid:Long, index:Int = currIndex) {

        if(index == 0) {
            return
        }

        val postParams = PostJsonHelper()
                .put("assign_room_id", if(roomid == 0L) "" else roomid)
                .put("index", index)
                .put("uid", etStartId.text.toString())
                .create()
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(),
                ApiV5Service::class.java)
                .invite(postParams)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(data: BaseResult?) {
                        data?.serverMsg?.let { showErrorHint(it) }
                        checker?.onInviteResullt(id = etStartId.text.toString(), isSuccess = false)
                    }

                    override fun onRequestSuccess(data: BaseResult?) {
                        checker?.onInviteResullt(id = etStartId.text.toString(), isSuccess = true)
                    }
                })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing all callbacks cancels checks still waiting out their one-second delay.
        taskHandler?.removeCallbacksAndMessages(null)
        taskHandler = null
    }
}
