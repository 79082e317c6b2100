/*
 * Fills the user info dialog from a user archive response: avatar, id, nickname, role, level,
 * verification, family, follow count and city. A ChatUserInfo is rebuilt from the archive and
 * handed to the owner's setUserType and updateLevel, while the owner's selected user info only
 * gets its name and type updated. For star users it also starts the room star summary request,
 * whose callback later fills the fans count, and the guard list request. Nothing is drawn when the
 * owner's context fails the activity check or the archive has no data.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R
import java.util.Locale

internal class PopInfoUserArchiveCallback(
    private val owner: UserInfoDialogNew,
    private val userId: Long,
    private val selectedInfo: ChatUserInfo?
) : RequestCallback<UserArchiveResult> {
    override fun onRequestFailure(result: UserArchiveResult) {
        PromptUtils.showToast("信息加载失败！")
    }

    override fun onRequestSuccess(userArchiveResult: UserArchiveResult) {
        // The response can arrive after the dialog's activity is gone, so views are not touched in
        // that case.
        if (!CheckUtils.isActivityValid(owner.context)) return
        val data: UserArchiveResult.Data? = userArchiveResult.getData()
        if (data != null) {
            // When the room owner is shown through a StarRoomInfo, the avatar comes from the room
            // cover; every other user gets the archive picture.
            if (userId == LiveCommonData.getOwnerId() && selectedInfo is StarRoomInfo) {
                ImageUtils.loadUrlWithMaxSize(owner.findViewById<RoundImageView>(R.id.im_head), selectedInfo.getCoverUrl(), R.drawable.default_user_bg)
            } else {
                ImageUtils.loadUrlWithMaxSize(owner.findViewById<RoundImageView>(R.id.im_head), data.getPicUrl(), R.drawable.default_user_bg)
            }
            owner.findViewById<DinNumTextView>(R.id.tvNum)?.setText(data.getId().toString())
            // mIsStar is set before setIsStar, setRankInfo and updateBadgeInfo run, so those calls
            // see the role from this archive.
            owner.mIsStar = data.getType() == UserRole.STAR.getValue()
            owner.setIsStar(owner.mIsStar)
            if (owner.mIsStar) {
                owner.setRankInfo(data.getId())
            }
            owner.updateBadgeInfo()
            // The star summary and the guard list are fetched for stars other than the room owner.
            // The room owner is included too when the room mode equals modeSpecial.
            if (owner.mIsStar && (userId != LiveCommonData.getOwnerId() || LiveCommonData.getRoomMode() == LiveCommonData.modeSpecial)) {
                LiveAPI.getRoomStarSummary(userId).execute(PopInfoStarRoomCallback(owner))
                owner.requestGuardListData(userId)
            }
            val chatUserInfo = ChatUserInfo()
            chatUserInfo.setId(data.getId())
            chatUserInfo.setName(data.getNickName())
            owner.mSelectedUserInfo?.setName(data.getNickName())
            chatUserInfo.setVipType(data.getVipType())
            chatUserInfo.setType(data.getType())
            chatUserInfo.setLevel(LevelUtils.getLevelInfo(data.getFinance()).getLevel())
            chatUserInfo.setUserPic(data.getPicUrl())
            chatUserInfo.setCuteNum(data.getCuteNum())
            chatUserInfo.setMVip(data.getMVip())
            chatUserInfo.setMedalList(data.getMedalList())
            chatUserInfo.setStarLevle(LevelUtils.getStarLevelInfo(data.getFinance()).getLevel())
            chatUserInfo.setBeanCountTotal(data.getFinance().getBeanCountTotal())
            chatUserInfo.setLocation(data.getLocation())
            chatUserInfo.setmConstellation(data.getConstellation())
            chatUserInfo.setmFinance(data.getFinance())
            chatUserInfo.setmRank(data.getmRank())
            chatUserInfo.setmBeanRank(data.getBeanRank())
            chatUserInfo.setmSex(data.getSex())
            chatUserInfo.setFamily(data.getFamily())
            chatUserInfo.setType(data.getType())
            owner.mSelectedUserInfo?.setType(data.getType())
            owner.setUserType(chatUserInfo)
            owner.updateLevel(chatUserInfo)
            owner.findViewById<TextView>(R.id.tvUserName).setText(data.getNickName())
            val categoryVerify = data.getCategoryVerify()
            // When a verification entry exists, the label shows its position text; otherwise the
            // label is hidden.
            if (categoryVerify != null) {
                val tvConfirm = owner.findViewById<TextView>(R.id.tvConfirm)
                tvConfirm.visibility = View.VISIBLE
                owner.findViewById<TextView>(R.id.tvConfirm).setText("认证：" + categoryVerify.getPos_txt())
            } else {
                owner.findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
            }
            val family = data.getFamily()
            // A family with an empty name leaves the family label as it is and hides only the
            // imLine2 divider.
            if (family != null) {
                if (family.getFamilyName().isNotEmpty()) {
                    owner.findViewById<TextView>(R.id.tvFamily).visibility = View.VISIBLE
                    owner.findViewById<TextView>(R.id.tvFamily).setText("家族：" + family.getFamilyName())
                } else {
                    owner.findViewById<ImageView>(R.id.imLine2).visibility = View.GONE
                }
            } else {
                owner.findViewById<TextView>(R.id.tvFamily).visibility = View.GONE
                owner.findViewById<ImageView>(R.id.imLine2).visibility = View.GONE
            }
            // The second line row is collapsed only when both the guild label and the family label
            // are hidden; the guild label's visibility is not set in this callback.
            if (owner.findViewById<TextView>(R.id.tvGonghui).visibility == View.GONE &&
                owner.findViewById<TextView>(R.id.tvFamily).visibility == View.GONE
            ) {
                owner.findViewById<LinearLayout>(R.id.lay_second_line).visibility = View.GONE
            }
            val follows = owner.findViewById<DinNumTextView>(R.id.follows_count)
            if (follows != null) {
                follows.visibility = View.VISIBLE
                // Stars show their follower count and other users their following count, formatted
                // by StringUtils.formatCount and lower-cased with the default locale.
                follows.setText(
                    StringUtils.formatCount(
                        if (data.getType() == UserRole.STAR.getValue()) {
                            data.getFollowers()
                        } else {
                            data.getFollowings()
                        }
                    )?.lowercase(Locale.getDefault())
                )
            } else {
                owner.findViewById<DinNumTextView>(R.id.follows_count)?.visibility = View.GONE
            }
            // 从地址中取城市名，取不到时显示默认值
            val locationStr = chatUserInfo.getLocation()
            // This default city stays when the location is empty or splits into no segments, as
            // with a location of only dashes.
            var city = "西瓜星球"
            if (!StringUtils.isEmpty(locationStr)) {
                // The location is split on "-" and trailing empty segments are dropped. For
                // example, "A-B-C" gives three segments and shows "B"; "A-B-" gives two and shows
                // "B" unless a special city matches; "A" shows "A".
                val newString = locationStr.split("-")
                val cities = newString.dropLastWhile { it.isEmpty() }.toTypedArray()
                if (cities.size > 2) {
                    city = cities[1]
                } else if (cities.isNotEmpty()) {
                    val specialCityList = owner.specialCityList
                    // Special cities are checked only when there are one or two segments. If
                    // several entries of specialCityList occur in the location, the last match in
                    // list order wins over the split segments.
                    val specialCity = specialCityList.lastOrNull { locationStr.contains(it) }
                    city = if (specialCity != null) {
                        specialCity
                    } else if (cities.size > 1) {
                        cities[1]
                    } else {
                        cities[0]
                    }
                }
            }
            // The location label, its icon and imLine are made visible for every archive that has
            // data, even when the default city is shown.
            owner.findViewById<TextView>(R.id.tvLocation).visibility = View.VISIBLE
            owner.findViewById<TextView>(R.id.tvLocation).setText(city)
            owner.findViewById<ImageView>(R.id.imgLocaton).visibility = View.VISIBLE
            owner.findViewById<ImageView>(R.id.imLine).visibility = View.VISIBLE
        }
    }
}
