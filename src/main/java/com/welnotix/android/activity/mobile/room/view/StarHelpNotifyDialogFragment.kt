/*
 * Shows a full-screen, undimmed dialog listing star-helper IM messages fetched through ImHelper,
 * with an acknowledge button that stays grey and disabled through a countdown. Each show, through
 * the status listener registered in onActivityCreated, restarts the countdown and reloads the list
 * into the adapter. Each dismiss unchecks the "don't show again" box and cancels the countdown.
 * The checkbox state is mirrored in isCheckClose, which the host reads after dismissal. The
 * adapter is public so the host can prepend messages that arrive while the dialog is resumed.
 */
package com.welnotix.android.activity.mobile.room.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.message.MemeStarHelpMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * 星愿官方助手通知Dialog
 */
class StarHelpNotifyDialogFragment : BaseDialogFragment() {
    /**
     * Created in onViewCreated and null before that, so a host prepend call made earlier is
     * skipped by the safe call.
     */
    var mAdapter: StarHelpMessageAdapter? = null
    /**
     * Only one worker is kept: countDownKnow cancels the old one before replacing it, and
     * dismissal cancels the current one.
     */
    var mCountDownWorker: CountDownWorker? = null
    //是否关闭通知
    var isCheckClose = false

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_star_help_notify, container, false)
    }

    /**
     * 禁止弹框外的区域可点击
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back press and outside touches cannot close the dialog, so in this code it closes
        // through the acknowledge button's dismiss().
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With no dim, a transparent background and full-screen size, all visible styling comes
        // from the inflated layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        //默认不选中“不再显示”
        addDialogStatusListener(object : BaseDialogFragment.DialogStatusListener{
            override fun onShow() {
                countDownKnow()
                getStarMessageList()
            }

            override fun onDismiss() {
                // Unchecking also fires the checkbox change listener, which resets isCheckClose to
                // false.
                requireView().findViewById<CheckBox>(R.id.checkTip)?.isChecked = false
                mCountDownWorker?.cancel()
            }

            override fun onCancel() {
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //显示星愿官方历史消息
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = StarHelpMessageAdapter()
        mAdapter?.recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        //选择不再显示
        requireView().findViewById<LinearLayout>(R.id.llCheck).setOnClickListener {
            // The whole row toggles the box, and the event is tracked only when the box changes to
            // checked.
            requireView().findViewById<CheckBox>(R.id.checkTip).isChecked = !requireView().findViewById<CheckBox>(R.id.checkTip).isChecked
            if (requireView().findViewById<CheckBox>(R.id.checkTip).isChecked) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b128")
            }
        }
        requireView().findViewById<CheckBox>(R.id.checkTip).setOnCheckedChangeListener { _, isChecked ->
            isCheckClose = isChecked
        }
        //我知道了
        requireView().findViewById<TextView>(R.id.tvKnow).setOnClickListener {
            dismiss()
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b127")
        }
    }

    /**
     * 更新“我知道了”按钮样式
     * @param enable 是否可以点击 可以点击时显示渐变背景
     */
    fun changeKnowDrawable(enable: Boolean){
        val dialogDrawable: Drawable = if (enable) {
            DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                .setGradientColor(Color.parseColor("#FF504D"), Color.parseColor("#FF5D7E"))
                .setGradientAngle(225)
                .build()
        } else {
            DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                .setSolidColor(Color.parseColor("#A3A3A3"))
                .build()
        }
        requireView().findViewById<TextView>(R.id.tvKnow)?.background = dialogDrawable
        // Disabling the button also blocks its click, so dismiss cannot run from it until the
        // countdown finishes.
        requireView().findViewById<TextView>(R.id.tvKnow)?.isEnabled = enable
    }

    fun countDownKnow(){
        changeKnowDrawable(false)
        mCountDownWorker?.cancel()
        // Worked example: built with 10000 and 1000, a tick with 9500 ms left shows 9s by integer
        // division; on finish, the plain label returns and the gradient, enabled button is
        // restored.
        mCountDownWorker = object : CountDownWorker(10000,1000){
            override fun onFinish() {
                changeKnowDrawable(true)
                requireView().findViewById<TextView>(R.id.tvKnow)?.text = "我知道了"
            }

            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tvKnow)?.text = "我知道了(${millisUntilFinished/1000}s)"
            }

        }
        mCountDownWorker?.start()
    }

    /**
     * 获取当天星愿历史消息记录
     */
    fun getStarMessageList(){
        ImHelper.getStarHelperHistory(object : RongIMClient.ResultCallback<List<Message>?>() {
            override fun onSuccess(starMessages: List<Message>?) {
                if (starMessages != null && starMessages.isNotEmpty()) {
                    // Reverses the returned order and drops any message whose content is not
                    // MemeStarHelpMessage; a null or empty result skips setData and leaves the
                    // adapter's previous data in place.
                    val newMessages = starMessages.reversed().filter { it.content is MemeStarHelpMessage }
                    mAdapter?.setData(newMessages.toMutableList())
                }
            }

            // Errors are ignored, so the list keeps whatever it showed before.
            override fun onError(errorCode: RongIMClient.ErrorCode?) {
            }
        }, TimeUtils.getMidnightMillis(), Int.MAX_VALUE)
    }
}
