/*
 * Request fields for a paged recommendation query; every field stays null until the caller sets
 * it.
 */
package com.elvedor.android.bean

class PPRecommendRequest {

    var type: String? = null
    var user_id: Long? = null
    var page_num: Int? = null
    var page_size: Int? = null
    var recommend_ids: List<String>? = null
    var labels: List<String>? = null
    var nick_name: String? = null

}
