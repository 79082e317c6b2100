/*
 * Shows a toast when recording reaches its maximum duration; ConversationActivity hands it to
 * AudioRecorderUtils as the listener.
 */
package com.welnotix.android.activity.friend

import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.utils.AudioRecorderUtils

object ConversationActivityMaxDurationListener : AudioRecorderUtils.OnRecordMaxDurationListener {
    override fun onMaxDurationReached(maxDuration: Int) {
        PromptUtils.showToast("录音时间超过最大时长，请松手发送！")
    }
}
