/*
 * A full-screen dialog shows a room's ID, name and optional extra text, plus a collect icon whose
 * state decides what a tap reports. newInstance stores its arguments in companion fields and
 * onCreate reads them, so they must be set before the dialog is created, and they are shared by
 * every instance. Tapping the icon posts a boolean through DataChangeNotification; the dialog does
 * not update the icon itself.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class RoomInfoDialog @JvmOverloads
/**
 * Passing null explicitly for layoutResID throws at the non-null assertion.
 */
constructor(context: Context, layoutResID: Int? = R.layout.dialog_room_info) : BaseDialog(context, layoutResID!!, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT) {
    companion object {
        /**
         * These values are static, so a later newInstance call overwrites them for any dialog not
         * yet created.
         */
        var roomID: String? = null
        var sing: String? = null
        var roomName: String? = null
        var collect: Int = -1

        fun newInstance(context: Context, roomID: String?, sing: String, roomName: String, collect: Int = -1): RoomInfoDialog {
            this.roomID = roomID
            this.sing = sing
            this.roomName = roomName
            this.collect = collect
            return RoomInfoDialog(context)
        }

        val COLLECT_STATE_COLLECT = 0
        val COLLECT_STATE_UNCOLLECT = 1
        val COLLECT_STATE_HIDE = -1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvRoomId=this.findViewById<TextView>(R.id.tvRoomId)
        tvRoomId.text=roomID
        val tvRoom=this.findViewById<TextView>(R.id.tvRoom)
        tvRoom.text= roomName
        // When sing is null or empty, tvId keeps whatever text the layout gives it.
        if (!sing.isNullOrEmpty()) {
            val tvId=this.findViewById<TextView>(R.id.tvId)
            tvId.text= sing
        }
        this.findViewById<ImageView>(R.id.space).setOnClickListener {
            this.dismiss()
        }
        setCollectState(collect)
    }

    // A value other than the three constants leaves the icon's visibility unchanged but still
    // attaches the listener.
    fun setCollectState(collect: Int) {
        if (collect== COLLECT_STATE_UNCOLLECT){
            this.findViewById<ImageView>(R.id.imCollect).visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.imCollect).setImageResource(R.drawable.pic_un_collect_room)
        }else if (collect== COLLECT_STATE_COLLECT){
            this.findViewById<ImageView>(R.id.imCollect).visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.imCollect).setImageResource(R.drawable.pic_collect_room)
        }else if (collect== COLLECT_STATE_HIDE){
            this.findViewById<ImageView>(R.id.imCollect).visibility= View.GONE
        }
        this.findViewById<ImageView>(R.id.imCollect).setOnClickListener {
            // The state passed in is captured, so 1 (UNCOLLECT) sends true, while 0 or any other
            // value sends false.
            if (collect== COLLECT_STATE_UNCOLLECT){
                collectRoom(true)
            }else{
                collectRoom(false)
            }
        }
    }

    // The flag is posted unchanged as the notification's payload.
    fun collectRoom(collect: Boolean) {
        //收藏房间
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAGE_COLLECT, collect)
    }

}
