/*
 * Drives a gift panel list from a flat list of TypeViewData rows: type 12 rows show a title
 * string, types 6 and 13 show a gift through RoomGiftItemView, and type 14 rows hold a nested row
 * list shown by a child RoomGiftAdapter beside an embedded web view. Rows are swapped in through
 * updateItems, and selectGift walks the top level and one nested level to set each gift's
 * isChecked flag, then redraws and can scroll to the checked row. A type-14 holder builds its
 * child adapter and web view when created and stores that view in this adapter's webView field,
 * which nativeToJsWebView sends messages through and release destroys. Web views are resumed on
 * bind and paused on recycle.
 */
package com.welnotix.android.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.welnotix.android.activity.mobile.room.view.RoomGiftItemView
import com.welnotix.android.cloudapi.data.BaseMessage
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.OnReturnValue
import com.welnotix.android.hybrid.dsbridge.action.system.PublishAction
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.hybrid.dsbridge.data.PublishData
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.getActivityName
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

import java.util.UUID

/**
 * tabName decides in selectGift whether a selected gift is checked here or whether every check is
 * cleared.
 */
@Suppress("DEPRECATION")
/**
 * 送礼适配器
 */
class RoomGiftAdapter(var tabName: String) : BaseRecyclerViewAdapter() {

    /**
     * Replaced by reference in updateItems, so nested lists are the same objects the child
     * adapters show, and isChecked changes made here appear there after their next bind.
     */
    var mData = mutableListOf<TypeViewData>()
    /**
     * Handed to each gift item view and copied into every child adapter on bind, so nested gifts
     * report to this same listener.
     */
    var touchListener: OnGiftItemTouchListener? = null
    var recyclerView: UltimateRecyclerView? = null
    /**
     * Holds the web view of the most recently created type-14 holder; it stays null until such a
     * holder exists, and release sets it back to null.
     */
    var webView: DX5WebView? = null

    init {
        // Ids come from getItemId, which returns the position, so an id follows the slot rather
        // than the gift in it.
        setHasStableIds(true)

    }

    interface OnGiftItemTouchListener {
        fun onItemClick(adapter: RoomGiftAdapter, viewHolder: RecyclerView.ViewHolder, position: Int)
        fun onItemLongClick(adapter: RoomGiftAdapter, viewHolder: RecyclerView.ViewHolder, position: Int)
    }

    /**
     * The stored reference is what later stopRefresh and scroll calls go through, so they do
     * nothing until this has run.
     */
    fun bindRecyclerView(view: UltimateRecyclerView) {
        recyclerView = view
        recyclerView?.adapter = this
    }

    /**
     * With toCheck true, a gift is checked only when both subGroupName and id match, so the same
     * id under another subgroup stays unchecked; with toCheck false every gift is cleared.
     */
    private fun updateGiftChecked(toCheck: Boolean, selectedGift: GiftListResult.Gift): Int {
        var checkedIndex = 0
        // A later match overwrites checkedIndex, so with several checked gifts the last row wins;
        // for rows [title, gift A, gift B] with B selected, the result is 2.
        mData.forEachIndexed() { index, viewData ->
            if (viewData.data is GiftListResult.Gift) {
                if (toCheck) {
                    viewData.data
                        .also { gift ->
                            gift.isChecked =
                                gift.subGroupName == selectedGift.subGroupName && selectedGift.id == gift.id
                        }

                } else
                    viewData.data.also {
                        it.isChecked = false
                    }
                // The result is the index of the checked row. A checked nested gift gives the
                // index of the row holding its list, and with nothing checked it returns 0.
                if (viewData.data.isChecked) checkedIndex = index
            } else if (viewData.data is MutableList<*>) {
                (viewData.data as MutableList<TypeViewData>).forEach { _viewData ->
                    val childData = _viewData.data
                    // Only one nesting level is walked; a nested row whose data is itself a list
                    // is skipped.
                    if (childData is GiftListResult.Gift) {
                        if (toCheck) {
                            childData.also { gift ->
                                gift.isChecked =
                                    gift.subGroupName == selectedGift.subGroupName && selectedGift.id == gift.id
                            }

                        } else
                            childData.also {
                                it.isChecked = false
                            }
                        //嵌套列表中选中的礼物定位到其所在行
                        if (childData.isChecked) checkedIndex = index
                    }
                }

            }

        }
        // For rows [title, gift, title, list] where the list holds the selected gift, the result
        // is 3, the index of the row holding that list.
        return checkedIndex
    }

