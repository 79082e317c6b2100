/*
 * Decides whether the signed-in user may mute a given chat user in the current live room. It reads
 * the user's own level (from total coin spend), role and audience type, then applies a fixed order
 * of checks where the first match decides. Each rule that forbids muting runs before the final
 * list of roles that allow it.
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

/**
 * 禁言权限判断，规则与踢人（KickOutUtils）相同：
 * 官方人员不能被禁言、可以禁言任何人；主播不能被禁言；房管、守护和VIP、等级达到24级的用户可以禁言；
 * 26级起只能禁言等级比自己低的人。
 */
public class ShutUpUtils {

    /** 当前用户能否禁言该用户 */
    public static boolean canShutUp(ChatUserInfo info, AudienceListResult audienceList) {
        if (info == null) {
            return false;
        }
        long userLevel = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel();
        UserRole privType = UserUtils.getUserInfoResult().getData().getPrivType();
        int guardStar = AudienceUtils.getAudienceType(UserUtils.getUserInfoResult().getData().getId(), LiveCommonData.getOwnerId(), audienceList);
        // Checked before the caller's own role, so an operator cannot mute another operator
        // either.
        if (info.getType() == UserRole.OPERATER.getValue()) {
            return false;
        }
        if (privType == UserRole.OPERATER) {
            return true;
        }
        if (info.getId() == LiveCommonData.getOwnerId()) {
            return false;
        }
        if (guardStar == 4 && info.getLevel() >= 23 && info.getLevel() >= userLevel) {
            return false;
        }
        if (userLevel >= 26 && info.getLevel() >= userLevel) {
            return false;
        }
        return userLevel >= 24 || UserUtils.isGuardStarActive(LiveCommonData.getStarId()) || guardStar == 2
                || guardStar == 4 || UserUtils.getVipType2() != VipType.NONE;
    }
}
