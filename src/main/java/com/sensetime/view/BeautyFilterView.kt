/*
 * Builds a panel that shows filter styles in a five-column grid and lets the user pick one and set
 * its strength with a seek bar. The init block inflates the layout, loads the filter list and the
 * stored selection, and wires the grid adapter, the reset button and the seek bar. Choices go to
 * sTManager and listener only when they are non-null. Because of that, picks made before
 * setStManager change only the UI and selectedData. Strength is held as a 0–1 float on the
 * selected item and shown as 0–100 progress. On detach the selection is cached under
 * "beauty_fliter".
 */
package com.sensetime.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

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
import com.sensetime.view.adapter.OnBeautyClickListener

import kotlinx.android.synthetic.main.layout_beauty_filter_view.view.*

class BeautyFilterView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    val TAG = "BeautyFilterView"

    var listener: OnBeautyClickListener? = null

    private var selectedData: BeautyBaseData? = null

    private var beautyList: ArrayList<BeautyBaseData>? = null

    var sTManager: SenseTimeManagerForFilter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_filter_view, this@BeautyFilterView, true)
        beautyList = BeautyDataHelper.getFilters(context)

        // Reset sends 0.7 to the engine and moves the bar to 70, but leaves selectedData.intensity
        // as it was.
        rlReset.setOnClickListener {
            applyDefaultProgress()
        }
        // Consume clicks on the panel so they do not reach the views behind it
        rlContent.setOnClickListener { }

        rvFilter.layoutManager = StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        rvFilter.addItemDecoration(FilterSpacesItemDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(27f)))
        val beautyRecyclerAdapter = BeautyRecyclerAdapter(context, beautyList!!)
        (rvFilter.getItemAnimator() as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        selectedData = BeautyDataHelper.getFilter()
        selectedData?.let {
            // The stored item is matched with indexOf, so it relies on BeautyBaseData equality. A
            // stored selection at position 0 keeps the seek bar hidden.
            beautyRecyclerAdapter.selectedPosition = beautyList?.indexOf(it) ?: 0
            if (beautyRecyclerAdapter.selectedPosition != 0) {
                beautySeekbar.visibility = View.VISIBLE
                // sTManager is still null at this point in init, so only the bar's progress is
                // restored here.
                applySelectedProgress()
            }
        }
        rvFilter.adapter = beautyRecyclerAdapter
        // Position 0 is special: it only hides the seek bar and returns, without changing
        // selectedData or calling the manager or listener.
        beautyRecyclerAdapter.setOnAdapterClickListener { v, position ->
            if (position == 0) {
                beautySeekbar.visibility = View.GONE
                return@setOnAdapterClickListener
            }
            beautySeekbar.visibility = View.VISIBLE
            beautyList!![position]?.let {
                selectedData = it
                listener?.onBeautyClick(v, position, selectedData!!)
                sTManager?.setStyle(selectedData!!.style)
                applySelectedProgress()
            }
        }
        beautySeekbar.setColors(Color.WHITE, Color.WHITE)
        beautySeekbar.setIndicatorPopupEnabled(true)
        beautySeekbar.findViewById<DiscreteSeekBar>(R.id.beautySeekbar).setOnProgressChangeListener(object : DiscreteSeekBar.OnSimpleProgressChangeListener() {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress maps to a fraction, so 45 becomes 0.45. Only user drags write back;
                    // progress set in code (applySelectedProgress, reset) does not change the
                    // data.
                    selectedData?.intensity = value / 100f
                    sTManager?.setTargetIntensity(selectedData!!.intensity)
                }
                LogHelper.debug(TAG, "value:$value\u3000fromUser: $fromUser")
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only a non-null selection is written; if nothing was picked, put is not called.
        selectedData?.let { BeautyDataHelper.put("beauty_fliter", it) }
    }

    fun setStManager(st: SenseTimeManagerForFilter) {
        sTManager = st
        this.listener = listener
    }

    private fun applyDefaultProgress() {
        sTManager?.setTargetIntensity(0.7f)
        val seekBar = findViewById<DiscreteSeekBar>(R.id.beautySeekbar) ?: null
        if(seekBar != null){
            seekBar.progress = 70
        }
    }

    private fun applySelectedProgress() {
        sTManager?.setTargetIntensity(selectedData!!.intensity)
        // The float is scaled and truncated, so an intensity of 0.456 shows as progress 45.
        findViewById<DiscreteSeekBar>(R.id.beautySeekbar)?.progress = (selectedData!!.intensity * 100).toInt()
    }
}
