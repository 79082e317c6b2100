package com.welnotix.android.hybrid.dsbridge.data

/**
 * One drawn gift: name, picture and count, with an optional title and description.
 */
class DrawPkGiftData {
    var name: String = ""
    var pic: String = ""
    var count: Int = 0
    var title: String = ""
    var desc: String = ""
}
