package com.elvedor.android.listener

/**
 * Publishing events the publish product passes on to the live page.
 */
interface ZegoPushCallBack {

    /**
     * Publishing failed and is to be started again (the product retries up to three times).
     */
    fun onRetryPushStream(roomId: String?)
}
