/*
 * Builds the segmented chat line for a gift event. The constructor sends room-recommendation
 * notices to processRecommend and all other actions to processSendGift. Each method fills a fresh
 * ten-slot SpannableStringBuilder array that is also stored in mBuilderArray. Sender details go
 * into a ProcessUserInfo whose spans field points at that same array, so applyUserSpans writes the
 * sender segments straight into it before the method fills its own slots. Slot 4 holds the action
 * verb, slot 6 a clickable receiver name and slot 8 the message body, and slots no step fills stay
 * null.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

public class SendGiftString extends MobileChatString {
    public SendGiftString(Message.SendGiftModel sendGiftModel){

        // The action must be non-null, since equals is called on it, and the match is exact, so
        // any other spelling or casing takes the gift path.
        if (sendGiftModel.getAction().equals("room_recommend.notify")){
            mBuilderArray = processRecommend(sendGiftModel);
        }else{
            mBuilderArray = processSendGift(sendGiftModel);
        }
    }

    /**
     * Fills the sender segments plus one system-coloured sentence in slot 8; the receiver's name
     * appears only as plain text inside that sentence and is not clickable.
     */
    private SpannableStringBuilder[] processRecommend(Message.SendGiftModel sendGiftModel){
        // Also stored in the field; fromInfo.spans shares this same array, so
        // applyUserSpans writes into it.
        mBuilderArray = new SpannableStringBuilder[10];

        ProcessUserInfo fromInfo = new ProcessUserInfo();

        // If the model is null, no sender fields are set and slot 8 ends up holding only the
        // leading space.
        String infoString = "";

        if (sendGiftModel != null){
            //标准的对象信息
            fromInfo.userId = sendGiftModel.getData().getFrom().getId();
            fromInfo.rank = sendGiftModel.getData().getFrom().getMVip();
            fromInfo.userRole = sendGiftModel.getData().getFrom().getType();
            fromInfo.vipType = sendGiftModel.getData().getFrom().getVipType();
            // The sender counts as hidden if either the sender or the event itself is flagged
            // hidden, and the displayed nickname is then replaced by the mysterious_person string.
            fromInfo.highlighted = sendGiftModel.getData().getFrom().isHidden() || sendGiftModel.getData().isHidden();

            fromInfo.nickname = fromInfo.highlighted ? mContext.getString(R.string.mysterious_person) : sendGiftModel.getData().getFrom().getNickName();
            // Level and tier both come from one LevelInfo built from the sender's total coin
            // spend, unlike the gift path, which passes the whole finance object.
            LevelUtils.LevelInfo levelInfo =  LevelUtils.getLevelInfo(sendGiftModel.getData().getFrom().getFinance().getCoinSpendTotal());
            fromInfo.richLevel = levelInfo.getLevel();
            fromInfo.richTier = levelInfo.getTier();
            fromInfo.cuteNum = sendGiftModel.getData().getFrom().getCuteNum();
            // Set to a fixed 0 rather than read from the sender's group info as the gift path
            // does.
            fromInfo.specialLevel = 0;
            fromInfo.family = sendGiftModel.getData().getFrom().getFamily();
            fromInfo.guildFlag = sendGiftModel.getData().getFrom().getBroker_grade();
            fromInfo.proxyFlag = sendGiftModel.getData().getFrom().getGuild_priv();

            infoString = "对" + sendGiftModel.getData().getTo().getNickName() + "进行了特权推荐";
        }


        // Must be assigned before applyUserSpans so that the sender segments land in the array
        // this method returns.
        fromInfo.spans = mBuilderArray;
        applyUserSpans(fromInfo);

        //消息内容
        mBuilderArray[8] = new SpannableStringBuilder(BaseChatString.mSpace + infoString);
        // The whole of slot 8, leading space included, takes the system colour.
        mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, mBuilderArray[8].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mBuilderArray;
    }

    /**
     * A win-coin result takes priority over award gifts; if the model has neither, the returned
     * array is all null.
     */
    private SpannableStringBuilder[] processSendGift(Message.SendGiftModel sendGiftModel){
        mBuilderArray = new SpannableStringBuilder[10];

        From from = sendGiftModel.getData().getFrom();
        To to;
        String giftName = sendGiftModel.getData().getGift().getName();
        // Only the first win-coin entry is shown. For example, winCoin [50] is passed into the
        // mXTime format.
        if (sendGiftModel.getData().getWinCoin() != null && sendGiftModel.getData().getWinCoin().length > 0){
            String coin = String.format(BaseChatString.mXTime, sendGiftModel.getData().getWinCoin()[0]);
            String prefix = "恭喜" + BaseChatString.mSpace;
            String fromNickName = from.getNickName();
            String giftWinText = BaseChatString.mSpace + "赠送" + giftName + "获得" + coin + BaseChatString.mGrandPrice;
            // Three colour ranges split fullText: the prefix in the system colour, the nickname in
            // the text colour, and the rest in the system colour again. Ranges are measured by
            // string length, so changing any part keeps the ranges aligned. In this branch
            // applyUserSpans is not called, so slot 8 is the only filled slot.
            String fullText = prefix + fromNickName + giftWinText;
            mBuilderArray[8] = new SpannableStringBuilder(fullText);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileTextColor), prefix.length(), (prefix + fromNickName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), (prefix + fromNickName).length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (sendGiftModel.getData().getAwardGift() != null && sendGiftModel.getData().getAwardGift().size() > 0){
            to = sendGiftModel.getData().getTo();
            long toId = to.getId();
            String toNickName = to.getNickName();

            ProcessUserInfo fromInfo = new ProcessUserInfo();
            //标准的对象信息
            fromInfo.userId = from.getId();
            fromInfo.cuteNum = from.getCuteNum();
            fromInfo.nickname = from.getNickName();
            fromInfo.avatar = from.getPic();
            fromInfo.vipType = from.getVipType();
            fromInfo.rank = from.getMVip();
            fromInfo.userRole = from.getType();
            // Level and tier share one LevelInfo built from the sender's finance object.
            LevelUtils.LevelInfo levelInfo =  LevelUtils.getLevelInfo(from.getFinance());
            fromInfo.richLevel = levelInfo.getLevel();
            fromInfo.richTier = levelInfo.getTier();
            fromInfo.specialLevel = from.getGroupInfo().getGuardType();
            fromInfo.family = from.getFamily();
            fromInfo.medalIds = from.getMedalList();
            fromInfo.spans = mBuilderArray;
            fromInfo.guildFlag = from.getBroker_grade();
            fromInfo.showNewTag = from.isIs24NewUser();
            fromInfo.proxyFlag = from.getGuild_priv();
            // The nested guild info, when present, takes precedence over the flat guild fields on
            // the sender.
            if (from.getGuildInfo() != null) {
                fromInfo.remark = from.getGuildInfo().getGuild_name();
                fromInfo.sortOrder = from.getGuildInfo().getGuild_identity();
            }else{
                fromInfo.remark = from.getGuild_name();
                fromInfo.sortOrder = from.getGuild_identity();
            }
            // Runs only after every sender field, including spans from the line above, has been
            // set.
            applyUserSpans(fromInfo);

            //接收方的对象信息
            ChatUserInfo toUserInfo = new ChatUserInfo(toId, to.getCuteNum(), toNickName, to.getPic(), to.getVipType(),to.getMVip(),
                    to.getType(), LevelUtils.getLevelInfo(to.getFinance()).getLevel(), false, to.getFamily());

            //name part
            String giftDesc = BaseChatString.mPresent;
            // When the receiver is the room owner, slot 6 stays empty and the verb becomes 送出.
            // Otherwise the verb is mPresent and slot 6 holds the clickable receiver name.
            if (LiveCommonData.getOwnerId() != toId) {
                mBuilderArray[6] = new SpannableStringBuilder(toNickName);
                mBuilderArray[6].setSpan(new ClickMobileSpan(BaseChatString.mMobileTextColor, toUserInfo, false), 0, mBuilderArray[6].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                giftDesc = "送出";
            }

            //动作
            mBuilderArray[4] = new SpannableStringBuilder(BaseChatString.mSpace + giftDesc + BaseChatString.mSpace);
            mBuilderArray[4].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, mBuilderArray[4].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // For example, a count of 3 gives the space, then 3, then mUnit, then the gift name.
            String giftNumber = Long.toString(sendGiftModel.getData().getGift().getCount());
            mBuilderArray[8] = new SpannableStringBuilder(BaseChatString.mSpace + giftNumber + BaseChatString.mUnit + giftName);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, mBuilderArray[8].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            long giftId = sendGiftModel.getData().getGift().getId();
            // A positive gift id adds the gift picture, 14 dp high, as an image span over a single
            // placeholder space appended to slot 8.
            if (giftId > 0){
                String giftUrl = GiftUtils.findGiftById(giftId).getPicUrl();
                CenterVerticalImageSpan span = MessageUtils.createImageSpan(mContext, null, giftUrl, 0, DisplayUtils.dpToPx(14));
                SpannableStringBuilder giftImageString = new SpannableStringBuilder(" ");
                giftImageString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilderArray[8].append(giftImageString);
            }

            // The award-gift icons, built with the application context, are appended after the
            // main gift icon.
            SpannableStringBuilder awardGiftsIconString = GiftUtils.buildAwardGiftText(BaseApplication.getApplication(), sendGiftModel.getData().getAwardGift());
            mBuilderArray[8].append(awardGiftsIconString);
        }

        return mBuilderArray;
    }
}
