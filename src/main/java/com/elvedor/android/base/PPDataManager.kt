/*
 * Buffers messages between producers and consumers. Run-way messages go into a bounded FIFO, and
 * each offer sends an observer notification so listeners can poll. Video-wall messages collect in
 * an unbounded list that is handed out and emptied in one batch.
 */
package com.elvedor.android.base

import com.welnotix.android.cloudapi.data.PPRunWayMessage
import com.welnotix.android.cloudapi.data.PPVideoWallMessage
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey

import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue

object PPDataManager {

    private val runWayQueue = LinkedBlockingQueue<PPRunWayMessage>(20)

    private val videoWallQueue = LinkedList<PPVideoWallMessage?>()

    fun offerRunWayMessage(message: PPRunWayMessage) {
        // With 20 messages already queued, offer drops this one and returns false, yet the
        // notification is still sent.
        runWayQueue.offer(message)

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_RUN_WAY_MESSAGE)
    }

    fun pollRunWayMessage(): PPRunWayMessage? {
        return runWayQueue.poll()
    }

    fun drainVideoWallMessages(): List<PPVideoWallMessage?> {
        val list = arrayListOf<PPVideoWallMessage?>()
        // Copy and then clear, so the caller keeps a snapshot after the queue is emptied; null
        // entries are kept.
        list.addAll(videoWallQueue)
        videoWallQueue.clear()
        return list
    }

    fun addVideoWallMessages(messages: List<PPVideoWallMessage?>) {
        videoWallQueue.addAll(messages)
    }
}
