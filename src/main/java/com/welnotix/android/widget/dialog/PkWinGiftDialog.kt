package com.welnotix.android.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.data.Reward
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

/**
 * Small pop-up in the room telling the user what a lucky gift won: the gift, the multiple and the
 * prize. It closes by itself; LuckyGiftDialogManager then shows the next reward, or swaps the
 * reward in while the dialog is still up.
 */
class PkWinGiftDialog : AutoDismissDialog() {

    /** True between show and dismiss. */
    var showing = false

    private var reward: Reward? = null

    override var millisInFuture: Long = 3000

    fun setData(reward: Reward) {
        this.reward = reward
    }

    /**
     * Shows another reward in the open dialog and starts its close count again.
     */
    fun startAnimationNow(reward: Reward) {
        this.reward = reward
        bindReward()
        view?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pk_win_gift_in))
        startDismissCountDown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pk_win_gift, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            setDimAmount(0.0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showing = true
        bindReward()
    }

    private fun bindReward() {
        val data = reward ?: return
        val root = view ?: return
        ImageUtils.loadUrlWithMaxSize(root.findViewById<ImageView>(R.id.ivPkWinGift), data.giftPic, R.drawable.default_room_gift)
        root.findViewById<TextView>(R.id.tvPkWinGiftName)?.text = data.giftName
        root.findViewById<TextView>(R.id.tvPkWinGiftPrize)?.text =
            getString(R.string.pk_win_gift_prize, data.multiple.toString(), data.prize)
    }

    override fun dismiss() {
        showing = false
        super.dismiss()
    }
}
