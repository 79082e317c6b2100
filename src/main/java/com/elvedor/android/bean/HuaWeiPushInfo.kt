/*
 * Two nullable strings for a push payload; rc stays raw text and must be parsed separately before
 * its fields can be read.
 */
package com.elvedor.android.bean

class HuaWeiPushInfo {
    var rc: String? = null //该字段对应华为push自定义的rc实体类进行解析
    var appData: String? = null
}
