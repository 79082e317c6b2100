/*
 * Shows a full-screen, transparent countdown before a multi-star PK starts, together with four
 * avatars. newInstance stores the avatar URLs in a companion-wide array, and onViewCreated reads
 * it to load the four head views, falling back to a default avatar drawable. The timing overrides
 * give the AutoDismissDialog base 3000 ms in 100 ms steps. The TimeCount installed in
 * onViewCreated swaps the countdown digit image as the whole-second value changes.
 */
package com.welnotix.android.widget.dialog.multipstarpk

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

class MultipStarPkStartDialog : AutoDismissDialog() {
    companion object {
        /**
         * Shared by all instances. Each newInstance call swaps in the caller's array reference
         * without copying it. Indexes 0 to 3 are read, so the array needs at least four entries.
         */
        var picArray = arrayOf("", "", "", "")

        fun newInstance(array: Array<String>): MultipStarPkStartDialog {
            picArray = array
            return MultipStarPkStartDialog()
        }
    }

    override var millisInFuture = 3000L;//总共3s计时，单个计时时长 0.1 秒
    override var countDownInterval = 100L

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_multip_star_pk_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timeCount = object : TimeCount {
            override fun ontick(millisUntilFinished: Long) {
                // Truncated seconds pick the digit. For example, 2950 ms gives 2, so number_2 is
                // shown. Below 1000 ms the result is 0, which matches no branch, so the last digit
                // stays. Ticks within the same second set the same image again.
                when (millisUntilFinished.toInt() / 1000) {
                    1 -> requireView().findViewById<ImageView>(R.id.imDown).setImageResource(R.drawable.number_1)
                    2 -> requireView().findViewById<ImageView>(R.id.imDown).setImageResource(R.drawable.number_2)
                    3 -> requireView().findViewById<ImageView>(R.id.imDown).setImageResource(R.drawable.number_3)
                }
            }
        }

        ImageUtils.loadUrlWithMaxSize(requireView().findViewById<RoundImageView>(R.id.imHead1), picArray[0], R.drawable.icon_room_avatar)
        ImageUtils.loadUrlWithMaxSize(requireView().findViewById<RoundImageView>(R.id.imHead2), picArray[1], R.drawable.icon_room_avatar)
        ImageUtils.loadUrlWithMaxSize(requireView().findViewById<RoundImageView>(R.id.imHead3), picArray[2], R.drawable.icon_room_avatar)
        ImageUtils.loadUrlWithMaxSize(requireView().findViewById<RoundImageView>(R.id.imHead4), picArray[3], R.drawable.icon_room_avatar)
    }
}
