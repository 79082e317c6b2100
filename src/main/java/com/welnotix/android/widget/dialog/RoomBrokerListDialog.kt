/*
 * Shows the live room's broker list as a full-screen dialog that slides in from the right, with a
 * recycler of stars fed by bindData. The init block wires the close taps and the list, and it
 * creates the inner adapter before any data arrives. Tapping a row enters that star's room and
 * closes the dialog. The tap is refused with a toast while chat is enabled, or when the star is
 * the current room owner.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.result.BrokerStarListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

/**
 * 直播间经纪人列表
 */
class RoomBrokerListDialog(
    context: Context?,
) : BaseDialog(context, R.layout.room_broker_list_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT) {

    /**
     * Created in init, so it is non-null once the dialog is built; bindData only swaps its list.
     */
    var mAdapter: BrokerListAdapter? = null

    init {
        window?.apply {
            // A zero dim amount leaves the screen behind the right-side panel undimmed.
            attributes?.dimAmount = 0F
            setWindowAnimations(R.style.EnterRightAnimationDialog)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // A tap that reaches the root layout closes the dialog; rows have their own listeners, so
        // taps on them are handled there instead.
        findViewById<ConstraintLayout>(R.id.dialogRoot).setOnClickListener {
            dismiss()
        }
        setCancelable(true)
        val layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        mAdapter = BrokerListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // ImmersionBar treats the stub view as the title bar, so the content sits below the status
        // bar.
        ImmersionBar.with(ActivityManager.getActivity(context), this).titleBar(findViewById<View>(R.id.stub)).init()

    }

    /**
     * The header text is fixed whatever the result holds; the whole list is replaced and fully
     * redrawn.
     */
    fun bindData(result : BrokerStarListResult){
        val tvBrokerName  = findViewById<TextView>(R.id.tvBrokerName)
        tvBrokerName.text = "官方推荐"
        mAdapter?.mData  = result.getmRoomList()
        mAdapter?.notifyDataSetChanged()
    }

    inner class BrokerListAdapter : BaseRecyclerViewAdapter() {
        /**
         * Starts empty, so the item count is 0 until bindData runs.
         */
        var mData: List<BrokerStarListResult.Data> = ArrayList()

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val data = mData[position]
            // The cast holds because onExtendCreateView only returns this holder type.
            val holder = (viewHolder as BrokerListAdapter.BrokerListViewHolder)
            val root = holder.itemView
            // Only the row whose star id equals the current owner id shows the selection mark.
            if(data.xy_star_id == LiveCommonData.getOwnerId()){
                root.findViewById<ImageView>(R.id.ivBrokerSel).visibility = View.VISIBLE
            } else {
                root.findViewById<ImageView>(R.id.ivBrokerSel).visibility = View.GONE
            }
            root.findViewById<TextView>(R.id.tvName).text = data.nick_name
            ImageUtils.loadUrlWithMaxSize(root.findViewById<RoundImageView>(R.id.ivHead),data.app_pic_url,R.drawable.default_room_user)
            root.setOnClickListener {
                // The chat check comes first, so a row tap does nothing beyond the toast while
                // chat is enabled.
                if(LiveCommonData.isChatEnabled()){
                    PromptUtils.showToast("当前正在连麦，不能进行此操作")
                    return@setOnClickListener
                } else {
                    if (data.xy_star_id == LiveCommonData.getOwnerId()) {
                        PromptUtils.showToast("已经在当前直播间")
                    } else {
                        // The channel type is set before entering the room so that the entry is
                        // attributed to the broker list.
                        SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.BROKER_LIST.value
                        // Only the row's star id, picture and live type come from data here; the
                        // other arguments are zeros, empty strings or null.
                        val roomInfo = StarRoomInfo(true,data.xy_star_id,data.xy_star_id,data.app_pic_url,"","",0,0
                            ,"",0,0,0L,0,data.live_type,null)
                        roomInfo.let { roomInfo.setmStarId(data.xy_star_id)
                            roomInfo.setmStarId(data.xy_star_id)
                            roomInfo.setmNickName(data.nick_name)
                            // The room being left is recorded as previewId before switching.
                            roomInfo.previewId = LiveCommonData.getStarId()
                            ShowUtils.enterRoom(root.context,roomInfo)
                            // The dialog closes right after the room switch starts, and the
                            // tracking event then sends the new room's id.
                            dismiss()
                            SensorsAutoTrackUtils.getInstance().trackEvent(root,"Atc039b003",roomInfo.roomId)
                        }
                    }
                }
            }
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.room_broker_item, parent, false)
            return BrokerListViewHolder(view)
        }

        /**
         * Every item type spans the full row.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        /**
         * The holder keeps no view references, so each bind looks its views up by id.
         */
        inner class BrokerListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
