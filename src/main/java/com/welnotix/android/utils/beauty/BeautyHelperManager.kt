/*
 * Connects the beauty SDK's helper hooks to the app's toast, log, cache and image utilities, then
 * loads a beauty config. It also owns the three beauty dialogs and the filter manager they drive.
 * init builds the dialogs, subscribes to the beauty-refresh notification and starts sticker
 * loading; release drops those references and unsubscribes. While subscribed, a refresh pushes
 * each stored basic parameter into the manager. The apply and show methods log an analytics event
 * and then open a dialog with the manager, so init must run with a non-null manager first.
 */
package com.welnotix.android.utils.beauty

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.core.download.StickerLoader
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.BitmapUtils
import com.welnotix.android.widget.beauty.dialog.BeautyBaseDialog
import com.welnotix.android.widget.beauty.dialog.BeautyFilterDialog
import com.welnotix.android.widget.beauty.dialog.BeautyStickerDialog
import com.sensetime.SenseTimeManagerForFilter
import com.sensetime.data.BeautyBaseData
import com.sensetime.utils.HelperManager
import com.sensetime.utils.bitmap.BitmapInterface
import com.sensetime.utils.cache.BeautyDataHelper
import com.sensetime.utils.cache.BeautyDataInterface
import com.sensetime.utils.log.LogInterface
import com.sensetime.utils.toast.ToastInterface

object BeautyHelperManager : OnDataChangeObserver {

    /**
     * When true, initHelper returns at once without registering helpers or applying the config.
     */
    var isInitialized: Boolean = false
    var stickerDialog: BeautyStickerDialog? = null
    var filterDialog: BeautyFilterDialog? = null
    var baseDialog: BeautyBaseDialog? = null
    /**
     * Shared by all three dialogs and by refresh handling; null before init and after release.
     */
    var senseTimeManager: SenseTimeManagerForFilter? = null

    /**
     * Parses the bundled beauty JSON into a list of BeautyBaseData and hands it to
     * BeautyDataHelper; when the properties return null, nothing is applied.
     */
    private fun initConfig() {
        val json = PropertiesUtils.getBeautyData()
        json?.let {
            val type = object : TypeToken<List<BeautyBaseData?>>() {}.type
            val list = JSONUtils.fromJson<List<BeautyBaseData>>(it, type)
            BeautyDataHelper.applyConfig(list)
        }
    }

    /**
     * After this, refresh notifications no longer reach this object, and the apply and show
     * methods open nothing because every dialog is null, although their tracking events still
     * fire.
     */
    fun release() {
        stickerDialog = null
        baseDialog = null
        filterDialog = null
        senseTimeManager = null
        with(DataChangeNotification.getInstance()) {
            removeObserver(this@BeautyHelperManager)
        }
    }

    /**
     * Each call builds fresh dialogs from the given context and replaces any earlier ones. Sticker
     * loading is started only when the loader is not busy, so a load already running is not
     * restarted.
     */
    fun init(context: Context, senseTimeManager: SenseTimeManagerForFilter?) {
        stickerDialog = BeautyStickerDialog(context)
        baseDialog = BeautyBaseDialog(context)
        filterDialog = BeautyFilterDialog(context)
        this.senseTimeManager = senseTimeManager

        with(DataChangeNotification.getInstance()) {
            addObserver(IssueKey.ISSUE_REFRESHING_BEAUTY, this@BeautyHelperManager)
        }
        with(StickerLoader.getInstance()) {
            if (!isBusy) {
                load()
            }
        }
    }

