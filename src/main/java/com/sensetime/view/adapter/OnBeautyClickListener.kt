/*
 * Click callback that carries the view, its position and the matching BeautyBaseData entry.
 */
package com.sensetime.view.adapter

import android.view.View
import com.sensetime.data.BeautyBaseData

interface OnBeautyClickListener {
    fun onBeautyClick(v: View?, position: Int, data: BeautyBaseData)
}
