/*
 * Shows a bottom-anchored dialog for a multi-host random PK flow in one of four modes, chosen by
 * dialogType. Callers set the mode, the two button callbacks and, optionally, invite data through
 * setDialogInfo before the view exists, because onViewCreated runs setType, which reads those
 * fields to fill the labels and build the body text. In matching mode, setType seeds the elapsed
 * wait from MutiRandowPkManager and countTime then advances it on each tick. In invite mode, a
 * tick callback counts down on the left button and dismisses the dialog when the count reaches
 * zero.
 */
package com.welnotix.android.activity.mobile.room

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

class MutiPkDialog : AutoDismissDialog() {
    var dialogType = 0
    var waitMintue: Long = 0
    var waitSecond: Long = 0
    /**
     * Ten minutes, which is 600000 ms.
     */
    override var millisInFuture = 10 * 60 * 1000L
    override var countDownInterval = 1000L
    override var isDismiss = true
    var leftClick: () -> Unit = {}
    var rightClick: () -> Unit = {}
    var hostName = ""
    var hostId = ""
    /**
     * True while the wait time is shown in seconds and false once it is shown in minutes; both
     * setType and countTime read and change it.
     */
    var second = true

    companion object {
        // 发起pk，开始匹配，接受邀请，主持人取消邀请
        val TYPE_START_PK = 0
        val TYPE_START_MATCHING = 1
        val TYPE_RECE_INVITE = 2
        val TYPE_NOTI_CANCLE = 3
    }

    /**
     * When data is null, hostName and hostId keep their earlier values, which start out empty.
     */
    fun setDialogInfo(dialogType: Int, leftClick: () -> Unit, rightClick: () -> Unit, data: InvitePKData? = null) {
        this.dialogType = dialogType
        this.leftClick = leftClick
        this.rightClick = rightClick
        data?.apply {
            hostName = nickname
            hostId = uid.toString()
        }
    }


