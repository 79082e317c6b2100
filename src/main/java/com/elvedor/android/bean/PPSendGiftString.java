/*
 * Builds the styled pieces of one chat line for a gift-related message. The constructor picks the
 * privileged-recommendation path when the action is "room_recommend.notify" and the gift path
 * otherwise, then stores the result in mBuilderArray. Each path allocates a fresh ten-slot
 * SpannableStringBuilder array. The recommendation path and the award-gift path copy the sender's
 * fields into a ProcessUserInfo that points at that same array and pass it to processUserType. The
 * winnings path writes only its own text. Slot 8 carries the main message text whenever anything
 * is built.
 */
package com.elvedor.android.bean;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

/**
 * 赠送礼物类型
 */
public class PPSendGiftString extends PPMobileChatString{

    public PPSendGiftString(Message.SendGiftModel message){
        // The message and its action must be non-null here, because equals is called on the
        // received action before either path runs.
        if (message.getAction().equals("room_recommend.notify")) {
            //特权推荐消息
            mBuilderArray = processRecommend(message);
        } else {
            //普通赠送礼物消息
            mBuilderArray = processSendGift(message);
        }
    }

    /**
     * 推荐消息处理
     * @param message
     * @return
     */
    private SpannableStringBuilder[] processRecommend(Message.SendGiftModel message){
        // The same array object is filled through ProcessUserInfo.builders and also returned, so
        // the constructor's assignment keeps the identical reference.
        mBuilderArray = new SpannableStringBuilder[10];
        ProcessUserInfo processUserInfo = new ProcessUserInfo();
        String text="";
        if(message!=null) {
            processUserInfo.id = message.getData().getFrom().getId();
            processUserInfo.mMVip = message.getData().getFrom().getMVip();
            processUserInfo.type = message.getData().getFrom().getType();
            processUserInfo.vipType = message.getData().getFrom().getVipType();
            // The sender counts as hidden if either the sender record or the message data is
            // flagged hidden, and this flag swaps the nickname for the localized mysterious-person
            // string.
            processUserInfo.isVipHiding = message.getData().getFrom().isHidden()
                    || message.getData().isHidden();
            processUserInfo.nickName = processUserInfo.isVipHiding ? mContext
                    .getString(R.string.mysterious_person) : message.getData().getFrom().getNickName();
            // Both level and digitalLevel come from the same total coin spend through LevelUtils,
            // so they always match here.
            processUserInfo.level = LevelUtils.getLevelInfo(message.getData().getFrom().getFinance().getCoinSpendTotal())
                    .getLevel();
            processUserInfo.digitalLevel = LevelUtils.getLevelInfo(message.getData().getFrom().getFinance().getCoinSpendTotal()).getLevel();
            processUserInfo.cuteNum = message.getData().getFrom().getCuteNum();
            // The sender is treated as a guard if the record says so or if their id appears in the
            // room's current guard list.
            processUserInfo.isGuard = message.getData().getFrom().isGuard()||AudienceUtils.isGuard(message.getData().getFrom().getId(), LiveCommonData.getGuardList());
            processUserInfo.family = message.getData().getFrom().getFamily();
            processUserInfo.broker_grade = message.getData().getFrom().getBroker_grade();
            processUserInfo.guild_priv = message.getData().getFrom().getGuild_priv();

            // When message is null, text stays empty and slot 8 ends up holding only the leading
            // space.
            text = "对" + message.getData().getTo().getNickName() + "进行了特权推荐";
        }
        processUserInfo.builders = mBuilderArray;
        // processUserType sees the array only through builders, so builders must be assigned
        // before this call.
        processUserType(processUserInfo);
        CharSequence name = BaseChatString.mSpace + text;
        // The whole line, including the leading space, gets the system colour.
        mBuilderArray[8] = new SpannableStringBuilder(name);
        mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, mBuilderArray[8].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 首屏文案颜色跟随类型颜色
        return mBuilderArray;
    }

