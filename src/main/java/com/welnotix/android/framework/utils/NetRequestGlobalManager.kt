/*
 * Requests the current user's new-user entry info with a tag and a retry count, and stores the
 * result in Cache. It then tells DataChangeNotification observers through ISSUE_IS_NEWUSER_ROLE
 * whether the user has the new-user award. clearNewUserEnterInfo empties that cached value.
 */
package com.welnotix.android.framework.utils

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback

fun fetchNewUserEnterInfo(
    tag: String = "",
    retryCount: Int = 3,
    callback: RequestCallback<NewUserEnterInfo>? = null
) {
    val apiService =
        RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
    // The user id is sent as a string, and the request is retried up to retryCount times (3 by
    // default) before any callback runs.
    apiService.getNewUserEnterInfo(UserUtils.getUserId().toString())
        .setTag(tag)
        .retry(retryCount)
        .enqueue(object : RequestCallback<NewUserEnterInfo?> {
            override fun onRequestSuccess(result: NewUserEnterInfo?) {
                // The result, possibly null, is cached before the caller's callback runs, so the
                // callback already sees the updated cache.
                Cache.saveNewUserEnterInfo(result)
                callback?.onRequestSuccess(result)
                // The award check runs after the cache is saved and after the caller's callback.
                if (UserUtils.hasNewUserAward()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_IS_NEWUSER_ROLE, true)
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_IS_NEWUSER_ROLE, false)
                }
            }

            // On failure the cache is left unchanged, and observers are always told false.
            override fun onRequestFailure(result: NewUserEnterInfo?) {
                callback?.onRequestFailure(result)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_IS_NEWUSER_ROLE, false)
            }
        })
}

/**
 * Drops the cached new-user entry info, so readers of the cache see no info until the next
 * fetchNewUserEnterInfo succeeds.
 */
fun clearNewUserEnterInfo() {
    Cache.saveNewUserEnterInfo(null)
}
