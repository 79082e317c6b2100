/*
 * Handles taps on the user-info action sheet. The tapped index is mapped to a label in the list
 * from owner.dialog.prapareOpeationData(), and that label picks the action. Admin, mute and kick
 * open their own dialogs, and follow and unfollow call back into the dialog. Blacklist and guild
 * removal first open a confirmation, whose buttons are handled by listeners that keep this
 * instance so they can reach the dialog and its selected user. Report starts AccuseActivity. Most
 * branches also track an event, and the card events are sent only when the current user is not the
 * room owner.
 */
package com.welnotix.android.widget.dialog

import android.content.Intent
import android.widget.TextView
import com.welnotix.android.activity.AccuseActivity
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.zallevan.android.R
import org.json.JSONObject

internal class UserInfoDialogActionSheetListener(val owner: UserInfoDialogMoreClickListener) : ActionSheet.ActionSheetClickListener {

    override fun onItemClick(actionSheet: ActionSheet?, which: Int) {
        val items = owner.dialog.prapareOpeationData()
        // which indexes the list the sheet was built from, so an index past its end does nothing.
        // For example, 3 on a three-item list returns at once.
        if (which >= items.size) {
            return
        }
        when (val item = items[which]) {
            "设为管理", "删除管理"-> {
                // The sheet closes before either the admin dialog or the level prompt opens.
                actionSheet?.dismiss()
                val level = owner.dialog.`mSelectedUserInfo`?.level ?: 0L
                // A selectedUserType of 2 gives false and any other value gives true. The same
                // flag picks both the tracked event and the mode passed to AdminDialog.
                val bSet = owner.dialog.selectedUserType != 2
                SensorsAutoTrackUtils.getInstance().trackEvent(
                    if (bSet) "Atc071b002" else "Atc071b001"
                )
                // The admin dialog opens when the badge is shown, the host is linked, or the level
                // is at least 3. Missing user info counts as level 0, so level 2 with no badge and
                // no link gets the prompt.
                if (LiveCommonData.isShowLiveBadge() || LiveCommonData.isHostLinked() || level >= 3) {
                    AdminDialog(
                        owner.dialog.context,
                        owner.dialog.`mSelectedUserInfo`?.id ?: 0L,
                        bSet
                    ).show()
                } else {
                    val promptText = owner.dialog.context.getString(R.string.level_not_enough_to_add_admin)
                    StandardPromptDialog(owner.dialog.context, null).let {
                        it.setBuyingPromptText(promptText)
                        it.setSureButtonText(owner.dialog.context.getString(R.string.just_know_about_text))
                        it.show()
                    }
                }
                // The card event is skipped when the current user owns the room. Any exception
                // while building or sending the JSON is only printed, so the action itself still
                // goes ahead.
                try {
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId()) {
                        val ambitusObject = JSONObject()
                        ambitusObject.put("client_type", "Android")
                        ambitusObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ADMIN.value)
                        SensorsUtils.track2("moblie_live_room_data_card", ambitusObject)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "关注" -> {
                val userInfo = owner.dialog.`mSelectedUserInfo`
                // Following the room owner goes through focus(true). Any other user, or missing
                // user info, goes through focusOther().
                if (userInfo != null && userInfo.id == LiveCommonData.getOwnerId()) {
                    owner.dialog.focus(true)
                } else {
                    owner.dialog.focusOther()
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc071b007")
            }
            "取消关注" -> {
                val userInfo = owner.dialog.`mSelectedUserInfo`
                // This is the same split as follow, with focus(false) for the room owner and
                // focusOther() for everyone else.
                if (userInfo != null && userInfo.id == LiveCommonData.getOwnerId()) {
                    owner.dialog.focus(false)
                } else {
                    owner.dialog.focusOther()
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc071b008")
            }
            "禁言" -> {
                // The tap is tracked before the filter check, so it is recorded even when the mute
                // is refused.
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc071b003")
                // A filtered id gets a toast instead of ShutUpDialog. A missing name is passed as
                // an empty string and a missing id as 0.
                if (!LiveCommonData.isFiltered(owner.dialog.`mSelectedUserInfo`!!.id)) {
                    val shutDialog = ShutUpDialog(
                        owner.dialog.context,
                        owner.dialog.`mSelectedUserInfo`?.id ?: 0L,
                        owner.dialog.`mSelectedUserInfo`?.name ?: "",
                        true
                    )
                    shutDialog.show()
                } else {
                    PromptUtils.showToast("不可以禁言房间内的主播")
                }
                try {
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId()) {
                        val ambitusObject = JSONObject()
                        ambitusObject.put("client_type", "Android")
                        ambitusObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_SHUT_UP.value)
                        SensorsUtils.track2("moblie_live_room_data_card", ambitusObject)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "踢人" -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc071b004")
                // Kick follows the same flow as mute: the tap is tracked first, filtered ids get a
                // toast, and all others open KickDialog.
                if (!LiveCommonData.isFiltered(owner.dialog.`mSelectedUserInfo`!!.id)) {
                    val kickDialog = KickDialog(
                        owner.dialog.context,
                        owner.dialog.`mSelectedUserInfo`?.id ?: 0L,
                        owner.dialog.`mSelectedUserInfo`?.name ?: "",
                        true
                    )
                    kickDialog.show()
                } else {
                    PromptUtils.showToast("不可以踢出房间内的主播")
                }
                try {
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId()) {
                        val ambitusObject = JSONObject()
                        ambitusObject.put("client_type", "Android")
                        ambitusObject.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_KICKED_OUT.value)
                        SensorsUtils.track2("moblie_live_room_data_card", ambitusObject)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "拉黑" -> {
                // The blacklist request is sent only from this dialog's positive button. The sheet
                // is not dismissed here.
                StandardDialog(owner.dialog.context).let {
                    it.setContentText(R.string.im_apply_add_black_title)
                    it.setViceContentText(R.string.im_apply_add_black_hint)
                    it.setPositiveButtonText2(R.string.ok)
                    it.setPositiveButtonClickListener(UserInfoDialogBlacklistClickListener(this))
                    it.show()
                }
            }
            "举报" -> {
                // The report screen gets the room owner's id and nickname from LiveCommonData, not
                // the selected user's.
                val accuse = Intent(owner.dialog.context, AccuseActivity::class.java)
                accuse.putExtra("star_id", LiveCommonData.getOwnerId())
                accuse.putExtra("star_nick_name",
                    LiveCommonData.getRoomStarResult().data.user.nickName)
                owner.dialog.context.startActivity(accuse)
                try {
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId()) {
                        val ambitusObject = JSONObject()
                        ambitusObject.put("client_type", "Android")
                        ambitusObject.put("type", SensorsConfig.StarZoneEntryType.ACCUSE_STAR.value)
                        SensorsUtils.track2("star_zone_entry", ambitusObject)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc071b005")
            }
            "踢出军团" -> {
                // The confirmation is built from a layout and shown before its tvYes and tvNo
                // views are looked up. The sheet stays open until the removal succeeds.
                val delDialog = BaseDialog(
                    owner.dialog.context,
                    R.layout.layout_kick_out_the_guild_dialog
                )
                delDialog.show()
                // This is the current user's society data from the profile cache. Its id becomes
                // the first argument of the delete-member request.
                val myInfo = Cache.getUserProfile().mSocietyData
                val tvCancel: TextView = delDialog.findViewById(R.id.tvNo)
                val tvYes: TextView = delDialog.findViewById(R.id.tvYes)
                // The confirm listener gets actionSheet and delDialog so that the request callback
                // can close both.
                tvYes.setOnClickListener(UserInfoDialogKickGuildClickListener(this, myInfo, actionSheet, delDialog))
                tvCancel.setOnClickListener(UserInfoDialogCancelClickListener(delDialog))
            }
            else -> return
        }
    }

    /**
     * Cancelling the sheet triggers nothing here.
     */
    override fun onCancleClick(actionSheet: ActionSheet?) {

    }
}
