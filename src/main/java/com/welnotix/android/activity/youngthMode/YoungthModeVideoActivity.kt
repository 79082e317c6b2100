/*
 * Plays one video, full screen, from a URL passed in the intent, keeps the display awake and loops
 * after the end. startVideoActivity puts the URL under the videoUrl extra that onCreate reads. The
 * player starts in onCreate and pauses in onPause, or is stopped and released there when the
 * activity is finishing. onResume starts it again if it is not playing.
 */
package com.welnotix.android.activity.youngthMode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Space

import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.widget.media.IjkVideoView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

class YoungthModeVideoActivity : BaseActivity() {
    var videoUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra gives an empty path rather than null.
        videoUrl = intent?.getStringExtra("videoUrl") ?: ""
        setContentView(R.layout.activity_youngthmode_video)
        statusBarView(findViewById<Space>(R.id.space))
        initStausBar()
        // Keeps the display from sleeping while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        findViewById<IjkVideoView>(R.id.ijkPlayer).setVideoPath(videoUrl)
        // Restart playback in a loop once the video completes
        findViewById<IjkVideoView>(R.id.ijkPlayer)
            .setOnCompletionListener { iMediaPlayer ->
                iMediaPlayer.isLooping = true
                iMediaPlayer.start()
            }
        findViewById<IjkVideoView>(R.id.ijkPlayer).start()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { view ->
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun onPause() {
        super.onPause()
        // A finishing activity stops and releases the player for good; otherwise it is only
        // paused, so onResume can start it again.
        if (isFinishing) {
            findViewById<IjkVideoView>(R.id.ijkPlayer).stopPlayback()
            findViewById<IjkVideoView>(R.id.ijkPlayer).release(true)
        } else {
            findViewById<IjkVideoView>(R.id.ijkPlayer).pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts only when not already playing.
        if (!findViewById<IjkVideoView>(R.id.ijkPlayer).isPlaying()) {
            findViewById<IjkVideoView>(R.id.ijkPlayer).start()
        }
    }


    companion object {
        fun startVideoActivity(curreActivity: Activity, videoUrl: String) {
            val intent = Intent(curreActivity, YoungthModeVideoActivity::class.java)
            intent.putExtra("videoUrl", videoUrl)
            curreActivity.startActivity(intent)
        }
    }
}
