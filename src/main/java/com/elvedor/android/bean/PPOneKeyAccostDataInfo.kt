package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 一键搭讪的推荐用户
 */
class PPOneKeyAccostDataInfo : BaseResult()
