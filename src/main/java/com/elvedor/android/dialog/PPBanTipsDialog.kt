/*
 * Shows a full-screen, centred ban notice built from an ErrorObject passed through the fragment
 * arguments. newInstance stores the object in the arguments bundle, the lazy data property reads
 * it back, and onViewCreated fills the texts and wires the clicks only when that object is
 * present. Window styling is applied in onResume, when the dialog window exists, and is reapplied
 * each time the dialog returns to the foreground.
 */
package com.elvedor.android.dialog

import android.annotation.SuppressLint
import android.app.ActionBar
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.welnotix.android.cloudapi.result.ErrorObject
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.utils.KefuUtil
import com.elvedor.android.activity.CommonWebActivity
import com.zallevan.android.R

/**
 * 封禁提示弹窗
 */
class PPBanTipsDialog : BaseDialogFragment() {

    companion object {
        /**
         * Key shared by newInstance and the data reader; both must use the same value or data
         * resolves to null.
         */
        private const val DATA_TAG = "data_tag"

        @JvmStatic
        fun newInstance(data: ErrorObject): PPBanTipsDialog {
            return PPBanTipsDialog().apply {
                // Keeping the ErrorObject in arguments rather than a field lets it survive the
                // fragment being recreated by the system; data reads it with getParcelable, so it
                // must go in as a Parcelable.
                arguments = bundleOf(DATA_TAG to data)
            }
        }
    }

    /**
     * Resolved on first access and then cached; null when arguments are missing or hold no
     * ErrorObject, in which case the inflated layout stays unfilled and no click listeners are
     * set.
     */
    private val data: ErrorObject? by lazy {
        arguments?.getParcelable(DATA_TAG) as? ErrorObject
    }

    @SuppressLint("SetTextI18n")
    private fun setData(oj: ErrorObject) {
        val strRes = "经检测，您涉嫌${oj.type}违规，${oj.reason}:${oj.explain}。限制登录期间内，无法登录星糖平台。"

        requireView().findViewById<TextView>(R.id.text_ban_content)?.apply { text = strRes }
        requireView().findViewById<TextView>(R.id.text_ban_rule)?.apply {
            text = Html.fromHtml("<u>《星糖违规处罚制度》</u>")
        }
        // A missing banned_end_time falls back to 0L, so the formatter always receives a number
        // instead of null.
        val time = DateUtils.formatTimeWithSeparator(oj.banned_end_time ?: 0L, 7, "-")
        requireView().findViewById<TextView>(R.id.text_ban_time_until)?.apply {
            // The formatted end time replaces the %s placeholder.
            text = "封禁结束时间至：%s".format(time)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_pp_ban, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The dialog window is set up by this stage, so these attributes actually apply to it.
        setWindowAttr()
    }

    private fun setWindowAttr() {
        dialog?.let { d ->
            d.window?.let {
                // 设置内容居中
                it.setGravity(Gravity.CENTER)
                // 设置动画
                it.setWindowAnimations(R.style.AnimationDialog)
                // 设置背景半透明
                it.setDimAmount(0.5f)
                // 设置背景完全透明
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // 设置宽度，满宽
                it.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        data?.let { oj ->
            setData(oj)
            // Tapping the underlined rules text opens the rules page in CommonWebActivity, using
            // the clicked view's context.
            requireView().findViewById<TextView>(R.id.text_ban_rule)?.setOnClickListener {
                CommonWebActivity.open(it.context, "http://www.notice-site.example/mobile/notice/10267")
            }
            // 关闭点击区域 fl_root
            requireView().findViewById<FrameLayout>(R.id.fl_root)?.setOnClickListener {
                // The root frame fills the window, so tapping anywhere outside the inner content
                // closes the dialog.
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.tev_confirm)?.setOnClickListener {
                dismiss()
            }
            // 联系客服
            requireView().findViewById<TextView>(R.id.tev_contact_kefu)?.setOnClickListener {
                // KF_SESSION_ONE selects which customer service session KefuUtil opens.
                KefuUtil.openCustomerService(it.context, KeyConfig.KF_SESSION_ONE)
            }
        }
    }
}
