/*
 * Mutable record pairing an id and nickname with two image strings and four integers.
 */
package com.welnotix.android.cloudapi.data

data class SupportStar(
    var uid: Long,
    var nickname: String,
    var pic_url: String,
    var avatar: String,
    var index: Int,
    var score: Int,
    var result: Int,
    var rank: Int)