    /**
     * Registers adapters that route SDK toasts, logs, key-value cache and image loading to the app
     * utilities, then applies the config; each setter returns HelperManager, so the calls chain.
     */
    fun initHelper() {
        if (isInitialized) return
        HelperManager
            .setToastHelper(object : ToastInterface {
                override fun show(msg: String) {
                    PromptUtils.showToast(msg)
                }

            })
            .setLogHelper(object : LogInterface {
                override fun error(throwable: Throwable) {
                    LogUtils.logStackTrace(throwable)
                }

                override fun debug(tag: String?, message: String?) {
                    LogUtils.debug(tag, message)
                }

                override fun info(tag: String?, message: String?) {
                    LogUtils.info(tag, message)
                }
            }).setBeautyDataHelper(object : BeautyDataInterface {
                override fun put(name: String, obj: Any) {
                    Cache.saveObject(name, obj)
                }

                override fun get(name: String): Any? {
                    return Cache.getCachedObject(name)
                }
            }).setBitmapHelper(object : BitmapInterface {
                override fun displayImage(filePath: String, img: ImageView) {
                    ImageUtils.loadArgbUrl(img, filePath, 0)
                }

                // Width is passed before height here, the same order decodeSampledBitmap below
                // uses for the file variant.
                override fun getBitmapFromResource(mContext: Context, resId: Int, iconHight: Int, iconWidth: Int): Bitmap? {
                    return BitmapUtils.decodeSampledBitmapFromResource(mContext.resources, resId, iconWidth, iconHight)
                }

                override fun decodeSampledBitmap(filePath: String, reqWidtt: Int, reqHeight: Int): Bitmap? {
                    return BitmapUtils.decodeSampledBitmapFromFile(filePath, reqWidtt, reqHeight)
                }
            })
        initConfig()
    }

    /**
     * Any issue other than the beauty-refresh key is ignored; the key is compared by identity.
     */
    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        if (issue === IssueKey.ISSUE_REFRESHING_BEAUTY) {
            // A null parameter list pushes nothing; with a null manager the loop still runs but
            // sets nothing.
            BeautyDataHelper.getBasicParameters()?.forEach {
                senseTimeManager?.setBeautyParam(it, it.getStrength())
            }
            // Rebuild the hidden base dialog, using the filter dialog's context
            if (baseDialog != null && baseDialog?.isShowing == false) {
                // A dialog that is currently showing is left in place; this line needs
                // filterDialog to be non-null or it throws.
                baseDialog = BeautyBaseDialog(filterDialog!!.context)
            }
        }
    }

    /**
     * The event is tracked even when baseDialog is null; the safe call then skips the whole show,
     * including the senseTimeManager!! check, which otherwise throws when no manager was given.
     */
    fun applyBaseBeauty(isLive: Boolean = false) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A084b014", getLiveStatus(isLive), null)
        baseDialog?.showWithManager(senseTimeManager!!, getLiveStatus(isLive))
    }

    fun applyFilterBeauty(isLive: Boolean = false) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A084b010", getLiveStatus(isLive), null)
        // Same rule as the base dialog: a null filterDialog skips both the show and the manager
        // check.
        filterDialog?.showWithManager(senseTimeManager!!, getLiveStatus(isLive))
    }

    fun showStickerDialog(isLive: Boolean = false) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A084b012", getLiveStatus(isLive), null)
        // Three outcomes: a null sticker list starts a load if the loader is idle and shows the
        // loading toast; a list of exactly one entry counts as not ready, so size 1 shows only the
        // toast and returns; two or more entries open the sticker dialog.
        BeautyDataHelper.getStickers(BaseApplication.appContext)?.let {
            if (it.size == 1) {
                PromptUtils.showToast("资源加载中，请稍后再试")
                return
            }
            stickerDialog?.showWithManager(senseTimeManager!!, getLiveStatus(isLive))
        } ?: run {
            with(StickerLoader.getInstance()) {
                if (!isBusy) {
                    load()
                }
            }
            PromptUtils.showToast("资源加载中，请稍后再试")
        }
    }

    /**
     * The same label goes to both the tracking event and the dialog.
     */
    private fun getLiveStatus(isLive: Boolean): String = if (isLive) "开播中" else "未开播"
}
