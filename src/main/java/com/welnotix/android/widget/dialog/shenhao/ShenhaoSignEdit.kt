/*
 * Supplies the signature edit settings: the signature config key as the type, a 20-character limit
 * and the dialog title.
 */
package com.welnotix.android.widget.dialog.shenhao

import com.welnotix.android.cloudapi.config.ShenHaoRoomConfig

class ShenhaoSignEdit : ShenHaoEditInterface {
    override fun getType(): String {
        return ShenHaoRoomConfig.Companion.signature
    }

    override fun getMaxLength(): Int {
        return 20
    }

    override fun getTitle(): String {
        return "设置个性签名"
    }
}
