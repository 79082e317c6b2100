package com.elvedor.android.activity

/**
 * What the upload fragment asks of its host activity.
 */
interface UploadMoodActivityListener {

    /**
     * The upload is done (or given up); close the screen.
     */
    fun finishActivity()

    /**
     * Ask for the camera and storage permissions the pickers need; the host posts
     * REQUEST_PERMISSION on the event bus once they are granted.
     */
    fun requestPermission()
}
