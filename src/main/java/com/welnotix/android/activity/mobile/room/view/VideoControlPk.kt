/*
 * Defines the PK contract for a room view: enable, start, stop and release the PK video, expose
 * its TextureView, and receive lifecycle, state, progress and result callbacks. It has no
 * defaults, so every implementer supplies all of them.
 */
package com.welnotix.android.activity.mobile.room.view

import android.view.TextureView
import com.welnotix.android.cloudapi.result.StageRoomInfoResult

interface VideoControlPk {
    fun enablePk(open:Boolean)
    fun startPk()
    fun stopPk()
    fun getPkTextureView():TextureView
    fun releasePk()
    fun onPkStart()
    fun onPkEnd()
    fun onPkStateChanged(state: Int)
    fun updatePkProgress(data: StageRoomInfoResult.MembersBean?,progress: Int);
    fun showPkResult(pkNum: Long, showAnim: Boolean)
    fun onPkResult(state: Int,result: Long)

}