    /**
     * 赠送礼物消息
     */
    private SpannableStringBuilder[] processSendGift(Message.SendGiftModel message) {
        mBuilderArray = new SpannableStringBuilder[10];
        From from = message.getData().getFrom();
        String giftName = message.getData().getGift().getName();
        String winStr;
        // A non-empty winCoin array selects the winnings line, and only its first element is
        // formatted, through the mXTime pattern.
        if(message.getData().getWinCoin() != null && message.getData().getWinCoin().length > 0){//有盈利
            winStr = String.format(BaseChatString.mXTime,message.getData().getWinCoin()[0]);
            String grand = "恭喜"+mSpace;
            String nickName = from.getNickName();
            String end = mSpace+"赠送"+giftName+"获得"+winStr+mGrandPrice;
            StringBuilder sb = new StringBuilder();
            sb.append(grand)
                    .append(nickName)
                    .append(end);
            CharSequence name = sb.toString();
            mBuilderArray[8] = new SpannableStringBuilder(name);
            // Three spans split the line. For example, if grand is 3 characters and nickName is
            // "Ann", then 0–3 takes the system colour, 3–6 the text colour and 6 to the end the
            // system colour again.
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, grand.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 首屏文案颜色跟随类型颜色
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileTextColor),grand.length(),(grand+nickName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 用户名颜色
            mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor),(grand+nickName).length(),name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 首屏文案颜色跟随类型颜色
        }else{//没有盈利
            // Without winnings, text is built only when at least one award gift exists. Otherwise
            // all ten slots stay null and that empty array is returned.
            if(message.getData().getAwardGift() != null && message.getData().getAwardGift().size()>0){
                To to = message.getData().getTo();
                long toId = to.getId();
                String toNickname = to.getNickName();
                ProcessUserInfo fromUser = new ProcessUserInfo();
                fromUser.id = from.getId();
                fromUser.cuteNum = from.getCuteNum();
                fromUser.nickName = from.getNickName();
                fromUser.userPic = from.getPic();
                fromUser.vipType = from.getVipType();
                fromUser.mMVip = from.getMVip();
                fromUser.type = from.getType();
                // Here the level comes from the finance object as a whole, and level and
                // digitalLevel again receive the same value.
                fromUser.level = LevelUtils.getLevelInfo(from.getFinance()).getLevel();
                fromUser.digitalLevel = LevelUtils.getLevelInfo(from.getFinance()).getLevel();
                fromUser.isGuard = from.isGuard();
                fromUser.family = from.getFamily();
                fromUser.badgeArray = from.getMedalList();
                fromUser.builders = mBuilderArray;
                fromUser.broker_grade = from.getBroker_grade();
                fromUser.is24NewUser = from.isIs24NewUser();
                fromUser.guild_priv = from.getGuild_priv();
                // Guild name and identity come from the nested guild info when present, and fall
                // back to the flat fields on the sender otherwise.
                if(from.getGuildInfo() != null){
                    fromUser.guild_name = from.getGuildInfo().getGuild_name();
                    fromUser.guild_identity = from.getGuildInfo().getGuild_identity();
                }
                else{
                    fromUser.guild_name = from.getGuild_name();
                    fromUser.guild_identity = from.getGuild_identity();
                }
                processUserType(fromUser);
                // The recipient's data is packed into a ChatUserInfo that the click span on slot 6
                // carries.
                ChatUserInfo toUser = new ChatUserInfo(toId,to.getCuteNum(),toNickname,to.getPic(),to.getVipType(),to.getMVip(),to.getType(),
                        LevelUtils.getLevelInfo(to.getFinance()).getLevel(),false,to.getFamily());
                String present = mPresent;
                // For a gift to the room owner, slot 6 stays null, so no name or click target
                // appears, and the verb becomes "送出" instead of mPresent.
                if(LiveCommonData.getOwnerId()!=toId) { //赠送给主播时不显示主播名字，也不添加点击事件
                    mBuilderArray[6] = new SpannableStringBuilder(toNickname);
                    mBuilderArray[6].setSpan(new ClickMobileSpan(mMobileTextColor,toUser,false), 0, mBuilderArray[6].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    present = "送出";
                }
                //赠送文字赋值
                mBuilderArray[4] = new SpannableStringBuilder(mSpace + present+mSpace);
                mBuilderArray[4].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, mBuilderArray[4].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色跟随类型颜色
                //数量赋值
                String countStr = Long.toString(message.getData().getGift().getCount());
                // For example, a count of 3 gives "3" followed by mUnit and the gift name, all in
                // the system colour.
                mBuilderArray[8] = new SpannableStringBuilder(mSpace + countStr+mUnit+ giftName);
                mBuilderArray[8].setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, mBuilderArray[8].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 数量颜色跟随类型颜色

                long giftId = message.getData().getGift().getId();
                // The gift image is added only for a positive id. A single space character carries
                // the 14dp image span over the range 0–1.
                if (giftId > 0) {
                    String url = GiftUtils.getGiftBaseInfo(giftId).getPicUrl3();
                    CenterVerticalImageSpan imageSpan = MessageUtils.createImageSpan(mContext, null, url, 0, DisplayUtils.dpToPx(14));
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
                    spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mBuilderArray[8].append(spannableStringBuilder);
                }

                // The award-gift text, built with the application context, is appended last, after
                // the count, name and optional image.
                SpannableStringBuilder spannableStringBuilder = GiftUtils.buildAwardGiftText(BaseApplication.getAppContext(), message.getData().getAwardGift());
                mBuilderArray[8].append(spannableStringBuilder);
            }
        }
        return mBuilderArray;
    }

}
