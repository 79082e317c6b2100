/*
 * Shows a bottom dialog for editing one room text field, chosen by a ShenHaoEditInterface that
 * supplies the title, maximum length and request type. Call bindShenhaoEditInterface before show
 * so the title, length cap and pre-filled text match that interface. Typing updates the character
 * counter and turns Save on or off. Save posts the room id, type and text with up to 3 retries. A
 * failure shows the server message both inline and as a toast; a success hides the error and
 * closes the dialog. Showing gives focus and opens the keyboard after a short delay, and
 * dismissing cancels that delay and hides the keyboard.
 */
package com.welnotix.android.widget.dialog.shenhao

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.ShenHaoRoomConfig
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R
import kotlinx.android.synthetic.main.shenhao_room_name_dialog.*

class ShenHaoRoomNameDialog(context: Context?) : BaseDialog(context, R.layout.shenhao_room_name_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)  {

    var TAG:String = "ShenHaoRoomNameDialog"
    // Until it is rebound, the counter and the save request both use this default. The listeners
    // read the field on every call, so a rebind takes effect without registering them again.
    var shenHaoEditInterface: ShenHaoEditInterface = ShenhaoRoomNameEdit()

    init {
        ivArrow.setOnClickListener {
            dismiss()
        }

        etContent.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Save is enabled only when there is at least one character, and a null Editable
                // counts as 0; for example, "ab" with a maximum of 20 shows "2/20".
                tvSave.isEnabled =(s?.length?:0) > 0
                tvContentNum.text = "${s?.length?:0}/${shenHaoEditInterface.getMaxLength()}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        tvSave.setOnClickListener {
            // The desc field sends the text as it is typed, untrimmed, so a whitespace-only entry
            // still passes the Save check above and is sent.
            val body = PostJsonHelper().put("room_id", LiveCommonData.getStarId()).put("type", shenHaoEditInterface.getType()).put("desc", etContent.text.toString()).create()
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).setBigrRoomModifyInfo(UserUtils.getTokenKey(), body).retry(3).setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    // A null failure result returns early, so the error label and the toast stay
                    // as they were.
                    result?:return

                    // The code uses the first non-empty value out of serverMsg, then message, then
                    // a fixed fallback text.
                    val errorTip = if (result.serverMsg.isNotEmpty()) result.serverMsg else if (result.message.isNotEmpty()) result.message else "设置失败"
                    findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvError)?.text = errorTip
                    PromptUtils.showToast(errorTip)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    // This hides an error left from an earlier failed attempt before the dialog
                    // closes.
                    findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
                    dismiss()
                }

            })
        }
    }

    fun bindShenhaoEditInterface(shenHaoEditInterface: ShenHaoEditInterface) {
        this.shenHaoEditInterface = shenHaoEditInterface
        tvTitle.text = shenHaoEditInterface.getTitle()
        // The filter is set before setText so that the pre-filled text is also cut to the maximum
        // length, and it replaces any filters set earlier.
        etContent.filters = arrayOf(InputFilter.LengthFilter(shenHaoEditInterface.getMaxLength()))
        // Only the name and signature types pre-fill the field, and a null room result gives empty
        // text; any other type keeps whatever text the field already holds.
        if (shenHaoEditInterface.getType() == ShenHaoRoomConfig.name) {
            etContent.setText(LiveCommonData.getBigrResult()?.name?:"")
        } else if (shenHaoEditInterface.getType() == ShenHaoRoomConfig.signature) {
            etContent.setText(LiveCommonData.getBigrResult()?.signature?:"")
        }

        etContent.setSelection(etContent.text.length)
    }

    override fun dismiss() {
        super.dismiss()
        // This clears every callback still pending on the view's handler, including the delayed
        // focus runnable from show, so the keyboard does not open after the dialog has closed.
        etContent?.handler?.removeCallbacksAndMessages(null)

        //关闭键盘
        InputMethodUtils.hideSoftInputForView(etContent)
    }

    override fun show() {
        super.show()
        // Focus and the keyboard are requested 150 ms after show, once the dialog window has been
        // put on screen.
        etContent?.postDelayed({
            etContent?.isFocusable = true
            etContent?.isFocusableInTouchMode = true
            etContent?.requestFocus()
            InputMethodUtils.showSoftInput2(etContent)
        }, 150)
    }
}
