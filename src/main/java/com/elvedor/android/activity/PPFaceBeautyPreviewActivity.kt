/*
 * Shows a camera preview with a beauty control panel for adjusting face beauty settings.
 * Construction sets up the video factories and switches on beauty and stickers in the SenseTime
 * filter held by ZegoApiManager. initViews then binds the preview view, starts the Zego preview
 * and wires the control panel to that same filter and listener, showing a non-cancelable loading
 * dialog for three seconds. The screen closes when either pick notification arrives, and both
 * finish and back stop the preview; back first reloads the saved or default beauty parameters.
 */
package com.elvedor.android.activity

import android.os.Bundle
import android.graphics.Color
import android.os.Handler
import android.view.View

import com.faceunity.ui.entity.BeautyParameterData
import com.faceunity.ui.entity.BeautyParameterModel
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.widget.dialog.LoadingPromptDialog
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.utils.ZegoApiManager
import com.elvedor.android.base.LocalActivity
import com.sensetime.SenseTimeManagerForFilter
import com.xiaoneng.xnchatui.R
import kotlinx.android.synthetic.main.activity_p_p_face_beauty_preview.*

class PPFaceBeautyPreviewActivity : LocalActivity(), OnDataChangeObserver {

    // Stopping the preview here covers every way the screen closes, including a pick notification
    // handled in onDataChanged, not only the back button.
    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.pp_live_left_in, R.anim.pp_live_left_out)
        ZegoApiManager.getInstance().liveRoom.stopPreview()
    }


    override fun getLayoutId(): Int {
        return com.zallevan.android.R.layout.activity_p_p_face_beauty_preview
    }

    val TAG = "PPFaceBeautyPreviewActivity"

    private val loadingHandler = Handler()

    var senseTimeManagerForFilter: SenseTimeManagerForFilter? = null

    // Runs during construction, before onCreate and initViews, so the filter is ready with beauty
    // and stickers on before the preview starts; if the manager gives no filter, the field stays
    // null and every safe call on it does nothing.
    init {
        ZegoApiManager.getInstance().setupVideoFactories()
        this.senseTimeManagerForFilter = ZegoApiManager.getInstance().senseTimeManager
        senseTimeManagerForFilter?.init()

        senseTimeManagerForFilter?.setBeautyEnabled(true)
        senseTimeManagerForFilter?.enableSticker(true)

    }

    // Restores the saved beauty parameters (or the defaults) and reapplies them to the filter
    private fun resetSTBeauty() {
        // When nothing usable is stored, beautyData is null and the singleton is reset to its
        // defaults instead of being replaced.
        var beautyData = JSONUtils.fromJson(Preferences.getString(ObjectCacheID.BEAUTY_PARAMETER_DATA.name, null), BeautyParameterData::class.java)
        if (null != beautyData) {
            BeautyParameterData.setInstance(beautyData)
        } else {
            BeautyParameterData.getInstance().resetInstance()
        }

        // Rebinding the model hands the restored parameters to the filter; this is skipped when
        // the field is null.
        senseTimeManagerForFilter?.apply {
            BeautyParameterModel.bindManager(this)
        }

    }

    override fun initViews() {
        // Both keys end in finish() via onDataChanged, and onDestroy removes this observer again.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_PICK, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_SYSTEM_PICK, this)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar()
        immersionBar.flymeOSStatusBarFontColor(R.color.white)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        val api = ZegoApiManager.getInstance()
        mFaceBeautyPreview.visibility = View.VISIBLE
        api.liveRoom.setVideoMirrorMode(1, 0)
        api.liveRoom.setPreviewView(mFaceBeautyPreview)
        api.liveRoom.setPreviewViewMode(1)
        api.liveRoom.setPreviewViewBackgroundColor(Color.WHITE)
        api.liveRoom.startPreview()
        // The panel gets the listener and manager that ZegoApiManager holds, so slider changes act
        // on the same filter that renders the preview.
        mBeautyControl.setOnFUControlListener(api.fuControlListener)
        val senseTimeMgr = api.senseTimeManager
        mBeautyControl.setSenseTimeManagerForFilter(senseTimeMgr)
        val loadingDialog = LoadingPromptDialog(this)
        loadingDialog.setContentText("正在加载美颜资源...")
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.show()
        // Give the beauty resources time to load before hiding the dialog
        loadingHandler.postDelayed({ loadingDialog.dismiss() }, 3000)

    }

    override fun onBackPressed() {
        // Reloading the stored parameters before leaving replaces any in-memory adjustments that
        // were not written to Preferences.
        resetSTBeauty()
        super.onBackPressed()
        ZegoApiManager.getInstance().liveRoom.stopPreview()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        orientation()
        this.overridePendingTransition(R.anim.pp_live_left_in, R.anim.pp_live_left_out)
        super.onCreate(savedInstanceState)

    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Orientation requests are dropped whenever isRequestedOrientation() returns true.
        if (!isRequestedOrientation()) {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            // Either pick key closes the screen; every other key is ignored.
            IssueKey.ISSUE_RECIVE_PP_PICK -> finish()
            IssueKey.ISSUE_RECIVE_PP_SYSTEM_PICK -> finish()
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending dismiss so it cannot run after the activity is destroyed.
        loadingHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Passes the resume on to the filter manager; nothing happens when the field is null.
        senseTimeManagerForFilter?.onResume2()

    }
}
