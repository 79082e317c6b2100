/*
 * Two nullable lists of different item types plus a pending-read count defaulting to zero.
 */
package com.elvedor.android.bean

class PPTabListUserInfo {
    var items: MutableList<PickStarInfo>? = null
    var list: MutableList<PickStarInfo1>? = null
    var pending_read_num: Int = 0
}
