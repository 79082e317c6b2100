package com.welnotix.android.framework.utils.okhttp.utils

import com.welnotix.android.framework.utils.okhttp.data.BlockData
import com.welnotix.android.framework.utils.okhttp.data.NetworkFeedData
import com.welnotix.android.framework.utils.okhttp.data.OkHttpTraceData

/**
 * Store behind the network debug pages: request feeds, call traces, recorded actions and blocks.
 */
interface IDataPoolHandle {
    fun putFeed(key: String?, networkFeedModel: NetworkFeedData?)

    fun getFeed(requestId: String?): NetworkFeedData?

    fun removeFeed(key: String?)

    fun getTraceData(id: String?): OkHttpTraceData?

    fun putValue(key: String?, value: String?)

    fun putBlock(key: String, data: BlockData)

    fun removeBlock(key: String)

    fun clear()
}
