/*
 * Builds the chat pieces for a guard-purchase notice: when the message has a sender, their profile
 * fields go through applyUserSpans into a shared ten-slot array, and slot 9 gets the fixed success
 * text; without a sender all slots stay null.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.SpannableStringBuilder;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.LevelUtils;

public class GuardBuyString extends MobileChatString {

    public GuardBuyString(Message.GuardBuyModel mGuardBuyModel) {
        mBuilderArray = buildBuilderArray(mGuardBuyModel);
    }

    private SpannableStringBuilder[] buildBuilderArray(Message.GuardBuyModel mGuardBuyModel) {
        mBuilderArray = new SpannableStringBuilder[10];
        From fromUser = mGuardBuyModel.getData().getFrom();

        if (fromUser != null) {
            ProcessUserInfo info = new ProcessUserInfo();

            info.userId = fromUser.getId();
            info.cuteNum = fromUser.getCuteNum();
            info.nickname = fromUser.getNickName();
            info.vipType = fromUser.getVipType();
            info.userRole = fromUser.getType();
            // The rich level and tier come from the sender's total coin spend, cast down to int.
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(fromUser.getFinance().getCoinSpendTotal());
            info.richLevel = (int) levelInfo.getLevel();
            info.richTier = (int) levelInfo.getTier();
            info.rank = fromUser.getMVip();
            info.specialLevel = fromUser.getGroupInfo().getGuardType();
            info.medalIds = fromUser.getMedalList();
            info.spans = mBuilderArray;
            applyUserSpans(info);

            // The leading space separates the success text from the user pieces placed before it.
            mBuilderArray[9] = new SpannableStringBuilder(" 成功开通直播间锦衣卫守护");
        }

        return mBuilderArray;
    }

}
