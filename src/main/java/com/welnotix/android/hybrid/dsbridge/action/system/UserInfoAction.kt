/*
 * Answers the page with the current user's info. It puts the token key and the new-user award flag
 * on the user object before returning it as the call's data with code 0.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

class UserInfoAction : BaseAction {
    override fun getActionName(): String {
        return "meme.user.getInfo"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        callData.code = 0
        val userInfoResult = UserUtils.getUserInfoResult()
        val user = userInfoResult.data
        // These fields are written onto the object returned by userInfoResult.data itself.
        user.token = UserUtils.getTokenKey()
        user.isNewUser = UserUtils.hasNewUserAward()
        (callData as CallData<Any>).data = user
        return callData
    }
}
