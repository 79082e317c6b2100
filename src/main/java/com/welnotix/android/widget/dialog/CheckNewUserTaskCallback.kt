/*
 * Runs a second request once the new-user info request succeeds: it fetches the gift countdown and
 * hands the received info to NewUserGiftCountDownCallback, which fills in the gifts. A failed
 * first request is ignored.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback

internal class CheckNewUserTaskCallback(val dialog: RoomMultipleGiftDialog) :
    RequestCallback<NewUserEnterInfo> {
    override fun onRequestFailure(newUserEnterInfo: NewUserEnterInfo?) {}

    // 计算礼物的剩余时间
    override fun onRequestSuccess(newUserEnterInfo: NewUserEnterInfo?) {
        RetrofitManager
            .getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service::class.java)
            .getGiftCountDown()
            .setTag(dialog.TAG)
            .retry(3)
            .enqueue(NewUserGiftCountDownCallback(this, newUserEnterInfo))
    }
}
