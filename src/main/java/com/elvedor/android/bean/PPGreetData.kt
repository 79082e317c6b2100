/*
 * Serializable holder; items is a mutable list of PPGreetFile, possibly null.
 */
package com.elvedor.android.bean

import java.io.Serializable

/**
 * 已设置的招呼语（文字、语音、图片）
 */
class PPGreetData : Serializable {
    var items: MutableList<PPGreetFile>? = null
}
