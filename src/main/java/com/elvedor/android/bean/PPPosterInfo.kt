/*
 * Holds a share poster's picture and avatar links plus a marker byte array.
 */
package com.elvedor.android.bean

import java.io.Serializable

/**
 * @数据描述 分享海报的图片链接和头像链接以及标志字节数组
 */
class PPPosterInfo : Serializable {
    var pic  :String? = null
    var avatar:String? = null
    var marker:ByteArray? = null
}
