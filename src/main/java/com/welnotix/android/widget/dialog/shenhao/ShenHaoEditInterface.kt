package com.welnotix.android.widget.dialog.shenhao

/**
 * What ShenHaoRoomNameDialog edits: the field sent to the server, the longest text allowed and
 * the dialog title.
 */
interface ShenHaoEditInterface {

    fun getType(): String

    fun getMaxLength(): Int

    fun getTitle(): String
}
