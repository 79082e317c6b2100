/*
 * Shows a dialog that cannot be cancelled, in which the user picks which member's room to enter
 * next; when the countdown ends it enters a room without further input. The public
 * showSelectDialog overloads set fromId and the member list, then show the fragment. onViewCreated
 * installs the tick handler and calls addToList, which sorts the members, drops the first one and
 * binds up to four PKHeadView slots. selectView holds the single current choice: onClick changes
 * it, and both the tick handler and the tvNext button read it. Every room entry goes through
 * toRoom, which ignores ids that are not positive.
 */
package com.welnotix.android.activity.mobile.room.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

class PkRoomHinttDialog : AutoDismissDialog() ,View.OnClickListener{

    /**
     * Holds the same list object as result.members, so the sort and removal in addToList also
     * change the caller's list.
     */
    private var members: ArrayList<StageRoomInfoResult.MembersBean>? = null
    private var fromId: Long = 0
    var selectView: PKHeadView? = null

    fun getMembers(): java.util.ArrayList<StageRoomInfoResult.MembersBean>? {
        return members
    }

    fun setMembers(members: java.util.ArrayList<StageRoomInfoResult.MembersBean>?) {
        this.members = members
    }

    fun getFromId(): Long {
        return fromId
    }

    fun setFromId(fromId: Long) {
        this.fromId = fromId
    }

    
    /**
     * Searches the list in order and returns a new empty MembersBean instead of null when members
     * is null or no uid matches.
     */
    private fun getSelectedItem(): StageRoomInfoResult.MembersBean {
        members?.forEach {
            if(it.uid == fromId) return it
        }

        return  StageRoomInfoResult.MembersBean()

    }

    
    /**
     * Uses the same search as getSelectedItem, matching index 0, with the same empty fallback.
     */
    private fun getZeroItem(): StageRoomInfoResult.MembersBean {
        members?.forEach {
            if(it.index == 0) return it
        }
        return StageRoomInfoResult.MembersBean()
    }

    private var toList = mutableListOf<PKHeadView>()

    /**
     * The countdown runs for 10,000 ms with a 100 ms interval, so the label at tvNext changes
     * about once every ten ticks.
     */
    override var millisInFuture: Long = 1000 * 10
    override var countDownInterval: Long = 100

    fun getToList(): MutableList<PKHeadView> {
        return toList

    }

