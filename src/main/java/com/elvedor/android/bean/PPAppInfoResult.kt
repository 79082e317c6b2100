package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 陪陪版本信息
 */
class PPAppInfoResult : BaseResult()
