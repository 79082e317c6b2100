/*
 * Decides whether the current user may kick a given audience member out of a live room, based on
 * roles, level, guard status and VIP type.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;

public class KickOutUtils {
    public static boolean canKickOutWhenOffline(ChatUserInfo info, AudienceListResult audienceList) {
        // Both arguments are ignored; the answer depends only on whether room mode is active.
        return !LiveCommonData.isRoomModeActive();
    }

    public static boolean canKickOut(ChatUserInfo info, AudienceListResult audienceList) {
        long userLevel = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel();
        UserRole privType = UserUtils.getUserInfoResult().getData().getPrivType();
        // All three values are read before any check, so the user info chain must be complete even
        // when the first rule decides the result.
        int guardStar = AudienceUtils.getAudienceType(UserUtils.getUserInfoResult().getData().getId(), LiveCommonData.getOwnerId(), audienceList);
        if (info.getType() == UserRole.OPERATER.getValue()) {
            return false;//管理员没有权利踢官方人员
        }
        if (privType == UserRole.OPERATER) {
            return true;//如果你是官方人员那么都可以踢
        }
        if (info.getId() == LiveCommonData.getOwnerId()) {
            return false;//主播不能被踢
        }
        if (guardStar == 4 && ((info.getLevel() >= 23) && info.getLevel() >= userLevel)) {
            return false;
        }
        // For example, own level 20 with guardStar 2, and not an active guard of the star, stops
        // here with false.
        if (userLevel < 26 && (guardStar == 2 || UserUtils.getVipType2() != VipType.NONE) && guardStar != 4 && !UserUtils.isGuardStarActive(LiveCommonData.getStarId())) {
            return false;
        }
        if (userLevel >= 26 && (info.getLevel() >= userLevel)) {
            return false;
        }
        // For example, own level 25 with no VIP and guardStar 0 reaches this line and is allowed,
        // since 25 is at least 24.
        if (userLevel >= 24 || UserUtils.isGuardStarActive(LiveCommonData.getStarId()) || guardStar == 2 || UserUtils.getVipType2() != VipType.NONE || (guardStar == 4)) {
            return true;
        }
        return false;
    }
}
