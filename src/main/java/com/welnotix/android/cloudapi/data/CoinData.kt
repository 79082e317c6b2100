/*
 * Result model holding coin and bean counts with their totals. It extends BaseResult and is
 * Serializable.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

data class CoinData(var coin_count: Long?, var coin_spend_total: Long?, var bean_count: Long?, var bean_count_total: Long?) : BaseResult(), Serializable
