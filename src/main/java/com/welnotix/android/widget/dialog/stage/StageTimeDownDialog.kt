/*
 * Shows a full-screen, non-cancelable, undimmed dialog that overrides millisInFuture to 3000 ms
 * for the AutoDismissDialog base class. A TimeCount callback, assigned in onViewCreated, calls
 * startScrollTime, which runs a timed sequence: a RandomTextView rolls, then the hour text reads
 * "04:59", then "04:58" while the parent layout fades out. show and dismiss publish true and false
 * on ISSUE_STAGE_PK_SHOW_TIME_DIALOG so observers can track whether the dialog is visible. dismiss
 * and onDestroyView cancel the coroutine scope so that delayed view updates stop.
 */
package com.welnotix.android.widget.dialog.stage

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.example.liangmutian.randomtextviewlibrary.RandomTextView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StageTimeDownDialog : AutoDismissDialog() {
    override var millisInFuture: Long = 3000
    /**
     * Stays null until startScrollTime runs, which is why every cancel call uses a safe call.
     */
    var mainScope: CoroutineScope? = null
    private fun startScrollTime() {
        requireView().findViewById<RandomTextView>(R.id.tvTimeMinute)!!.text = "5"
        requireView().findViewById<RandomTextView>(R.id.tvTimeMinute)!!.setPianyilian(1)
        requireView().findViewById<RandomTextView>(R.id.tvTimeMinute)!!.setMaxLine(5)
        requireView().findViewById<RandomTextView>(R.id.tvTimeMinute)!!.start()

        // The delays run under IO, and each view change switches back to Main because views may
        // only be touched on the main thread.
        mainScope = MainScope()
        mainScope?.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                delay(1000)
                withContext(Dispatchers.Main) {
                    requireView().findViewById<RandomTextView>(R.id.tvTimeMinute)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvTimeSecond)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvTimeHour)?.text = "04:59"
                }
                delay(1000)
                withContext(Dispatchers.Main) {
                    requireView().findViewById<TextView>(R.id.tvTimeHour)?.text = "04:58"
                    // Alpha goes from 1 to 0 over 1000 ms.
                    val animation = AnimationUtils.createAlphaAnimation(1f, 0f, 1000)
                    requireView().findViewById<ConstraintLayout>(R.id.layParent)
                        ?.startAnimation(animation)
                }
            }
        }

    }

    override fun dismiss() {
        super.dismiss()
        // Sent after super.dismiss, as the counterpart of the true value published in show.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAGE_PK_SHOW_TIME_DIALOG, false)
        // requireView throws if the view is gone, so dismiss must run while the view still exists.
        requireView().findViewById<ConstraintLayout>(R.id.layParent)?.clearAnimation()
        requireView().findViewById<RandomTextView>(R.id.tvTimeMinute)?.clearAnimation()
        // Cancelling the scope stops any pending delay, so the later text changes and the fade
        // never run.
        mainScope?.cancel()
    }

    override fun onDestroyView() {
        // Cancelled before super so that the coroutine cannot call requireView after the view is
        // destroyed.
        mainScope?.cancel()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and outside touches no longer close the dialog, so it closes only through
        // dismiss.
        isCancelable = false
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setDimAmount(0f)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.start_stage_change_star_dialog, container, false)
        return rootView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timeCount = (object : TimeCount {
            override fun ontick(millisUntilFinished: Long) {
                // start the scrolling countdown when two seconds are left
                if (millisUntilFinished / 1000 == 2L) {
                    startScrollTime()
                }
            }
        })
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAGE_PK_SHOW_TIME_DIALOG, true)
    }
}
