/*
 * Holds pick-star items, label mappings and recommended ids, all of which stay null until
 * initDataBean runs.
 */
package com.elvedor.android.bean

import java.io.Serializable

class PPPickStarItemInfo : Serializable {

    var items: MutableList<PickStarInfo>? = null
    var user_label_map: List<PPAnchorTagsInfo>? = null
    var recommend_ids:List<String>? = null

    /**
     * Replaces all three lists with new empty ArrayLists and discards their previous contents.
     */
    fun initDataBean(){
        items = ArrayList()
        user_label_map = ArrayList()
        recommend_ids = ArrayList()
    }
}
