/*
 * Centered prompt for buying access to a private Photo. Its width is the screen width minus 80dp,
 * and its height is -2, Android's WRAP_CONTENT value. init writes the title and price text for the
 * photo's type and wires the get button to a buyPhoto request. Callers attach the optional
 * listeners through the with* methods, which return this so they can be chained before show(). On
 * success the dialog dismisses and then passes the photo to the success listener. On failure it
 * shows the server message, re-enables the button and passes the result code to the error
 * listener.
 */
package com.elvedor.android.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.zallevan.android.R

class PrivatePayTipDialog(context: Context, private val photo: Photo) : BaseDialog(context, R.layout.dialog_private_pay_tip, DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80), -2, Gravity.CENTER) {

    private val tag = "PrivatePayTipDialog"

    /**
     * Both listeners start as null. When one is never set, its invoke step is skipped through the
     * safe call and nothing else changes.
     */
    private var successListener: ((Photo?) -> Unit)? = null
    private var errorListener: ((Int) -> Unit)? = null

    init {
        bindTexts()
        findViewById<TextView>(R.id.text_get).setOnClickListener {
            // Disabling the button before the request means a second tap cannot start another
            // purchase while one is pending. Both result handlers enable the button again.
            findViewById<TextView>(R.id.text_get).setEnabled(false)
            unlockPhoto()
        }
    }

    fun withErrorListener(listener: (Int) -> Unit): PrivatePayTipDialog {
        errorListener = listener
        return this
    }

    fun withSuccessListener(listener: (Photo?) -> Unit): PrivatePayTipDialog {
        successListener = listener
        return this
    }

    private fun unlockPhoto() {
        val apiService = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).buyPhoto(photo.id)
            .setClass(BaseResult::class.java)
        apiService.enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult) {
                this@PrivatePayTipDialog.findViewById<TextView>(R.id.text_get).setEnabled(true)
                PromptUtils.showToast(result.getServerMsg())
                errorListener?.invoke(result.getCode())
            }

            // A photo type other than 0 or 1 gets no toast but is still dismissed and reported to
            // the success listener.
            override fun onRequestSuccess(result: BaseResult) {
                this@PrivatePayTipDialog.findViewById<TextView>(R.id.text_get).setEnabled(true)

                // type 0 is a picture, type 1 a video
                when {
                    photo.type == 0 -> PromptUtils.showToast("成功解锁私密图片")
                    photo.type == 1 -> PromptUtils.showToast("成功解锁私密视频")
                }
                this@PrivatePayTipDialog.dismiss()
                // The listener runs after dismiss, so the caller's code sees the dialog already
                // closed.
                successListener?.invoke(photo)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindTexts() {
        // Types other than 0 or 1 match no branch, and the layout's own title and description stay
        // in place.
        when {
            photo.type == 0 -> {
                findViewById<TextView>(R.id.text_title).setText("查看ta的私密图片")
                val text = SpannableString("该图片被ta设为私密图片\n需要花费400柠檬可永久免费查看")
                // The span runs from index 17 up to, but not including, 22. Counting the newline
                // at index 12, that covers exactly "400柠檬" in the highlight color. Changing the
                // wording or price means recounting both indices.
                text.setSpan(ForegroundColorSpan(Color.parseColor("#ffff5454")), 17, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.text_desc).setText(text)
            }
            photo.type == 1 -> {
                findViewById<TextView>(R.id.text_title).setText("查看ta的私密视频")
                val text = SpannableString("该视频被ta设为私密视频\n需要花费1000柠檬可永久免费查看")
                // The price has one more digit than in the picture branch, so the end index moves
                // to 23 to cover "1000柠檬".
                text.setSpan(ForegroundColorSpan(Color.parseColor("#ffff5454")), 17, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.text_desc).setText(text)
            }
        }
    }
}
