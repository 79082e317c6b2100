/*
 * Shows the outcome of a baseball round in a full-screen dialog, with buttons to play again or
 * read the rules. The companion's sendResult posts a signed score to the server. When the reply
 * has code 1 it builds a new dialog and calls showResult, which fills in the score, best score,
 * rank, price and an optional highlighted reward line before showing it. A failure callback or any
 * other code shows a toast instead. mSelectedGift keeps the gift passed to showResult so the
 * replay button can send it again.
 */
package com.welnotix.android.game

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BaseBallResult
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.welnotix.android.utils.GiftUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_baseball_result.*
import org.json.JSONObject

class BaseBallResultDialog(context: Context?, layoutResID: Int = R.layout.dialog_baseball_result) :
    BaseDialog(context, layoutResID, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    /**
     * Only showResult sets this; while it is null the replay button uses gift 3016.
     */
    var mSelectedGift: GiftListResult.Gift? = null

    init {

        imgClose.setOnClickListener {
            dismiss()
        }

        // Replays through the room's gift dialog by selecting the remembered gift and sending it;
        // if there is no gift dialog, the tap only closes this dialog.
        imgAgin.setOnClickListener {
            (RoomBottomManager.getInstance().mRoomMultipleGiftDialog)?.let {
                it.setSelectGift(mSelectedGift ?: GiftUtils.findGiftById(3016L))
                it.clickSendGift(false)
            }
            dismiss()
        }

        tvDesc.setOnClickListener {
            val no = JSONObject()
            no.put("type", "popupWindow")
            no.put("url", APIConfig.getH5Url() + "app/game/baseball")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, no.toString())
            dismiss()
        }
    }

    fun showResult(result: BaseBallResult, gift: GiftListResult.Gift?) {
        mSelectedGift = gift
        tvResult.text = "${result.score} "
        tvResult.typeface = TypefaceUtils.getDinBoldItalicFeedFont()
        tvMyResult.typeface = TypefaceUtils.getDinBoldItalicFeedFont()
        tvRanking.typeface = TypefaceUtils.getDinBoldItalicFeedFont()
        tvMyResult.text = "${result.bestScore} "
        // Ranks above 99 are capped in the text: 150 shows as "99+" and 99 shows as "99".
        tvRanking.text = if (result.bestRank <= 99) "${result.bestRank}" else "99+"
        val item = GiftUtils.findGiftById(3016L)
        // The price shown is always that of gift 3016, whichever gift was selected.
        tvMoney.text = "${item.coinPrice}柠檬币"

        val reward = "${result.reward}"
        // Types other than 1 and 2 leave tvHint as the layout set it.
        if (result.type == 1) {
            val content =
                "触发特殊尾号 ${result.number} ，奖励「棒球碎片」×${reward}"
            val stringBuilder = SpannableStringBuilder(content)//生成文本
            // The text before the number is seven characters including its trailing space, so the
            // number starts at index 7; number 88 colours indices 7 to 9.
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF504D")), 7,
                (7 + "${result.number}".length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )  //字色
            // The seven characters before the reward are the bracketed fragment name and ×, so
            // this colours them plus the reward; with reward 5 the last 8 characters are red.
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF504D")),
                content.length - reward.length - 7,
                content.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )  //字色
            tvHint.text = stringBuilder
        } else if (result.type == 2) {
            val content =
                "击出特殊距离 ${result.score}米 ，奖励「棒球碎片」×${reward}"
            val stringBuilder = SpannableStringBuilder(content)//生成文本
            // Same seven-character prefix; the span covers the score and 米, so score 120 colours
            // indices 7 to 11.
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF504D")), 7,
                (7 + "${result.score}米".length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )  //字色
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF504D")),
                content.length - reward.length - 7,
                content.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )  //字色
            tvHint.text = stringBuilder
        }
        show()
    }

    companion object {
        fun sendResult(score: String, context: Context, mCoefficient: Float, gift: GiftListResult.Gift?) {
            val ts = System.currentTimeMillis()
            // Joins user id, score, timestamp and a fixed suffix, and the result is MD5-hashed
            // below; the same timestamp is sent with it.
            val sign = "${UserUtils.getUserId()}_${score}_${ts}_SIGN_SALT_PLACEHOLDER"
            val msg = "程序开了个小差，成绩记录失败~"
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
                .baseballResult(SecurityUtils.MD5.encode(sign), ts.toString(), mCoefficient, score)
                .enqueue(object : RequestCallback<BaseBallResult> {
                    override fun onRequestFailure(result: BaseBallResult?) {
                        PromptUtils.showToast(msg)
                    }

                    override fun onRequestSuccess(result: BaseBallResult?) {
                        // A null body shows neither a toast nor a dialog.
                        result?.let {
                            if (it.code != 1) {
                                PromptUtils.showToast(msg)
                            } else {
                                BaseBallResultDialog(context).showResult(it, gift)
                            }
                        }
                    }
                })
        }
    }
}
