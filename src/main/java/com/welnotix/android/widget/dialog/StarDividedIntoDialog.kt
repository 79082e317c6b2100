/*
 * Shows the user's profit-sharing mode and ratio, read from the cached star info in UserUtils, and
 * lets the user agree to it or reject it. show() fills the info view through setInfo. tvNext moves
 * on to a confirm view (toNext, then showConfirm or showSelfMentionConfirm), which stays disabled
 * until a fixed phrase is typed. tvCancel switches to a reject-warning view in which tvMode and
 * tvScale are hidden. The active view is read back from view visibility, and choosing AGREE or
 * REJECT ends in hadnleStatus, which posts the choice and, on success, refreshes user info and
 * dismisses.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.BaseTextWatcher
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

class StarDividedIntoDialog constructor(
    context: Context?,
    layoutResID: Int = R.layout.layout_star_money_dialog
) : BaseDialog(context, layoutResID) {

    /**
     * Set in setInfo when neither the current nor the pending ratio type is 2; toNext reads it to
     * pick which confirm view to build.
     */
    var isSelfMentio = false

    /**
     * Status codes sent as "status" by hadnleStatus; getStatus chooses between them from view
     * visibility.
     */
    private val REJECT = 3
    private val AGREE = 2

    /**
     * Records whether the confirm view was open when tvCancel switched to the reject warning, so
     * setInfo can reopen that view instead of the info view; setInfo clears it after use.
     */
    var showEdit = false

    /**
     * Built once per dialog on first use and shared by setInfo, the text watcher and the cancel
     * handler to show tvNext as enabled.
     */
    val drawableRed: Drawable by lazy { createDrawableRed() }

    companion object {
        private fun createDrawableRed(): Drawable {
            return DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPx(22).toFloat())
                .setSolidColor(Color.parseColor("#FFFF504D"))
                .build()
        }
    }

    /**
     * Colours characters from start up to end (exclusive) red; with the five-character prefix
     * "分成模式：", start 5 and end text.length colour only the value after the colon.
     */
    private fun getShowText(text: String, start: Int, end: Int): SpannableStringBuilder {
        return SpannableStringBuilder(text).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#FFFF504D")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * tvMode is hidden only by the reject-warning view in show(), so a tap there gives REJECT and
     * a tap in a confirm view gives AGREE.
     */
    private fun getStatus(): Int {
        val tvMode = findViewById<TextView>(R.id.tvMode)
        return if (tvMode.visibility == View.GONE) REJECT else AGREE
    }

    fun hadnleStatus(status: Int) {
        // Without cached star info nothing is sent.
        val star = UserUtils.getUserInfoResult()?.data?.star ?: return
        val postJsonRequest = PostJsonHelper()
            .put("uid", UserUtils.getUserId())
            .put("status", status)
            .put(
                "ratio_id",
                // A pending next-month ratio takes precedence over the current one
                (if (star.next != null) star.next!!.profit_ratio_id else star.profit_ratio_id) ?: ""
            ).create()
        // The ratio id is sent as an empty string when the chosen id is null.
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV2Url(),
            ApiV2Service::class.java
        ).handleProfitRatio(postJsonRequest)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                // Falls back to a fixed message when the server gives none.
                override fun onRequestFailure(mData: BaseResult?) {
                    PromptUtils.showToast(mData?.getServerMsg() ?: "请求失败~")
                }

                // Requests fresh user info so the cached star data reflects the new status, then
                // closes.
                override fun onRequestSuccess(mData: BaseResult?) {
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                    dismiss()
                }
            })
    }

    /**
     * Resets to the info view: shows tvMode and tvScale, hides the input and re-enables tvNext; if
     * showEdit is set it jumps straight back to the confirm view instead.
     */
    private fun setInfo() {
        val star = UserUtils.getUserInfoResult()?.data?.star ?: return
        findViewById<TextView>(R.id.tvMode).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvScale).visibility = View.VISIBLE
        findViewById<EditText>(R.id.etEnter).visibility = View.GONE
        findViewById<TextView>(R.id.tvNext).background = drawableRed
        findViewById<TextView>(R.id.tvNext).isClickable = true
        if (showEdit) {
            toNext(star.next != null)
            showEdit = false
            return
        }
        findViewById<TextView>(R.id.tvCancel).text = "拒绝"
        findViewById<TextView>(R.id.tvTitle).text = "重要通知"
        if (star.next != null) {
            // The next-month notice colours two ranges, characters 3–5 and 8–11, while the
            // current-month text colours only 8–11.
            val spannableStringBuilder = getShowText("公会长修改了你的分成模式，请仔细确，确认后次月生效：", 8, 12)
                .apply {
                    setSpan(
                        ForegroundColorSpan(Color.parseColor("#FFFF504D")),
                        3,
                        6,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            findViewById<TextView>(R.id.tvMessage).text = spannableStringBuilder
        } else {
            findViewById<TextView>(R.id.tvMessage).text =
                getShowText("公会长设置了你的分成模式，请仔细确认：", 8, 12)
        }

        // Self-pick wording is shown only when neither the current nor the pending type is 2; if
        // either is 2, guild-package wording is shown.
        if (star.profit_ratio_type != 2 && star.next?.profit_ratio_type != 2) {
            isSelfMentio = true
            val showText2 = "分成模式：自提收益" + (if (star.next != null) "（次月生效）" else "")
            findViewById<TextView>(R.id.tvMode).text = getShowText(
                showText2,
                5,
                showText2.length
            )
            // The ratio is a fraction turned into a whole percent by truncation, so 0.5 gives
            // "分成比例：50%".
            val showText3 = "分成比例：" + (star.profit_ratio * 100).toInt() + "%"
            findViewById<TextView>(R.id.tvScale).text = getShowText(
                showText3,
                "分成比例：".length,
                showText3.length
            )
        } else {
            val showText = "分成模式：公会打包" + if (star.next != null) "（次月生效）" else ""
            findViewById<TextView>(R.id.tvMode).text = getShowText(
                showText,
                "分成模式：".length,
                showText.length
            )
            findViewById<TextView>(R.id.tvScale).text =
                getShowText("分成比例：由公会分配", "分成比例：".length, "分成比例：由公会分配".length)
        }
        // tvScale is GONE only in the reject-warning view, so there tvNext sends REJECT; otherwise
        // it moves on to the confirm step.
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            if (findViewById<TextView>(R.id.tvScale).visibility == View.GONE) {
                hadnleStatus(REJECT)
            } else {
                toNext(star.next != null)
            }
        }
    }

    /**
     * Guild-package confirm view; info is either the next-month suffix or empty, and toNext has
     * already hidden tvMessage.
     */
    private fun showConfirm(info: String) {
        findViewById<TextView>(R.id.tvTitle).text = "请再次确认分成信息"
        findViewById<EditText>(R.id.etEnter).visibility = View.VISIBLE

        val showText = "分成模式：公会打包$info"
        findViewById<TextView>(R.id.tvMode).text = getShowText(
            showText,
            "分成模式：".length,
            showText.length
        )
        findViewById<TextView>(R.id.tvScale).text =
            getShowText("分成比例：由公会分成", "分成比例：".length, "分成比例：由公会分成".length)
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            hadnleStatus(getStatus())
        }
    }

    private fun showSelfMentionConfirm(info: String) {
        // When star info is missing the labels are left as they were, but tvNext is still wired
        // below.
        UserUtils.getUserInfoResult()?.data?.star?.let { star ->
            findViewById<TextView>(R.id.tvTitle).text = "请再次确认分成信息"
            findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
            findViewById<EditText>(R.id.etEnter).visibility = View.VISIBLE
            val showText = "分成模式：自提收益" + info
            findViewById<TextView>(R.id.tvMode).text = getShowText(
                showText,
                "分成模式：".length,
                showText.length
            )
            val showText2 = "分成比例：" + (star.profit_ratio * 100).toInt() + "%"
            findViewById<TextView>(R.id.tvScale).text = getShowText(
                showText2,
                "分成比例：".length,
                showText2.length
            )
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            hadnleStatus(getStatus())
        }
    }

    /**
     * Builds the confirm step: greys out tvNext, clears and shows the input, then hands the labels
     * to one of the two confirm builders.
     */
    fun toNext(isNext: Boolean) {
        findViewById<TextView>(R.id.tvTitle).text = "请再次确认分成信息"
        val drawableGrey: Drawable = DrawableCreator.Builder().setCornersRadius(
            DisplayUtils.dpToPx(
                22
            ).toFloat()
        ).setSolidColor(Color.parseColor("#FFE0E0E0")).build()

        findViewById<TextView>(R.id.tvCancel).text = "拒绝"
        findViewById<TextView>(R.id.tvNext).let {
            it.background = drawableGrey
            it.isClickable = false
        }
        findViewById<EditText>(R.id.etEnter).let { et ->
            et.setText("")
            et.visibility = View.VISIBLE
            et.addTextChangedListener(object : BaseTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // tvNext becomes enabled only when the typed text equals the fixed
                    // four-character phrase exactly; any other text, including a longer one, greys
                    // it out again.
                    if (findViewById<EditText>(R.id.etEnter).text.length < 4 || "我已确认" != s?.toString()) {
                        findViewById<TextView>(R.id.tvNext).let {
                            it.background = drawableGrey
                            it.isClickable = false
                        }
                    } else {
                        findViewById<TextView>(R.id.tvNext).let {
                            it.background = drawableRed
                            it.isClickable = true
                        }
                    }
                }
            })
        }
        findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
        val str = if (isNext) "（次月生效）" else ""
        if (isSelfMentio) showSelfMentionConfirm(str) else showConfirm(str)
        // Setting the click listener makes tvNext clickable, so disable it again until the phrase is typed.
        findViewById<TextView>(R.id.tvNext).isClickable = false
    }

    /**
     * Expose the private status codes to callers.
     */
    fun getAGREE(): Int = AGREE
    fun getREJECT(): Int = REJECT

    /**
     * The cancel handler toggles between the info or confirm view and the reject warning.
     */
    public override fun show() {
        super.show()
        setInfo()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            // In the reject warning, cancel acts as back, and setInfo restores the earlier view.
            if (findViewById<TextView>(R.id.tvScale).visibility == View.GONE) {
                setInfo()
            } else {
                // Remembers whether the confirm input was showing, so that going back reopens it.
                showEdit = findViewById<EditText>(R.id.etEnter).run {
                    this.visibility == View.VISIBLE
                }
                findViewById<TextView>(R.id.tvCancel).text = "返回"
                findViewById<TextView>(R.id.tvNext).background = drawableRed
                findViewById<TextView>(R.id.tvNext).isClickable = true
                findViewById<TextView>(R.id.tvTitle).text = "请再次确认您的操作"
                findViewById<EditText>(R.id.etEnter).visibility = View.GONE
                findViewById<TextView>(R.id.tvMessage).run {
                    visibility = View.VISIBLE
                    text =
                        "你即将拒绝公会长为你设置的分成模式与分成比例，确认拒绝后将无法开播，建议你拒绝后立即与公会长协商分成模式与比例，并尽快确认。"
                }
                // Hiding tvMode and tvScale is what marks this view for getStatus and the tvNext
                // handler.
                findViewById<TextView>(R.id.tvMode).run {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvScale).run {
                    visibility = View.GONE
                }
            }
        }
    }
}
