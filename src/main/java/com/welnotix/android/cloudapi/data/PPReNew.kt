package com.welnotix.android.cloudapi.data

/**
 * 陪陪续费通知的内容
 */
data class PPReNew(
    //陪陪本次通话收益
    var income: Int?
)
