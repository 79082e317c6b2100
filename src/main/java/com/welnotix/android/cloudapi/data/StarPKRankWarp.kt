/*
 * Wraps a StarPKRank list; it is serializable because each item is too.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

data class StarPKRankWarp(
    var items: List<StarPKRank>
) : Serializable
