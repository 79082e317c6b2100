/*
 * Shows a horizontal strip of preset quick-talk phrases read from PropertiesUtils. Tapping a
 * phrase broadcasts it as a TalkBuilder on ISSUE_QUICK_TALK and records a tracking event. The view
 * registers with RoomRouter, but all its room lifecycle hooks are empty, so the list stays as
 * loaded at construction.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.request.TalkBuilder
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.zallevan.android.R

/**
 * 快捷发言
 */
class RoomQuickTalkView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), ControllerProxy {

    /**
     * The adapter is created before init runs, so its phrase list is already loaded when the
     * RecyclerView is attached.
     */
    val adapter: QuickTalkAdapter = QuickTalkAdapter()

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_quick_talk_view, this);

        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }

    }

    /**
     * Every touch event asks the parent not to intercept, so horizontal drags in the strip are not
     * taken by a scrolling or paging parent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun roomStop() {
        super.roomStop()
    }

    /**
     * Nothing reloads here, so changes to the quick-talk config reach the list only when a new
     * view is built.
     */
    override fun roomStartLoad() {

    }

    override fun roomStopLoad() {
    }

    override fun roomDataLoad(isManualRefresh: Boolean) {
    }

    override fun roomDestoryLoad() {
    }


    inner class QuickTalkAdapter : BaseRecyclerViewAdapter() {
        /**
         * The phrase list is read once, when the adapter is constructed. Assigning it again does
         * not by itself notify the RecyclerView.
         */
        var items: List<String> = PropertiesUtils.getQuickTalkConfig()

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        override fun getAdapterItemCount(): Int {
            return items.size
        }

        /**
         * Passing a null root means the item layout is not attached to the parent during
         * inflation.
         */
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val rootView = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_quick_talk_item, null)
            return QuickTalkViewHolder(rootView)
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, index: Int) {
            (viewHolder as QuickTalkViewHolder).itemView.run {
                val item = items[index]
                findViewById<TextView>(R.id.tvContent).run {
                    text = item
                }

                setOnClickListener {
                    // The TalkBuilder uses kind 1 with the tapped phrase as content, and run
                    // returns the builder itself as the payload.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QUICK_TALK, TalkBuilder().run {
                        kind = 1
                        content = item
                        return@run this
                    })
                    // The "+" is literal text inside the template, so the event id is "A087t01l+"
                    // followed by formatIndex(index). For the first item that is "A087t01l+" plus
                    // formatIndex(0), with the phrase as the extra value.
                    SensorsAutoTrackUtils.getInstance().trackEvent(
                            null,
                            "A087t01l+${StringUtils.formatIndex(index)}", item)
                }
            }

        }

        /**
         * The holder only keeps itemView, and binding looks up tvContent on each bind.
         */
        inner class QuickTalkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
