/*
 * Response that wraps a list of stage stars in its items property.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

data class StageInfoStarWrap(var items: List<StageStar>) : BaseResult()
