/*
 * Shows the watch-history screen: a fragment declared in the layout holds the list, and the
 * activity adds back and clear buttons. Tapping clear records a click event and then asks for
 * confirmation; only the positive button tells the fragment to clear its data. The screen also
 * sends a watch_history analytics event on create and marks the video channel type as history on
 * every resume.
 */
package com.welnotix.android.activity

import android.content.DialogInterface
import android.os.Bundle

import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.widget.main.MyRecentlyStarsFragmentNew
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_histroy_look.*

import org.json.JSONObject

/**
 * 观看历史
 */
class HistoryActivity : BaseActivity() {

    /**
     * Looked up from the layout in onCreate; if it is not found it stays null and confirming the
     * clear does nothing.
     */
    private var mFragment: MyRecentlyStarsFragmentNew? = null

    /**
     * 清空观看历史
     */
    private fun showRemoveManagerDialog() {
        UiAlertDialog(this).apply {
            setTitleText("确定要清空观看历史吗？")
            hideScrollView()
            val string = getString(R.string.configure)
            // Only the positive button carries an action; the negative button is given no listener
            // here.
            setPositiveButton(string, DialogInterface.OnClickListener { _, _ ->
                mFragment?.clearHistoryData()
            })
            setNegativeButton(getString(R.string.cancle_text))
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_histroy_look)
        imgClear.setOnClickListener {
            SensorsAutoTrackUtils.getInstance()
                .trackViewClick(it, "A075b001")
            showRemoveManagerDialog()
        }
        imgBack.setOnClickListener { finish() }
        // The nullable cast lets a missing fragment pass as null, but a fragment of another type
        // would throw.
        mFragment = supportFragmentManager.findFragmentById(R.id.id_fragment_history_look)
                as MyRecentlyStarsFragmentNew?

        //观看历史埋点
        try {
            // Any exception is caught and printed so that tracking cannot abort onCreate.
            SensorsUtils.track2("watch_history", JSONObject())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume, so returning from another screen marks the channel as history again.
        SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.HISTORY.getValue()
    }

}
