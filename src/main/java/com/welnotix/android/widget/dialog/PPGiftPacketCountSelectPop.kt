/*
 * Shows a popup of six preset gift counts, each with a fixed label, and reports the tapped count
 * to a listener. init fills countSelectList, and the inner adapter is built over that same list,
 * so the rows shown are those presets. show() sizes the popup from the row count, places it
 * centred above the anchor and highlights a count. A tap on a row passes that row's count to
 * onGiftCountSelectListener, dismisses the popup and sends a tracking event with the count
 * appended. The highlight is stored as a count value, not a row position.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.data.GiftCountInfo
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class PPGiftPacketCountSelectPop(context: Context) : BasePopupWindow(context) {

    /**
     * When this is null, a tap still dismisses the popup and tracks the event.
     */
    var onGiftCountSelectListener: RoomMultipleGiftCountPop.OnGiftCountSelectListener? = null

    private val countSelectList = mutableListOf<GiftCountInfo.Data>()
    /**
     * This must stay below countSelectList, because the inner adapter's constructor reads that
     * property and property initializers run in the order they are declared.
     */
    private val countSelectAdapter = GiftCountSelectAdapter()

    init {
        countSelectList.apply {
            add(GiftCountInfo.Data(1,"一心一意"))
            add(GiftCountInfo.Data(10,"十全十美"))
            add(GiftCountInfo.Data(66,"六六大顺"))
            add(GiftCountInfo.Data(99,"天长地久"))
            add(GiftCountInfo.Data(520,"我爱你"))
            add(GiftCountInfo.Data(1314,"一生一世"))
        }
        // The shared layout's panel is white; this pop's rows are white words, so a dark one.
        mRootView.setBackgroundResource(R.color.color_ff1b1623)
        isOutsideTouchable = true
        isFocusable = true
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = countSelectAdapter
        countSelectAdapter.setOnItemClickListener { _, _, i ->
            val bean =countSelectList[i]
            onGiftCountSelectListener?.onGiftCountSelect(bean.count)
            dismiss()
            SensorsAutoTrackUtils.getInstance()
                .trackEvent("Atc022t03l+001" + bean.count)
        }
    }

    fun show(anchorView:View, pos:Int) {
        // The height is the number of rows times 32dp, plus 5dp; six rows give 197dp.
        height = (countSelectAdapter.itemCount * DisplayUtils.dpToPx(32)) + DisplayUtils.dpToPx(5)
        // Measuring with both specs at 0 (UNSPECIFIED) gives the content's natural size, so
        // measuredWidth and measuredHeight are valid before the popup is shown.
        mRootView?.measure(0,0)
        // For example, an anchor 100px wide and a popup 200px wide give an x offset of -50,
        // centring the popup over the anchor.
        val xoff = (anchorView.measuredWidth / 2) - (mRootView.measuredWidth / 2)//水平居中
        // The negative y offset moves the popup up from the anchor's bottom edge by the anchor's
        // height, the popup's height and 7dp, so it sits above the anchor with a gap. The anchor
        // must already have been measured.
        showAsDropDown(anchorView, xoff, -(anchorView.measuredHeight + mRootView.measuredHeight + DisplayUtils.dpToPx(7)))
        // pos is used as a gift count, not an index; a value that matches no preset leaves every
        // row unhighlighted.
        countSelectAdapter.updateSelect(pos)
    }

    override fun getLayoutId(): Int {
        return R.layout.pop_room_multiple_choose_giftcount
    }

    inner class GiftCountSelectAdapter :
        BaseQuickAdapter<GiftCountInfo.Data, BaseViewHolder>(
            R.layout.item_choose_pp_gift_count,
            countSelectList
        ) {
        /**
         * Starts at 1, so the first preset is highlighted until updateSelect is called.
         */
        private var selectCount = 1
        override fun convert(holder: BaseViewHolder, item: GiftCountInfo.Data) {
            val count = holder.getView<TextView>(R.id.text_count_gift)
            val desc = holder.getView<TextView>(R.id.text_desc_gift)
            count.text = item.count.toString()
            desc.text = item.desc

            // item.count is a Long, so selectCount is widened before the comparison.
            if (selectCount.toLong() == item.count) {
                val selectColor = Color.parseColor("#B3A2FF")
                count.setTextColor(selectColor)
                desc.setTextColor(selectColor)
                count.textSize = 14f
                desc.textSize = 14f
            } else {
                // Both branches set colour and size on both views, so a recycled holder never
                // keeps the previous row's highlight.
                count.setTextColor(Color.WHITE)
                desc.setTextColor(Color.parseColor("#80FFFFFF"))
                count.textSize = 12f
                desc.textSize = 12f
            }
        }


        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Position 0 is the bottom row because the layout is reversed, so only that row has no
            // divider.
            holder.setVisible(R.id.view_divider,position != 0)
        }
        fun updateSelect(count: Int) {
            selectCount = count
            // Every row is rebound because the previously highlighted position is not tracked.
            notifyDataSetChanged()
        }


    }


}