    /**
     * Each mode sets its own labels and builds its body text; a dialogType outside 0..3 matches no
     * branch, so the labels stay as inflated and the body is empty.
     */
    private fun setType() {
        var stringBuilder = SpannableStringBuilder("")
        if (dialogType == TYPE_START_PK) {
            requireView().findViewById<TextView>(R.id.tvLeft).text = "取消"
            requireView().findViewById<TextView>(R.id.tvRight).text = "开始匹配"
            requireView().findViewById<TextView>(R.id.tvTitle).text = "多人随机PK"

            stringBuilder = SpannableStringBuilder("点击开始匹配，发出多人PK连麦申请 \n PK主持人收到申请并进行确认后，方可加入多人PK")
        } else if (dialogType == TYPE_START_MATCHING) {
            requireView().findViewById<LinearLayout>(R.id.laywait).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLeft).text = "取消PK"
            requireView().findViewById<TextView>(R.id.tvRight).text = "确认"
            requireView().findViewById<TextView>(R.id.tvTitle).text = "多人随机PK"

            stringBuilder = SpannableStringBuilder("正在匹配中，请留意主持人的邀请弹窗")

            MutiRandowPkManager.mutiPkInfo?.apply {
                requireView().findViewById<TextView>(R.id.tvHostNum).text = "${host_num}位"
                requireView().findViewById<TextView>(R.id.tvStarNum).text = "${star_num}位"
            }

            MutiRandowPkManager.mutiPkInfo?.match_info?.apply {
                // The elapsed time since timestamp is truncated; for example, 130000 ms gives a
                // minute value of 2 and a second value of 130.
                val mintue = (System.currentTimeMillis() - timestamp) / 1000 / 60
                val second = (System.currentTimeMillis() - timestamp) / 1000
                if (second >= 60) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = "${mintue}分钟"
                    // The local val named second shadows the field, so the field has to be
                    // qualified here.
                    this@MutiPkDialog.second = false
                    waitMintue = mintue
                    // Keeps the leftover seconds so that countTime bumps the minute at the right
                    // moment; for 130 s that is 10, so the next minute comes after 50 ticks.
                    waitSecond = second % 60
                } else {
                    requireView().findViewById<TextView>(R.id.tvTime).text = "${second}s"
                    this@MutiPkDialog.second = true
                    waitSecond = second
                }
            }

        } else if (dialogType == TYPE_RECE_INVITE) {
            requireView().findViewById<TextView>(R.id.tvLeft).text = "不同意"
            requireView().findViewById<TextView>(R.id.tvRight).text = "同意"
            requireView().findViewById<TextView>(R.id.tvTitle).text = "多人PK邀请"
            timeCount = (object : AutoDismissDialog.TimeCount {
                override fun ontick(millisUntilFinished: Long) {
                    val timeOut =
                        millisUntilFinished.toInt().div(1000).minus(580)
                    LogUtils.debug(TAG, "多人PK邀请$timeOut")
                    requireView().findViewById<TextView>(R.id.tvLeft).text =
                        "不同意 ${timeOut}s"
                    if (timeOut <= 0) {
                        dismiss()
                    }
                }

            })

            // The host name is coloured by a span that covers only the characters appended after
            // this prefix.
            stringBuilder = SpannableStringBuilder("PK主持人")
            var index = stringBuilder.length
            stringBuilder.append(hostName)
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#4068FF")),
                index,
                stringBuilder.length,
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE
            )
            stringBuilder.append("(ID:$hostId) 邀请你参与多人PK\n 成功组满4名主播后将会自动进入多人PK房")
        } else if (dialogType == TYPE_NOTI_CANCLE) {
            requireView().findViewById<TextView>(R.id.tvLeft).text = "取消PK"
            requireView().findViewById<TextView>(R.id.tvRight).text = "重新匹配"
            requireView().findViewById<TextView>(R.id.tvTitle).text = "主持人已取消邀请"

            stringBuilder = SpannableStringBuilder("PK主持人 ")
            var index = stringBuilder.length
            stringBuilder.append(hostName)
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#4068FF")),
                index,
                stringBuilder.length,
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE
            )
            stringBuilder.append("(ID:$hostId) 已取消本次多人PK\n 如仍需PK，请选择重新匹配")
        }

        // Both buttons run their callback before dismissing, while the space view dismisses
        // without running either callback.
        requireView().findViewById<TextView>(R.id.tvLeft).setOnClickListener {
            leftClick.invoke()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener {
            rightClick.invoke()
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.space).setOnClickListener {
            dismiss()
        }

        // The body is a TextView built in code, so its colour and line spacing are set here rather
        // than in the layout.
        val textView = TextView(requireContext())

        textView.text = stringBuilder
        if (dialogType == TYPE_START_MATCHING) {
            textView.setTextColor(Color.parseColor("#4068FF"))
        } else {
            textView.setTextColor(requireContext().resources.getColor(R.color.black))
        }
        textView.setLineSpacing(DisplayUtils.dpToPx(4).toFloat(), 1f)
        textView.gravity = Gravity.CENTER

        // Clearing the container first means calling setType again replaces the body instead of
        // stacking a second one.
        requireView().findViewById<LinearLayout>(R.id.layContent).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.layContent).addView(textView)

        if (dialogType == TYPE_START_MATCHING) {
            countTime()
        }
    }


    /**
     * Assumes one tick per second, matching countDownInterval. In seconds mode, 59 becomes 60s,
     * and the next tick switches to 1 minute. In minutes mode, every 60 ticks add one minute, and
     * the shown text only changes on those ticks.
     */
    fun countTime() {
        timeCount = (object : AutoDismissDialog.TimeCount {
            override fun ontick(millisUntilFinished: Long) {
                if (second) {
                    if (waitSecond <= 59) {
                        requireView().findViewById<TextView>(R.id.tvTime).text =
                            "${++waitSecond}s"
                    } else {
                        second = false
                        waitMintue = 1
                        waitSecond = 0
                        requireView().findViewById<TextView>(R.id.tvTime).text =
                            "${waitMintue}分钟"
                    }
                } else {
                    // waitSecond counts seconds within the current minute, and the text is updated
                    // only when it wraps at 60.
                    waitSecond++
                    if (waitSecond == 60L) {
                        requireView().findViewById<TextView>(R.id.tvTime).text =
                            "${++waitMintue}分钟"
                        waitSecond = 0
                    }
                }
            }

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.AnimationDialog)
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window fills the screen with a transparent background and no dim, sits at the
            // bottom and uses the AnimationDialog style for its animations.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the inflated view so that setType can find its child views through requireView.
        return inflater.inflate(R.layout.layout_muti_pk_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setType()
    }
}
