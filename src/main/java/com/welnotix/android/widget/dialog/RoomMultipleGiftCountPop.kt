/*
 * A popup menu of preset gift quantities anchored above a view, where choosing a row reports a
 * count to a listener or opens a custom-count edit dialog. Call bindSelectGift first to fill the
 * adapter for the chosen gift, then show, because show sizes the window from the adapter's current
 * row count. Bag gifts get a fixed list whose middle row depends on bagNum and userCount; other
 * gifts use the list from PropertiesUtils.getGiftCountInfo. The inner adapter works out the
 * CLEAR_COUNT row's number from the user's coin balance when each row is bound.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.mobile.room.view.RoomGiftMultipleBottomView
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.data.GiftCountInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_choose_multiple_giftcount.view.*
import kotlinx.android.synthetic.main.pop_room_multiple_choose_giftcount.view.*

class RoomMultipleGiftCountPop(context: Context):BasePopupWindow(context) {
    lateinit var mAdapter: ChooseGiftCountAdapter
    var onGiftCountSelectListener: OnGiftCountSelectListener? =null
    // Number of recipients, used as a divisor for both bag and balance-based counts; the adapter
    // resets it from 0 to 1 when binding a CLEAR_COUNT row.
    var userCount:Int = 1
    var mSelectedGift:GiftListResult.Gift?= null
    var modeType = com.welnotix.android.utils.getGiftCheckSendable()
    var mRoomMultipleGiftEditDialog:RoomMultipleGiftEditDialog?= null
    // The setter forwards each new listener to the edit dialog, so the dialog built in init always
    // reports through the current listener.
    var onGiftCountChangedListener: RoomGiftMultipleBottomView.OnGiftCountChangedListener? = null
        set(value) {
            field = value
            mRoomMultipleGiftEditDialog?.onGiftCountChangedListener = field
        }

    lateinit var bagCountList:MutableList<GiftCountInfo.Data>

    // Upper bound applied to every computed count, both the bag "清空它" row and the balance-based
    // CLEAR_COUNT row.
    val maxNum: Long = 99999

    override fun getLayoutId(): Int {
        return R.layout.pop_room_multiple_choose_giftcount
    }

    init {
        // Outside touches are delivered as ACTION_OUTSIDE, which the interceptor below turns into
        // a dismiss; with isFocusable false the popup does not take key focus from the window
        // under it.
        isOutsideTouchable = true
        isFocusable = false
        mRoomMultipleGiftEditDialog = RoomMultipleGiftEditDialog(context)

        bagCountList = mutableListOf()

        // reverseLayout is true, so adapter position 0 is drawn at the bottom of the list, next to
        // the anchor.
        mRootView.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        mAdapter = ChooseGiftCountAdapter()

        mRootView.recyclerView.adapter = mAdapter

        // Consuming ACTION_OUTSIDE closes the popup on any tap beyond its bounds; every other
        // event returns false and is handled normally.
        setTouchInterceptor(View.OnTouchListener { v, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_OUTSIDE) {
                    dismiss()
                    return@OnTouchListener true
                }
            }
            return@OnTouchListener false
        })
    }

    fun bindSelectGift(giftData:GiftListResult.Gift?) {
        this.mSelectedGift = giftData
        // Bag mode is chosen when the gift's tabName is "背包" or when its id equals
        // SendGiftGuideManager.guideInterval; every other gift, including null, uses normal mode.
        if(giftData?.tabName == "背包") {
            setBagMode()
        }else{
            if(mSelectedGift != null && mSelectedGift!!.id == SendGiftGuideManager.guideInterval) {
                setBagMode()
            }else{
                setNormalMode()
            }
        }
    }

    // Builds three rows at most: count 1, an optional "清空它" row, and the EDIT_COUNT row that opens
    // the custom dialog.
    fun setBagMode() {
        bagCountList.clear()
        bagCountList.add(GiftCountInfo.Data(1, "一心一意"))
        val bagNum = if(mSelectedGift != null) mSelectedGift!!.bagNum else 1
        // The middle row is the stock split evenly between recipients, rounded down. Example:
        // bagNum 250 and userCount 3 give 83; bagNum 2 and userCount 3 give 0, so no row is added.
        // A bagNum of 1 or a userCount of 0 also skips the row.
        if(bagNum != 1L && userCount != 0) {
            var count = bagNum.toLong() / userCount
            if(count > 0) {
                if(count > maxNum) {
                    count = maxNum
                }
                bagCountList.add(GiftCountInfo.Data(count, "清空它"))
            }
        }
        bagCountList.add(GiftCountInfo.Data(GiftCountInfo.EDIT_COUNT, "自定义"))
        mAdapter.setData(bagCountList)
    }

    // For a gift whose coinPrice is 0, the CLEAR_COUNT entry is taken out of info.list before
    // binding; priced gifts keep the full configured list.
    fun setNormalMode() {
        val isFree:Boolean = mSelectedGift != null && mSelectedGift!!.coinPrice == 0L
        val info = PropertiesUtils.getGiftCountInfo()

        if(isFree) {
            var clearData:GiftCountInfo.Data? = null
            for(data in info.list) {
                if(data.count == GiftCountInfo.CLEAR_COUNT) {
                    clearData = data
                }
            }
            if(clearData != null) {
                info.list.remove(clearData)
            }
        }
        mAdapter.setData(info.list)
    }

    interface OnGiftCountSelectListener {
        fun onGiftCountSelect(giftCount: Long)
    }

    fun show(view: View) {
        // Each row is given 38dp and 5dp is added for padding. Example: three rows give 3*38+5 =
        // 119dp.
        height = mAdapter.adapterItemCount* DisplayUtils.dpToPx(38) + DisplayUtils.dpToPx(5)
        // measure(0, 0) uses UNSPECIFIED specs, so measuredWidth and measuredHeight are the
        // content's natural size, which the offsets below need.
        mRootView?.measure(0, 0)
        // Centres the popup on the anchor horizontally. The negative y offset moves it from below
        // the anchor to above it, leaving a 7dp gap.
        var xoffset = view.measuredWidth / 2 - mRootView.measuredWidth / 2
        var yoffset = -(view.measuredHeight + (mRootView.measuredHeight) + DisplayUtils.dpToPx(7));
        showAsDropDown(view, xoffset, yoffset)
    }

    inner class ChooseGiftCountAdapter : BaseRecyclerViewAdapter() {
        var mData: MutableList<GiftCountInfo.Data> = ArrayList()
        override fun getAdapterItemCount(): Int = mData.size

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return ChooseGiftCountViewHolder(
                LayoutInflater.from(parent?.context)
                    .inflate(
                        R.layout.item_choose_multiple_giftcount,
                        parent,
                        false
                    )
            )
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as ChooseGiftCountViewHolder
            val data = mData[position]
            if (position == 0) {
                // The first row, shown at the bottom because of the reversed layout, has its
                // divider hidden.
                holder.itemView.line.visibility = View.GONE
                holder.itemView.tvDesc.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                holder.itemView.line.visibility = View.VISIBLE
                holder.itemView.tvDesc.typeface = Typeface.DEFAULT
            }
            if(position == itemCount - 1) {
                holder.itemView.tvDesc.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }else{
                holder.itemView.tvDesc.typeface = Typeface.DEFAULT
            }
            holder.itemView.tvNum.visibility = View.VISIBLE
            /**
             * 清空它逻辑
             */
            if (data.count == GiftCountInfo.CLEAR_COUNT) {
                //获取用户当前余额，计算可赠送数量（向下取整）
                var giftCount = 0L
                // Balance-based count is coinCount / price / userCount with Long division, which
                // rounds down at each step. Example: 1000 coins, price 30 and 3 users give 1000/30
                // = 33, then 33/3 = 11. With no user info the count stays 0.
                val userInfoResult = UserUtils.getUserInfoResult()
                if (userInfoResult != null) {
                    val coinCount = userInfoResult.data.finance?.coinCount ?: 0L
                    var price = mSelectedGift?.coinPrice ?: 1L
                    // A price of 0 becomes 1 and a userCount of 0 becomes 1, so the divisions
                    // never divide by zero.
                    if (price == 0L) {
                        price = 1L
                    }
                    if (userCount == 0) {
                        userCount = 1
                    }
                    giftCount = coinCount / price / userCount
                }
                if(giftCount > maxNum) {
                    giftCount = maxNum
                }
                setCountText(holder.itemView.tvNum, giftCount)
                holder.itemView.tvDesc.text = data.desc
                holder.itemView.setOnClickListener {
                    // A zero count is never reported to the listener, but the popup is still
                    // dismissed.
                    if (giftCount > 0) {
                        onGiftCountSelectListener?.onGiftCountSelect(giftCount)
                    }
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // This tracking event fires each time a CLEAR_COUNT row is bound, not when it is
                // clicked.
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b012");
            }
            /**
             * 自定义逻辑
             */
            else if (data.count == GiftCountInfo.EDIT_COUNT) {
                holder.itemView.tvNum.visibility = View.GONE
                holder.itemView.tvDesc.text = "自定义"
                holder.itemView.setOnClickListener {
                    // The edit dialog is shown before this popup closes; any count the user types
                    // comes back through onGiftCountChangedListener, not
                    // onGiftCountSelectListener.
                    mRoomMultipleGiftEditDialog?.show()
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
            /**
             * 常规逻辑
             */
            else {
                setCountText(holder.itemView.tvNum, data.count)
                holder.itemView.tvDesc.text = data.desc
                holder.itemView.setOnClickListener {
                    if (data.count > 0) {
                        onGiftCountSelectListener?.onGiftCountSelect(data.count)
                    }
                    dismiss()
                    // The tracking event id has the row's count appended, so each preset count is
                    // logged under its own id.
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc022t03l+001"+data.count);
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
        }

        private fun setCountText(textView: TextView, giftCount: Long) {
            // Writes the count as plain digits for each of the four listed mode values; if
            // modeType matches none of them, the TextView keeps its previous text.
            when(modeType) {
                com.welnotix.android.utils.getGiftCheckSendable() -> {
                    textView.text = "$giftCount"
                }

                com.welnotix.android.utils.getGiftCheckLimited(),
                com.welnotix.android.utils.getGiftCheckUnlocked(),
                com.welnotix.android.utils.getGiftCheckNoLimit() -> {
                    textView.text = "$giftCount"
                }
            }
        }

        override fun isFullItem(viewType: Int): Boolean {
            return true
        }

        inner class ChooseGiftCountViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        /**
         * Copies the given list into mData, so later changes to the caller's list do not affect
         * the rows. It then redraws all rows, and show reads the new size when it computes the
         * popup height.
         */
        fun setData(list: List<GiftCountInfo.Data>) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }
    }
}
