/*
 * Represents a star who can receive gifts and exposes its id, nickname, picture, checked state and
 * seat through the gift interfaces.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.cloudapi.data.GiftUserInterface

data class StageStar(
    var id: String,
    var nickname: String,
    var pic: String,
    var score: Long = -1,
    var v: Long = -1,
    var select: Boolean = false,
) : GiftUserInterface, GiftTrackInterface {
    var isCheck: Boolean = false
    var seat:Int =0
    /**
     * Both ids parse id as a number, so a non-numeric id throws NumberFormatException.
     */
    override fun getGiftTrackId(): Long = id.toLong()
    override fun getGiftUserId(): Long = id.toLong()
    override fun getGiftUserNickName(): String = nickname
    override fun getGiftUserPicUrl(): String = pic

    /**
     * The checked state lives in isCheck, separate from the select constructor field.
     */
    override fun isChecked(): Boolean {
        return isCheck
    }

    override fun setChecked(`is`: Boolean) {
        isCheck = `is`
    }

    override fun isHost(): Boolean {
        return false
    }

    override fun setGiftSeat(seat: Int) {
        this.seat = seat
    }

    override fun getGiftSeat(): Int {
        return seat
    }
}
