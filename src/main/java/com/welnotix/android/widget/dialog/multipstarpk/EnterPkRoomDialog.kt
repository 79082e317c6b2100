/*
 * Shows a non-cancelable prompt to join a PK in one room. The room id comes in through the
 * arguments. The negative button only closes the dialog, and the positive button closes it and
 * then starts that room. A private flag, set in show and cleared in dismiss, backs isShowing.
 * dismiss also notifies an optional listener.
 */
package com.welnotix.android.widget.dialog.multipstarpk

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.zallevan.android.R

/**
 *  进入某个房间 PK 的对话框
 */
class EnterPkRoomDialog : BaseDialogFragment() {
    /**
     * roomId in the companion is the latest newInstance call's. Each dialog keeps its own in its
     * arguments, and the positive button enters that room.
     */
    companion object {
        var roomId: Long = 0
        fun newInstance(roomId: Long): EnterPkRoomDialog {
            this.roomId = roomId
            return EnterPkRoomDialog().apply { arguments = bundleOf("roomId" to roomId) }
        }
    }

    /**
     * Optional. dismiss calls it after the dialog has closed and passes the Fragment's dialog,
     * which the type allows to be null.
     */
    var mListener: DialogInterface.OnDismissListener? = null
    /**
     * Belongs to this instance only. It is set true only in show and false only in dismiss, and
     * isShowing reads it.
     */
    private var showing = false

    override fun dismiss() {
        super.dismiss()
        showing = false
        // Runs after the flag reset, so the listener already sees isShowing as false.
        mListener?.onDismiss(dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and outside taps cannot close it, so inside this class only the two buttons
        // call dismiss.
        isCancelable = false
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setDimAmount(0f)
        // Width wraps the content while height fills the window, with no dimming behind.
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.enter_pk_room_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set in code, so this label replaces any text the layout gives the positive button.
        requireView().findViewById<TextView>(R.id.tvPositiveBut).text = "我知道了"
        requireView().findViewById<TextView>(R.id.tvNegativeBut).setOnClickListener {
            dismiss()
        }
        // Does nothing while context is null. Otherwise it closes the dialog first, then enters
        // the room held in this dialog's arguments.
        requireView().findViewById<TextView>(R.id.tvPositiveBut).setOnClickListener {
            context?.let {
                dismiss()
                PKRoomDialogManager.startBroadCastRoom(it, requireArguments().getLong("roomId"))
            }
        }
    }

    /**
     * Replaces any listener set before. mListener can also be assigned directly.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        this.mListener = listener
    }

    val isShowing: Boolean
        get() = showing

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        showing = true
    }
}
