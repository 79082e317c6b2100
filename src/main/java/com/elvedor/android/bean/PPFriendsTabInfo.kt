/*
 * Holds the count for each friends tab; every count starts at 0.
 */
package com.elvedor.android.bean

/**
 * @数据描述 用于存放朋友栏目下标题的数量信息
 */
class PPFriendsTabInfo {
   var intimacy :Int = 0
    var friends:Int =0
    var follows:Int=0
    var fans:Int =0
}
