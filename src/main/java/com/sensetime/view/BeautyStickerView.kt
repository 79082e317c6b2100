/*
 * Builds a sticker panel on the same layout as the filter panel, with the title changed, the reset
 * button hidden and no seek bar. Tapping a grid item stores it as selectedData, tells listener and
 * hands its style to sTManager.changeSticker. setStManager reloads the list when the helper's
 * sticker count differs from what the adapter shows, since the list read in init may differ. On
 * detach the current sticker is cached under "beauty_sticker".
 */
package com.sensetime.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.faceunity.R
import com.faceunity.utils.DensityUtil
import com.sensetime.SenseTimeManagerForFilter
import com.sensetime.data.BeautyBaseData
import com.sensetime.utils.cache.BeautyDataHelper
import com.sensetime.view.adapter.BeautyRecyclerAdapter
import com.sensetime.view.adapter.OnBeautyClickListener

import kotlinx.android.synthetic.main.layout_beauty_filter_view.view.*

class BeautyStickerView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    val TAG = "BeautyStickerView"

    var listener: OnBeautyClickListener? = null

    private var selectedData: BeautyBaseData? = null

    private var beautyList: List<BeautyBaseData>? = null

    var sTManager: SenseTimeManagerForFilter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_filter_view, this@BeautyStickerView, true)
        // A null result becomes an empty list, so the adapter below always gets a non-null list.
        beautyList = BeautyDataHelper.getStickers(context) ?: arrayListOf()
        rlReset.visibility = View.GONE
        val beautyRecyclerAdapter = BeautyRecyclerAdapter(context, beautyList!!)
        selectedData = BeautyDataHelper.getSticker()
        selectedData?.let { beautyRecyclerAdapter.selectedPosition = beautyList?.indexOf(it) ?: 0 }

        // Consume clicks on the panel so they do not reach the views behind it
        rlContent.setOnClickListener { }
        tvTitle.text = "贴纸"
        // This handler moves the highlight back to position 0, redraws every row and clears
        // selectedData, so nothing is cached on detach. It also calls changeSticker with nulls.
        rlReset.setOnClickListener {
            beautyRecyclerAdapter.selectedPosition = 0
            beautyRecyclerAdapter.notifyDataSetChanged()
            selectedData = null
            sTManager?.changeSticker(null, null)
        }
        (rvFilter.getItemAnimator() as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        rvFilter.layoutManager = StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        rvFilter.addItemDecoration(FilterSpacesItemDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(27f)))
        rvFilter.adapter = beautyRecyclerAdapter
        // Unlike the filter panel, every position, including 0, applies its item. The same style
        // value is passed as both arguments.
        beautyRecyclerAdapter.setOnAdapterClickListener { v, position ->
            beautyList!![position]?.let {
                selectedData = it
                listener?.onBeautyClick(v, position, selectedData!!)
                sTManager?.changeSticker(selectedData!!.style, selectedData!!.style)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        selectedData?.let { BeautyDataHelper.put("beauty_sticker", it) }
    }

    fun setStManager(st: SenseTimeManagerForFilter) {
        sTManager = st
        // Only the counts are compared. For example, 10 shown against 12 from the helper triggers
        // a reload, but a same-sized list with different items does not.
        if (rvFilter?.adapter!!.itemCount != BeautyDataHelper.getStickers(context)?.size ?: 0) {
            beautyList = BeautyDataHelper.getStickers(context)
            (rvFilter?.adapter as? BeautyRecyclerAdapter)?.updateDatas(beautyList!!)
        }
    }
}
