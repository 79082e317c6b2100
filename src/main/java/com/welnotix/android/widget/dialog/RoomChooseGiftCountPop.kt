/*
 * Shows a small list of gift quantities in a popup above an anchor view and broadcasts the picked
 * value through DataChangeNotification. The caller binds the selected gift, fills the list with
 * setBagMode or setNormalMode, then calls show, which sizes the popup from the row count those
 * calls set. Both modes read the configured entries from PropertiesUtils and drop EDIT_CLEAR, and
 * bag mode also caps numeric entries at the gift's bagNum. A row click posts an issue key with a
 * value and closes the popup.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.KeyboardHeightProvider
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_choose_giftcount.view.*
import kotlinx.android.synthetic.main.pop_room_choose_giftcount.view.*

class RoomChooseGiftCountPop(context: Context) : BasePopupWindow(context) {

    // Set by bindSelectGift and read by setBagMode and by the EDIT_CLEAR row's click handler.
    var mSelectedGift: GiftListResult.Gift? = null

    override fun getLayoutId(): Int {
        return R.layout.pop_room_choose_giftcount
    }

    // onExtendBindView compares each row's text with this exact string to choose the custom-entry
    // branch.
    val EDIT_SELF = "自定义"

    val EDIT_CLEAR = "清空余额"

    lateinit var mAdapter: ChooseGiftCountAdapter

    init {
        isOutsideTouchable = true


        mRootView.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = ChooseGiftCountAdapter()
        mRootView.recyclerView.adapter = mAdapter
    }

    private fun getBottomMargin(): Int {
        val bottomMargin: Int
        bottomMargin = if (KeyboardHeightProvider.hasNavigationBar(mContext, ActivityManager.getInstance().currentActivity.window)) {
            mContext.resources.getDimensionPixelSize(mContext.resources.getIdentifier("navigation_bar_height", "dimen", "android"))
        } else {
            0
        }
        return bottomMargin
    }

    fun bindSelectGift(gift: GiftListResult.Gift?) {
        mSelectedGift = gift

    }

    // Builds the list for a bag gift. The count is bagNum when tabName is "背包" and 1 otherwise.
    // That count is added if it is missing, and numeric entries above it are dropped. Example:
    // entries 1, 10, 99, EDIT_SELF with bagNum 5 become 1, 5, 10, 99, EDIT_SELF after sorting,
    // then 1, 5, EDIT_SELF after the filter.
    fun setBagMode() {
        val count = if (mSelectedGift != null) {
            if (mSelectedGift!!.tabName == "背包") {
                mSelectedGift!!.bagNum
            } else {
                1
            }
        } else {
            1
        }
        val list = PropertiesUtils.getGiftNumberInputList()
        list.remove(EDIT_CLEAR)
        // The list is sorted only when the count was inserted; otherwise the configured order is
        // kept.
        if (!list.contains(count.toString())) {
            list.add(count.toString())
            // numeric entries ascending, other entries after them
            list.sortWith(Comparator { first: String, second: String ->
                (first.toLongOrNull() ?: Long.MAX_VALUE).compareTo(second.toLongOrNull() ?: Long.MAX_VALUE)
            })
        }

        val temp = ArrayList<String>()
        // Entries that fail toLong, such as EDIT_SELF, throw and are kept by the empty catch, so
        // only parsable values greater than count are collected.
        list.forEach {
            try {
                if (count < it.toLong()) {
                    temp.add(it)
                }
            } catch (e: Exception) {
            }
        }
        // Removal happens after the loop so the list is not changed while it is being iterated.
        list.removeAll(temp)
        mAdapter.setData(list)
    }

    // Shows every configured entry except EDIT_CLEAR, in configured order, with no cap.
    fun setNormalMode() {
        val list = PropertiesUtils.getGiftNumberInputList()
        list.remove(EDIT_CLEAR)
        mAdapter.setData(list)
    }

    fun show(view: View) {
        // The height is 8dp plus 32dp per row, so setBagMode or setNormalMode must run first; for
        // example, 4 rows give 8 + 128 = 136dp.
        height = DisplayUtils.dpToPx(8) + mAdapter.adapterItemCount * DisplayUtils.dpToPx(32)
        // Measuring with a spec of 0 (unspecified size) makes measuredWidth and measuredHeight
        // available before the popup is shown.
        mRootView?.measure(0, 0)
        // This offset centres the popup horizontally over the anchor.
        val baseOffx = view.measuredWidth / 2 - mRootView.measuredWidth / 2
        // showAsDropDown places the popup below the anchor, so subtracting the anchor height, the
        // popup height and 7dp lifts it to sit above the anchor with a 7dp gap.
        val ph = view.measuredHeight + mRootView.measuredHeight + DisplayUtils.dpToPx(7)
        showAsDropDown(view, baseOffx, -ph)
    }

    inner class ChooseGiftCountAdapter : BaseRecyclerViewAdapter() {
        var mData: MutableList<String> = mutableListOf()
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_choose_giftcount, parent, false)
            return ChooseGiftCountViewHolder(view)
        }

        /**
         * Every branch sets both the text colour and the click listener, so a recycled row never
         * keeps the previous item's handler. The tracking events fire each time such a row is
         * bound, not when it is clicked.
         */
        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            holder as ChooseGiftCountViewHolder
            val count = mData[position]
            holder.itemView.apply {
                tvContent.text = count
                if (count == EDIT_SELF) {
                    tvContent.setTextColor(Color.parseColor("#ff292929"))
                    setOnClickListener {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDITSELF, count)
                        dismiss()
                    }
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b012")
                } else if (count == EDIT_CLEAR) {
                    tvContent.setTextColor(Color.parseColor("#ffa3a3a3"))
                    setOnClickListener {
                        // Posts the gift's bagNum as the count, or an empty string when no gift is
                        // bound.
                        val selectCount = if (mSelectedGift != null) {
                            mSelectedGift?.bagNum.toString()
                        } else {
                            ""
                        }
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, selectCount)
                        dismiss()
                    }
                } else {
                    tvContent.setTextColor(Color.parseColor("#ff292929"))
                    setOnClickListener {
                        // The row text itself is posted as the count string.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, count)
                        dismiss()
                    }
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b013")
                }
            }


        }

        override fun isFullItem(viewType: Int): Boolean {
            return true
        }

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        /**
         * The rows are replaced in place, and the elements are copied into mData, so later changes
         * to the passed list do not reach the adapter.
         */
        fun setData(list: List<String>) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }

        inner class ChooseGiftCountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

    }
}