    //当前主页呼出js activeActKey 再通过js掉用
    fun nativeToJsWebView(activityName: String) {
        // The envelope carries a fresh random trackId, and its inner message names the page
        // handler and carries the activity key as payload.
        val publishData = PublishData<ActKeyBean>()
        publishData.action = PublishAction().getActionName()
        publishData.trackId = UUID.randomUUID().toString()
        publishData.data = BaseMessage<ActKeyBean>()
        val actKeyBean = ActKeyBean()
        actKeyBean.key = activityName

        publishData.data.data = actKeyBean

        publishData.data.action = "bridge.giftPanel.activeActKey"

        LogUtils.info("js", JSONUtils.toJson(publishData))
        val userAgent = webView?.settings?.userAgentString
        LogUtils.info("js", userAgent)
        // The JSON string is the only argument to the page's nativeCallJs handler, and any string
        // the page returns is shown as a toast; nothing is sent while webView is null.
        webView?.callHandler("nativeCallJs", arrayOf<Any>(JSONUtils.toJson(publishData)), object : OnReturnValue<String> {
            override fun onValue(retValue: String?) {
                PromptUtils.showToast(retValue)

            }

        })
    }

    /***
     * 更新item
     */
    fun updateItems(list: MutableList<TypeViewData>, autoNotifiy: Boolean = true) {
        this.mData = list
        // With autoNotifiy false the caller must notify the adapter itself, and the refresh
        // indicator is left running.
        if (autoNotifiy) {
            notifyDataSetChanged()
            recyclerView?.stopRefresh()
        }
    }


