/*
 * Keeps one shared, thread-safe deque of VideoPlayView instances, so a created view is reused
 * until releaseAll frees every player and empties the deque.
 */
package com.elvedor.android.manager

import android.content.Context
import com.elvedor.android.view.VideoPlayView
import java.util.concurrent.ConcurrentLinkedDeque

object VideoViewManager {
    private val cacheList: ConcurrentLinkedDeque<VideoPlayView> = ConcurrentLinkedDeque()

    fun getCacheList(): ConcurrentLinkedDeque<VideoPlayView> {
        return cacheList
    }

    fun obtainView(context: Context): VideoPlayView {
        val view: VideoPlayView
        // Once the deque holds any view, every call returns its first element, and the context
        // argument goes unused.
        if (cacheList.size > 0) {
            view = cacheList.first
        } else {
            view = VideoPlayView(context)
            cacheList.add(view)
        }
        return view
    }

    fun releaseAll() {
        for (view in cacheList) {
            view.releasePlayer()
        }
        cacheList.clear()
    }
}
