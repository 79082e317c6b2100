/*
 * Pairs an integer v_type and an id with a LianMaiUrl set; handleLianMaiAgree defaults to false.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

data class LianmaiInfo(
    val v_type: Int,
    val lian_mai_id: String,
    val pull_urls: LianMaiUrl,
    val handleLianMaiAgree: Boolean = false
) : Serializable
