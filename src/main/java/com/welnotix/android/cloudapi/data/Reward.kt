/*
 * Mutable reward data class; only critical is nullable and has a default, false.
 */
package com.welnotix.android.cloudapi.data

data class Reward(var uid:Long, var giftId:Long, var multiple:Double, var prize:Int, var critical:Boolean? = false
                  , var giftName:String, var giftPic:String)