    fun setToList(toList: MutableList<PKHeadView>) {
        this.toList = toList
    }


    
    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and outside touches do not close the dialog, so it closes only through the
        // buttons or its own countdown.
        this.isCancelable = false
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setDimAmount(0f)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }

    }

    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.layout_to_star_room_dialog, container, false)
    }

    private fun toRoom(roomId: Long) {
        // Covers the fromId of 0 that is used when nothing was set.
        if (roomId <= 0) return
        LiveCommonData.setStarId(roomId)
        ShowUtils.enterRoom(ActivityManager.getInstance().getCurrentActivity(), StarRoomInfo(true, roomId, roomId, null,
            "", null, 0,
            0, "",
            0, 0, 0L, 0, 0, null, LiveCommonData.modeUnset
        )
        )
    }

    /**
     * Uses view!!, so it must run after onCreateView. The llToList layout needs at least four
     * PKHeadView children, or the casts fail.
     */
    fun addToList() {
        toList.clear()
        toList.add(view!!.findViewById<LinearLayout>(R.id.llToList).getChildAt(0) as PKHeadView)
        toList.add(view!!.findViewById<LinearLayout>(R.id.llToList).getChildAt(1) as PKHeadView)
        toList.add(view!!.findViewById<LinearLayout>(R.id.llToList).getChildAt(2) as PKHeadView)
        toList.add(view!!.findViewById<LinearLayout>(R.id.llToList).getChildAt(3) as PKHeadView)
        // 升序
        members?.sortBy {
            it.index
        }
        // After the ascending sort, this drops the lowest index. The dialog is shown only with
        // more than two members, so at least two remain and removeAt never runs on an empty list.
        members?.removeAt(0)
        // 0下标是要跳转的原房间
        getZeroItem()
        members?.let {


            // Example: members with index 0 to 4 leave four entries, which fill all four slots.
            // Three members leave two, so slots 2 and 3 stay unbound.
            for (index in 0..3) {
                if (index < it.size) {
                    val item = it[index]
                    toList[index].bind(item.picUrl, item.nickName, index, item.uid)
                    // Pre-selects the slot whose uid equals fromId. Through the context overload,
                    // fromId holds selectId.
                    if (fromId != 0L && item.uid == fromId) {
                        selectView = toList[index]
                        toList[index].showSelected()
                    }
                }
            }
        }

        for (item in toList) {
            item.setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {
        if (v != null && v is PKHeadView) {
            selectView?.showUnselected()
            selectView = v
            v.showSelected()
        }
    }

    
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        timeCount = (object : AutoDismissDialog.TimeCount {
            private var jumped = false
            override fun ontick(millisUntilFinished: Long) {
                // Integer division: 9,500 ms shows 9, and anything under 1,000 ms gives 0, which
                // triggers the jump.
                val index = millisUntilFinished / 1000

                if (index <= 0 && !jumped) {
                    jumped = true
                    // A selected view whose roomId is 0 makes let return Unit rather than null, so
                    // the fallback to fromId does not run and no room is entered.
                    selectView?.let {
                        // 点击跳转
                        if (it is PKHeadView && it.roomId != 0L) toRoom(it.roomId)

                    } ?: let {
                        // 原房间
                        toRoom(fromId)
                    }

                }

                this@PkRoomHinttDialog.view!!.findViewById<TextView>(R.id.tvNext)?.text = "跳转（$index s）"


            }
        })

        addToList()
        // Unlike the countdown, this button does not fall back to fromId when nothing is selected.
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener {
            dismiss()
            selectView?.let {
                if (it is PKHeadView && it.roomId != 0L) {
                    toRoom(it.roomId)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvStay).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 选择下一个头像房间
     */
    fun showSelectDialog(manager: FragmentManager, fromId: Long, result: StageRoomInfoResult?) {

        this.fromId = fromId
        result?.members?.let {
            // With two or fewer members, the dialog is not shown and members stays unchanged.
            if (it.size > 2) {
                this.members = it

                show(manager, "PkRoomHinttDialog")
            }


        }

    }

    /**
     * 选择下一个头像房间
     */
    fun showSelectDialog(
        context: Context,
        fromId: Long,
        result: StageRoomInfoResult?, selectId: Long = 0,
        noRoom2Jump: () -> Unit = {}
    ) {
        // If the manager reports that no dialog is needed and fromId is set, the room is entered
        // at once. A fromId of 0 is only logged and falls through to showing the dialog.
        if (!PKRoomDialogManager.needShowEndSelectRoomDialog()) {

            if (fromId != 0L) {
                LogUtils.info(TAG, "pk 直接跳转去: $fromId ")
                toRoom(fromId)
                noRoom2Jump.invoke()
                return
            } else {
                LogUtils.error(TAG, "pk 跳转来源：${PKRoomDialogManager.getFromType()} fromId==0 异常 ")
                LogUtils.debug("pkjump", "不展示选择，直接跳转: $fromId ")
            }
        }

        val activity: Activity? = ActivityManager.getActivity(context)
        // When the context does not resolve to a FragmentActivity, nothing is shown and
        // noRoom2Jump is not called.
        if (activity is FragmentActivity) {
            val fragmentManager = activity.getSupportFragmentManager()
            // selectId becomes this dialog's fromId, and the fromId argument is not passed on.
            showSelectDialog(fragmentManager, selectId, result)
            return
        }

    }


}
