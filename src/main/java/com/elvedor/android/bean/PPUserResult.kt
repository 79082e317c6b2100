package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 当前用户的陪陪资料
 */
class PPUserResult : BaseResult()
