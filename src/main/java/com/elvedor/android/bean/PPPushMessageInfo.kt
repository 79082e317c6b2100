/*
 * Holds a push message's url, page, type and body, all as nullable strings.
 */
package com.elvedor.android.bean

class PPPushMessageInfo {

    var url: String?=null
    var page: String?=null
    var type: String?=null
    var body: String?=null
}
