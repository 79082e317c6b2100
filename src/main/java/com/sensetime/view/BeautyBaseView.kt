/*
 * Shows the basic beauty options as a five-column grid, with one seek bar that edits whichever
 * option was tapped last. Tapping an item makes it currentData, fits the seek bar's range and
 * position to it, pushes its value to sTManager and notifies listener. Dragging the bar or
 * pressing reset writes the new value into that same item and pushes it again, so the items in
 * dataList hold the edits. On detach the whole list is handed to BeautyDataHelper under one key.
 */
package com.sensetime.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.faceunity.R
import com.faceunity.ui.DiscreteSeekBar
import com.faceunity.utils.DensityUtil
import com.sensetime.SenseTimeManagerForFilter
import com.sensetime.data.BeautyBaseData
import com.sensetime.utils.cache.BeautyDataHelper
import com.sensetime.utils.log.LogHelper
import com.sensetime.view.adapter.BeautyRecyclerAdapter
import com.sensetime.view.adapter.OnAdapterClickListener
import com.sensetime.view.adapter.OnBeautyClickListener

val beautyBaseDefaultSize = 18

class BeautyBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    val TAG = "BeautyFilterView"

    var listener: OnBeautyClickListener? = null
    /**
     * The item last tapped in the grid, or null before any tap, in which case reset does nothing.
     */
    private var currentData: BeautyBaseData? = null
    /**
     * Loaded once in init, and its items are changed in place by the seek bar and reset.
     */
    private var dataList: List<BeautyBaseData>? = null

    var sTManager: SenseTimeManagerForFilter? = null

    fun setStManager(st: SenseTimeManagerForFilter) {
        sTManager = st
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_filter_view, this, true)

        findViewById<RelativeLayout>(R.id.rlReset).setOnClickListener {
            // Restores the default on the bar, in the item and in the engine; a default of 0.35
            // becomes progress 35.
            if (currentData != null) {
                findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setProgress((currentData!!.getDefaultValue() * 100).toInt())
                currentData!!.setCurrentValue(currentData!!.getDefaultValue())
                sTManager?.setBeautyParam(currentData, currentData!!.getDefaultValue())
            }
        }

        //屏蔽点击
        findViewById<RelativeLayout>(R.id.rlContent).setOnClickListener {
        }

        dataList = BeautyDataHelper.getBasicParameters()
        val layoutManagerSkin = StaggeredGridLayoutManager(5, RecyclerView.VERTICAL)
        // The five spans give five options per row, and the RecyclerView is not given a fixed
        // size.
        findViewById<RecyclerView>(R.id.rvFilter).apply { setHasFixedSize(false);layoutManager = layoutManagerSkin }

        findViewById<RecyclerView>(R.id.rvFilter).addItemDecoration(
            FilterSpacesItemDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(16f))
        )

        val adapter = BeautyRecyclerAdapter(context, dataList!!)
        findViewById<RecyclerView>(R.id.rvFilter).adapter = adapter
        (findViewById<RecyclerView>(R.id.rvFilter).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        adapter.setOnAdapterClickListener(object : OnAdapterClickListener {
            override fun onItemClick(v: View?, position: Int) {
                findViewById<DiscreteSeekBar>(R.id.beautySeekbar).visibility = View.VISIBLE
                currentData = dataList!![position]
                // The bar works in hundredths, so an item ranging from -1.0 to 1.0 gives the bar
                // -100 to 100.
                findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setMax((currentData!!.getMaxValue() * 100).toInt())
                findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setMin((currentData!!.getMinValue() * 100).toInt())
                findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setProgress((currentData!!.getCurrentValue() * 100).toInt())
                // The stored value is applied as soon as the item is selected, even if the bar is
                // never moved.
                sTManager?.setBeautyParam(currentData, currentData!!.getCurrentValue())
                listener?.onBeautyClick(v, position, currentData!!)
            }
        })

        findViewById<TextView>(R.id.tvTitle).text = "美颜"


        findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setThumbColor(Color.WHITE, Color.WHITE)
        findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setIndicatorPopupEnabled(true)

        findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setOnProgressChangeListener(object :
            DiscreteSeekBar.OnSimpleProgressChangeListener() {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                // Only drags write back: setProgress calls from reset or item selection are
                // ignored here. Progress 42 is stored as 0.42.
                if (fromUser) {
                    currentData?.setCurrentValue(value / 100f)
                    sTManager?.setBeautyParam(currentData, currentData!!.getCurrentValue())
                }
                LogHelper.info(TAG, "value:" + value + "　fromUser: " + fromUser)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Saves the edited values under "beauty_basic_parameter" each time the view leaves the
        // window.
        dataList?.let {
            BeautyDataHelper.put("beauty_basic_parameter", it)
        }
    }
}