    /***
     * 更新选中的礼物item
     */
    fun selectGift(selectedGift: GiftListResult.Gift, scrollToPosition: Boolean = false) {
        // A gift from another tab clears every check in this adapter instead of leaving the old
        // selection in place.
        val position = if (tabName == selectedGift.tabName) {
            updateGiftChecked(true, selectedGift)
        } else {
            updateGiftChecked(false, selectedGift)
        }
        // A full redraw is used because any number of rows, nested ones included, may have
        // changed.
        notifyDataSetChanged()
        //直接跳转到对应的礼物位置
        if (scrollToPosition) {
            // When nothing matched, the position is 0, so the list scrolls to the top.
            recyclerView?.recyclerView?.scrollToPosition(position)
        }

    }

    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return mData[position].type.getItemType()
    }

    override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Any type other than 12 or 14 gets the gift layout, but onExtendBindView fills it in only
        // for types 6 and 13.
        if (viewType == 12) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_gift_title, parent, false)
        } else if (viewType == 14) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_activity_web, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_gift_normal, parent, false)
        }
        return RoomGiftViewHolder(view, viewType)
    }

    /**
     * A recycled type-14 holder has its web view paused here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is RoomGiftViewHolder) {
            if (holder.getItemViewType() == 14) {
                holder.itemView.findViewById<DX5WebView>(R.id.mActivityWeb)?.also {
                    it.onPause()
                }
            }
        }
    }

    /**
     * Title and web rows span the full width of the grid.
     */
    override fun isFullItem(type: Int): Boolean {
        //也可以直接获取gridLayoutManager  spanSizeLookup.setSpanSize
        return type == 12 || type == 14
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast throws if a holder of another class reaches this method.
        holder as RoomGiftViewHolder
        val item = mData[position]
        val data = item.data
        val itemType = getItemViewType(position)
        val view = holder.itemView
        when (itemType) {
            6, 13 -> {
                // A type 6 or 13 row whose data is not a Gift is left unbound.
                val gift = data
                if (gift is GiftListResult.Gift) {
                    view.findViewById<RoomGiftItemView>(R.id.roomGiftItemView).bind(
                        itemType,
                        gift,
                        this,
                        holder,
                        position,
                        touchListener
                    )

                }

            }
            12 -> {
                if (data is String) {
                    val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = data
                }
            }
            14 -> {
                // The unchecked cast requires a type-14 row's data to be a list of TypeViewData
                // rows.
                val mutableList = data as MutableList<TypeViewData>
                // Only type-14 holders own a child adapter; its updateItems call redraws the
                // nested list and stops its refresh.
                holder.adapter?.updateItems(mutableList)
                view.findViewById<DX5WebView>(R.id.mActivityWeb)?.onResume()

                // This is set again on every bind, so a changed listener reaches nested gifts the
                // next time the row is bound.
                holder.adapter?.touchListener = touchListener
            }

        }

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The list is cleared without notifying the view, so call this only when the panel is being
     * torn down.
     */
    fun release() {
        mData.clear()
        webView?.destroy()
        webView = null
        recyclerView?.release()

    }

    /**
     * As an inner class, the holder writes the enclosing adapter's webView and reads its tabName.
     */
    inner class RoomGiftViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var adapter: RoomGiftAdapter? = null

        init {
            // All setup happens only for type 14; every other holder keeps a null adapter.
            if (viewType == 14) {
                webView = itemView.findViewById<DX5WebView>(R.id.mActivityWeb)
                val act2339Flint = PropertiesUtils.getAct2339Flint()
                val activity_room_gift = act2339Flint.getActivity_preview()
                val localActivityKey = getActivityName(tabName)
                val params = LinkedHashMap<String, String>()
                // The {actKey} placeholder in the preview URL is filled with the activity name
                // derived from this tab's name.
                params["{actKey}"] = localActivityKey
                val url = UrlUtils.replaceParams(activity_room_gift, params)
                itemView.findViewById<DX5WebView>(R.id.mActivityWeb).setBackgroundColor(Color.TRANSPARENT)
                itemView.findViewById<DX5WebView>(R.id.mActivityWeb).invalidate()
                // The JsApi object is registered with a null namespace and is given the hosting
                // activity and this row's view.
                itemView.findViewById<DX5WebView>(R.id.mActivityWeb).addJavascriptObject(
                    JsApi(
                        ActivityManager.getActivity(itemView.context),
                        itemView
                    ), null
                )
                itemView.findViewById<DX5WebView>(R.id.mActivityWeb).loadUrl(url)

                itemView.findViewById<DX5WebView>(R.id.mActivityWeb).settings.javaScriptEnabled = true

                itemView.findViewById<DX5WebView>(R.id.mActivityWeb).settings.domStorageEnabled = true

                // Nested gifts are laid out in three vertical columns, with load-more disabled and
                // a transparent background.
                val noScrollManager = NoScrollStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                itemView.findViewById<UltimateRecyclerView>(R.id.giftHeadRecyclerView).setLayoutManager(noScrollManager)
                itemView.findViewById<UltimateRecyclerView>(R.id.giftHeadRecyclerView).disableLoadMore()
                itemView.findViewById<UltimateRecyclerView>(R.id.giftHeadRecyclerView).setHasFixedSize(true)
                itemView.findViewById<UltimateRecyclerView>(R.id.giftHeadRecyclerView)
                    .setRecylerViewBackgroundColor(itemView.context.getResources().getColor(com.faceunity.R.color.transparent))
                // The child adapter shares tabName, so selectGift on it checks gifts from the same
                // tab, while its own webView stays null.
                adapter = RoomGiftAdapter(tabName)
                adapter?.bindRecyclerView(itemView.findViewById<UltimateRecyclerView>(R.id.giftHeadRecyclerView))
            }

        }

    }

}
