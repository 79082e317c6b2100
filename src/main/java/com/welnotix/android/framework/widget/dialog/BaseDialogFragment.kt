/*
 * A DialogFragment base class that logs show and dismiss calls and swallows any exception they
 * throw. It forwards the dialog's show, cancel and dismiss events to registered
 * DialogStatusListener objects. It also closes itself when a DataChangeNotification arrives for
 * ISSUE_DISMISS_LIVE_RANK_DIALOG. The show and cancel hooks are attached in onActivityCreated,
 * once the dialog exists, and the listener list is cleared in onDestroy. The observer is added in
 * onViewCreated and removed in onDestroyView, so notifications only reach a fragment whose view is
 * alive.
 */
package com.welnotix.android.framework.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.R
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.sdk.lib.util.LogUtils

open class BaseDialogFragment : DialogFragment(), OnDataChangeObserver {
    /**
     * When true, onCreate skips setStyle and the dialog keeps the default DialogFragment style; it
     * must be set before onCreate runs to have any effect.
     */
    open var useOncreateDialog = false

    interface DialogStatusListener {
        fun onShow()
        fun onCancel()
        fun onDismiss()
    }

    open var TAG = "BaseDialogFragment"
    /**
     * Kept free of duplicates by addDialogStatusListener, which compares entries with equals, so
     * each listener hears each event once.
     */
    private var dialogStatusListeners = mutableListOf<DialogStatusListener>()
    /**
     * Gates the dismiss in onDataChanged; while false, the notification is ignored.
     */
    var canNotifyClose = false

    fun addDialogStatusListener(listener: DialogStatusListener) {
        if (!dialogStatusListeners.contains(listener)) {
            dialogStatusListeners.add(listener)
        }
    }

    override fun dismiss() {
        LogUtils.info(TAG, "${javaClass.simpleName}:dismiss")
        try {
            super.dismiss()
        } catch (ex: Exception) {
            LogUtils.error(TAG, "BaseDialogFragment:dismiss:${ex.message}")
        }
    }

    override fun dismissAllowingStateLoss() {
        LogUtils.info(TAG, "${javaClass.simpleName}:dismissAllowingStateLoss")
        try {
            super.dismissAllowingStateLoss()
        } catch (ex: Exception) {
            LogUtils.error(TAG, "BaseDialogFragment:dismissAllowingStateLoss:${ex.message}")
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog is null until DialogFragment creates it, so both hooks are skipped when no
        // dialog exists; dismiss events arrive through the onDismiss override instead.
        dialog?.setOnShowListener {
            dialogStatusListeners.forEach {
                it.onShow()
            }
        }
        dialog?.setOnCancelListener {
            dialogStatusListeners.forEach {
                it.onCancel()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate because the style must be in place before the dialog is built.
        if (!useOncreateDialog) setStyle(STYLE_NO_TITLE, R.style.DialogFragment)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            // The state-loss variant is used so that a notification arriving after the state is
            // saved still closes the dialog.
            IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG -> if (canNotifyClose) dismissAllowingStateLoss()
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialogStatusListeners.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with addObserver in onViewCreated, so a recreated view registers again without
        // leaving a stale observer behind.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogStatusListeners.forEach { it.onDismiss() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this).init()
        }
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG, this)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        LogUtils.info(TAG, "${javaClass.simpleName}:show")
        try {
            // Set DialogFragment's private shown state by reflection so the add can be committed allowing state loss
            run {
                val field = DialogFragment::class.java
                        .getDeclaredField("mDismissed")
                field.isAccessible = true
                field.set(this, false)
            }
            run {
                val field = DialogFragment::class.java
                        .getDeclaredField("mShownByMe")
                field.isAccessible = true
                field.set(this, true)
            }
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // Allowing state loss means that showing after onSaveInstanceState does not throw.
            ft.commitAllowingStateLoss()
        } catch (ex: Exception) {
            LogUtils.error(TAG, "BaseDialogFragment:show:${ex.message}")
        }
    }

    fun showImmediately(manager: FragmentManager, tag: String?) {
        show(manager, tag)
        // This runs the add synchronously, so the fragment is attached when the call returns.
        manager.executePendingTransactions()
    }

    fun showWithCheck(context: Context, tag: String? = "") {
        // A null activity, a finishing activity, or one that is not a FragmentActivity all skip
        // the show silently.
        ActivityManager.getActivity(context)?.let {
            if (it.isFinishing) return
            if (it is FragmentActivity) {
                showImmediately(it.supportFragmentManager, tag)
            }
        }
    }

    /**
     * Subclasses return true to have ImmersionBar initialised in onViewCreated.
     */
    protected open fun isImmersionBarEnabled(): Boolean {
        return false
    }
}
