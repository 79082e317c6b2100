/*
 * Makes a target file, gives the camera app a writable URI for it, and on return reports the path
 * only if the file has content. The file path is saved with the instance state, so after the
 * activity is recreated the capture is not started a second time.
 */
package com.welnotix.android.activity.mobile.show

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Records the star's introduction video (40 seconds at most) with the phone's camera app. The
 * file's path comes back as "video_path_key" with result code 200; a cancelled recording ends
 * with RESULT_CANCELED.
 */
class RecordVideoActivity : Activity() {

    private var videoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved path means the activity was recreated while the camera app was open; only the
        // file is restored, and the capture result still arrives in onActivityResult.
        val savedPath = savedInstanceState?.getString(STATE_VIDEO_PATH)
        if (savedPath != null) {
            videoFile = File(savedPath)
            return
        }
        val file = File(externalCacheDir ?: cacheDir, "apply_star_${System.currentTimeMillis()}.mp4")
        videoFile = file
        // FileProvider throws IllegalArgumentException for a file outside its configured paths; a
        // plain file URI is used in that case.
        val uri: Uri = try {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } catch (e: IllegalArgumentException) {
            Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // When no app can handle video capture, the activity finishes at once as cancelled.
        if (intent.resolveActivity(packageManager) == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        startActivityForResult(intent, REQUEST_RECORD)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        videoFile?.let { outState.putString(STATE_VIDEO_PATH, it.absolutePath) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = videoFile
        // A missing or zero-length file counts as cancelled even after RESULT_OK, so a camera app
        // that wrote nothing to EXTRA_OUTPUT reports no path.
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK && file != null && file.length() > 0) {
            setResult(RESULT_RECORDED, Intent().putExtra("video_path_key", file.absolutePath))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val REQUEST_RECORD = 1
        private const val RESULT_RECORDED = 200
        private const val MAX_SECONDS = 40
        private const val STATE_VIDEO_PATH = "state_video_path"
    }
}
