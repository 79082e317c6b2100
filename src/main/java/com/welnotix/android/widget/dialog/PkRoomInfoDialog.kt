/*
 * Shows a full-screen dialog with a room id and a room name, and closes when the view with id
 * space is tapped. newInstance stores both values in the companion object, and onCreate reads them
 * back when the dialog is first created.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class PkRoomInfoDialog @JvmOverloads constructor(
    context: Context,
    @LayoutRes layoutResID: Int? = R.layout.dialog_pk_room_info
) : BaseDialog(context, layoutResID!!, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    companion object {
        /**
         * These values are shared by all instances, so a later newInstance call changes what any
         * dialog that has not been created yet will display.
         */
        var roomID: String? = null
        var roomName: String? = null
        fun newInstance(context: Context,roomID: String?, roomName: String): PkRoomInfoDialog {
            this.roomID = roomID
            this.roomName = roomName
            return PkRoomInfoDialog(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvRoomId).text = roomID
        findViewById<TextView>(R.id.tvRoom).text = roomName
        findViewById<ImageView>(R.id.space).setOnClickListener {
            dismiss()
        }
    }

}
