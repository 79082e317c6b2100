/*
 * Entry point for installing caller-supplied implementations into the bitmap, beauty-data, log and
 * toast helpers. Each setter hands its argument to one helper object and returns HelperManager
 * itself, so calls chain, for example HelperManager.setLogHelper(log).setToastHelper(toast). For
 * bitmaps, calling the setter again replaces the earlier implementation.
 */
package com.sensetime.utils

import com.sensetime.utils.bitmap.BitmapHelper
import com.sensetime.utils.bitmap.BitmapInterface
import com.sensetime.utils.cache.BeautyDataHelper
import com.sensetime.utils.cache.BeautyDataInterface
import com.sensetime.utils.log.LogHelper
import com.sensetime.utils.log.LogInterface
import com.sensetime.utils.toast.ToastHelper
import com.sensetime.utils.toast.ToastInterface

object HelperManager {
    fun setBitmapHelper(helper: BitmapInterface): HelperManager {
        BitmapHelper.setDelegate(helper)
        return this
    }

    fun setBeautyDataHelper(cache: BeautyDataInterface): HelperManager {
        BeautyDataHelper.setDataInterface(cache)
        return this
    }

    fun setLogHelper(log: LogInterface): HelperManager {
        LogHelper.logger = log
        return this
    }

    fun setToastHelper(t: ToastInterface): HelperManager {
        ToastHelper.delegate = t
        return this
    }
}
