/*
 * Title bar for the Bigr room mode that shows the room ID, signature, online-user count and avatar
 * slots for users on position. Construction registers it with RoomRouter for the current room
 * mode, inflates the layout, attaches HeadTop3Adapter to a reversed horizontal list and wires
 * clicks: the count and each avatar open the online-user dialog, the name opens a name editor for
 * the Bigr owner and the signature opens a signature editor for the owner. roomStartLoad
 * subscribes to notifications and roomDataLoad fetches online users. Matching notifications either
 * refetch or update the ID and signature in place; roomStopLoad unsubscribes and unregisters
 * tagged requests.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.ShenHaoOninUserDialogFragment
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.ShenHaoRoomConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.BigrOnlineUserResult
import com.welnotix.android.cloudapi.result.BigrRoomItemResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.DinProBoldNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.shenhao.ShenHaoRoomNameDialog
import com.welnotix.android.widget.dialog.shenhao.ShenhaoRoomNameEdit
import com.welnotix.android.widget.dialog.shenhao.ShenhaoSignEdit
import com.zallevan.android.R

class BigrTitleView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : LinearLayout(context, attrs, defStyleAttr),OnDataChangeObserver,ControllerProxy {

    /**
     * Filled lazily by findCachedView, keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Tag put on every online-user request so roomDataLoad can cancel and roomStopLoad can
     * unregister them.
     */
    val TAG: String = "BigrTitleView"

    var adapter : HeadTop3Adapter? = null

    init {
        // Registers this view with RoomRouter under the room mode current at construction time.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(),this)
        LayoutInflater.from(context).inflate(R.layout.layout_bigr_title, this, true)
        // The last argument reverses the layout; since setData also reverses its items, the first
        // entry of a list passed to setData is drawn leftmost in a left-to-right layout, e.g. [A,
        // B, C] is stored as [C, B, A] and shown A, B, C.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        (findCachedView(R.id.recyclerView) as RecyclerView).layoutManager = layoutManager
        adapter = HeadTop3Adapter()
        (findCachedView(R.id.recyclerView) as RecyclerView).adapter = adapter
        (findCachedView(R.id.tvPersonNum) as DinProBoldNumTextView).setOnClickListener {
            showFragment(ShenHaoOninUserDialogFragment(),"ShenHaoOninUserDialogFragment")
        }
        (findCachedView(R.id.layName) as RelativeLayout).setOnClickListener {
            // Only the Bigr owner gets the name editor; for anyone else the click does nothing.
            if(LiveCommonData.isBigrOwner()){
                val dialog = ShenHaoRoomNameDialog(context)
                dialog.bindShenhaoEditInterface(ShenhaoRoomNameEdit())
                dialog.show()
            }
        }
        (findCachedView(R.id.tvSign) as TextView).setOnClickListener {
            // Signature editing uses a different check: the owner id must equal the current user
            // id.
            if(LiveCommonData.getOwnerId() == UserUtils.getUserId()){
                val dialog = ShenHaoRoomNameDialog(context)
                dialog.bindShenhaoEditInterface(ShenhaoSignEdit())
                dialog.show()
            }
        }
    }

    private fun registerObservers() {
        // Called from roomStartLoad; roomStopLoad removes every one of these at once through
        // removeObserver(this).
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_REFRESH_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_SIGNUATE_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_LIVE_ON, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_LIVE_OFF, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_STAR_ONLIVE_TARGET, this)
    }

    /**
     * 清空所有缓存的view
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 根据ID获取缓存的view
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var cacheView = viewCache?.get(viewId)
        return cacheView ?: findViewById<View>(viewId).also { viewCache?.put(viewId,it) }
    }

    /**
     * 在直播间页面上显示弹框
     */
    private fun showFragment(dialog : DialogFragment, tag : String): Unit {
        // The dialog is shown only when the current activity is BroadCastRoomActivity; otherwise
        // the call is dropped without notice.
        val activity = ActivityManager.getInstance().getCurrentActivity()
        if (activity is BroadCastRoomActivity) {
            dialog.show(activity.supportFragmentManager,tag)
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
        // Cancels requests still tagged TAG before starting a new load, so only the latest load
        // stays pending under that tag.
        RetrofitManager.cancelWithTag(TAG)
        loadOnlineUsers()
    }

    fun loadOnlineUsers() {
        // Asks for page 1 with 10 users for the current star id, tagged TAG and with retry(3).
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).getShenHaoUsersInRoom(LiveCommonData.getStarId(), 1, 10).setTag(TAG).setClass(BigrOnlineUserResult::class.java).retry(3)
                .enqueue(object :RequestCallback<BigrOnlineUserResult>{
                    override fun onRequestFailure(result: BigrOnlineUserResult?) {
                        (findCachedView(R.id.tvPersonNum) as DinProBoldNumTextView).text = 0.toString()
                        var list = ArrayList<BigrOnlineUserResult.ViewersBean>()
                        for (i in 0..2){
                            list.add(BigrOnlineUserResult.ViewersBean())
                        }
                        adapter?.setData(list)
                    }


                    override fun onRequestSuccess(result: BigrOnlineUserResult?) {
                        // A null result gets the same zero count and three empty slots as a
                        // failure.
                        if(result!= null){
                            (findCachedView(R.id.tvPersonNum) as DinProBoldNumTextView).text = StringUtils.formatCount(result.getTotal())
                            var on_pos = result.getOn_pos()
                            // With fewer than three users on position, viewers not already in
                            // on_pos are appended until there are three, then empty beans pad the
                            // rest; e.g. on_pos [A] and viewers [A, B] give [A, B, empty]. A list
                            // of three or more is passed on untrimmed.
                            if(on_pos.size <3) {
                                var maxNum =3
                                for(item in result.getViewers()){
                                    // contains relies on ViewersBean equality to skip someone
                                    // already on position.
                                    if(on_pos.contains(item)){
                                        continue
                                    }else{
                                        on_pos.add(item)
                                    }
                                    if(on_pos.size >= maxNum){
                                        break
                                    }
                                }
                                val numSpace = maxNum - on_pos.size
                                for (i in 0 until numSpace){
                                    on_pos.add(BigrOnlineUserResult.ViewersBean())
                                }
                            }

                            adapter?.run {
                                setData(on_pos)
                            }
                        }else {
                            (findCachedView(R.id.tvPersonNum) as DinProBoldNumTextView).text = 0.toString()
                            var list = ArrayList<BigrOnlineUserResult.ViewersBean>()
                            for (i in 0..2){
                                list.add(BigrOnlineUserResult.ViewersBean())
                            }
                            adapter?.setData(list)
                        }
                    }

                })
    }

    /**
     * Nothing to do here; this view's teardown happens in roomStopLoad.
     */
    override fun roomDestoryLoad() {

    }

    override fun roomStartLoad() {
        registerObservers()
    }

    override fun roomStopLoad() {
        // Unregisters tagged requests and drops every subscription made by registerObservers.
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (issue != null) {
            when (issue){
                // Each of these issues simply reloads the online users.
                IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE -> {loadOnlineUsers()}
                IssueKey.ISSUE_BIGR_LIVE_ON -> {loadOnlineUsers()}//开播
                IssueKey.ISSUE_ROOM_REFRESH -> {loadOnlineUsers()}
                IssueKey.ISSUE_BIGR_REFRESH -> {loadOnlineUsers()}//bigr房间信息更新通知
                IssueKey.ISSUE_BIGR_LIVE_OFF -> {loadOnlineUsers()}//关播
                IssueKey.ISSUE_BIGR_STAR_ONLIVE_TARGET -> {loadOnlineUsers()}
                // Rebuilds the ID text from the stored Bigr result, e.g. mm_no 123 shows as
                // "ID123".
                IssueKey.ISSUE_BIGR_REFRESH_SUCCESS -> {
                    (findCachedView(R.id.tvId) as DinProBoldNumTextView).setText("ID" + ((LiveCommonData.getBigrResult() as BigrRoomItemResult).mm_no))
                }
                IssueKey.ISSUE_SHENHAO_SIGNUATE_CHANGE -> {
                    // Only signature changes are applied; other ShenHaoModifyInfo types are
                    // ignored.
                    if (data is Message.ShenHaoModifyInfo && data.type == ShenHaoRoomConfig.signature) {
                        var newSignate = data
                        (findCachedView(R.id.tvSign) as TextView).setText(newSignate.desc)
                        // Writes the new signature back to the stored result so later readers of
                        // getBigrResult see it too.
                        val bigrResult: BigrRoomItemResult? = LiveCommonData.getBigrResult()
                        if(bigrResult != null){
                            bigrResult.setSignature(newSignate.desc)
                        }

                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * 用于展示头部用户的view
     */
    inner class HeadTop3Adapter : BaseRecyclerViewAdapter() {
        /**
         * Count comes from items, which setData replaces wholesale.
         */
        override fun getAdapterItemCount(): Int =
                items.size

        val items : MutableList<BigrOnlineUserResult.ViewersBean> = ArrayList()

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val item: BigrOnlineUserResult.ViewersBean = items[position]
            val viewHolder : HeadTop3ViewHolder = holder as HeadTop3ViewHolder
            viewHolder.itemView.run {
                // An empty picture URL falls back to the default user drawable drawn as a circle.
                if(item.getPic().length > 0){
                    ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead),item.getPic(), R.drawable.default_room_user)
                }else{
                    ImageUtils.loadCircleResource(findViewById<RoundImageView>(R.id.rivHead),R.drawable.default_room_user)
                }
                // Every avatar opens the same online-user dialog, whichever slot was tapped.
                setOnClickListener{
                    showFragment(ShenHaoOninUserDialogFragment(),"ShenHaoOninUserDialogFragment")
                }
            }
        }

        override fun isFullItem(type: Int) = false

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            var view = LayoutInflater.from(parent?.context).inflate(R.layout.item_shenhao_top3,parent,false)
            var holder = HeadTop3ViewHolder(view)
            return  holder
        }

        fun setData(list: MutableList<BigrOnlineUserResult.ViewersBean>) {
            // Copies the list into items and reverses the copy, so the caller's list keeps its
            // order; notifyDataSetChanged then rebinds all rows.
            items.clear()
            items.addAll(list)
            items.reverse()
            notifyDataSetChanged()
        }

        inner class HeadTop3ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

}
