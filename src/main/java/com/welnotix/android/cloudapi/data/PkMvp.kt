/*
 * Groups uid, nick_name, pic, coin and a SupportStar list as mutable fields.
 */
package com.welnotix.android.cloudapi.data

data class PkMvp(var uid:Long, var nick_name:String, var pic:String, var coin:Long, var support: List<SupportStar>)
