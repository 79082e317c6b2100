/*
 * Supplies the room-name edit settings: the room-name config key as the type, an 8-character limit
 * and the dialog title.
 */
package com.welnotix.android.widget.dialog.shenhao

import com.welnotix.android.cloudapi.config.ShenHaoRoomConfig

class ShenhaoRoomNameEdit : ShenHaoEditInterface{
    override fun getType(): String {
        return ShenHaoRoomConfig.Companion.name
    }

    override fun getMaxLength(): Int {
        return 8
    }

    override fun getTitle(): String {
        return "设置房间名称"
    }
}
