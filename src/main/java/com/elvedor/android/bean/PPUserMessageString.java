/*
 * Turns a received chat message into the ten-slot SpannableStringBuilder array used for one chat
 * line. Both constructors pass the view to the superclass and run processUserMessage, and the
 * shorter one supplies no click listener. When a sender exists and the message level is not
 * negative, the sender's fields go into a ProcessUserInfo that shares the array and
 * processUserType is called. A named recipient fills slot 4 with the @ marker, slot 5 with an
 * optional star icon and slot 6 with the name. Slot 8 then gets the body with emoticons, a click
 * span and the sender's name colour. A null message or missing sender yields ten nulls.
 */
package com.elvedor.android.bean;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.MobileChatView;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

/**
 * 用户消息类型
 */
public class PPUserMessageString extends PPMobileChatString{

    public PPUserMessageString(Message.ReceiveModel message, View view) {
        super(view);
        mBuilderArray = processUserMessage(message, view, null);
    }

    public PPUserMessageString(Message.ReceiveModel message, View view, final MobileChatView.ChatViewCallListener listener) {
        super(view);
        mBuilderArray = processUserMessage(message, view, listener);
    }


    /**
     * 获得出现过*数量的*字符串
     * @param num  数字
     * @return
     */
    private static String getCountedAsterisks(int num){
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<num;i++){
            sb.append("*");
        }
        return sb.toString();
    }

    /**
     * 普通消息处理
     * @param message
     * @param view
     * @param listener
     * @return
     */
    private SpannableStringBuilder[] processUserMessage(Message.ReceiveModel message, View view, final MobileChatView.ChatViewCallListener listener) {
        // A null message gets a fresh empty array without touching mBuilderArray.
        if(message==null){
            return new SpannableStringBuilder[10];
        }
        mBuilderArray = new SpannableStringBuilder[10];
        if (message.getFrom()!=null) {
            From from = message.getFrom();//个人信息
            ProcessUserInfo fromUser = new ProcessUserInfo();
            // Sender fields are filled and processUserType runs only for a level of zero or more.
            // For a negative level, the recipient and body slots are still built.
            if(message.getLevel() >= 0) {
                if(from!=null) {
                    fromUser.isFromUserFlag = true;
                    fromUser.id = from.getId();
                    fromUser.userPic = from.getPic();
                    fromUser.vipType = from.getVipType();
                    fromUser.mMVip = from.getMVip();
                    fromUser.isShowStarLevel = true;
                    fromUser.type = from.getType();
                    fromUser.isGuard = from.isGuard()||AudienceUtils.isGuard(from.getId(), LiveCommonData.getGuardList());
                    //用户昵称
                    fromUser.nickName = fromUser.isVipHiding ? mContext.getString(
                            R.string.mysterious_person) : from.getNickName();
                    // In a private message sent by the current user, the sender's displayed name
                    // becomes "您" and isPrivateSelfAtOther is set. Every other case clears that
                    // flag.
                    if(message.getTo() != null && message.getTo().getPrivate() && from.getId() == UserUtils.getUserId()){
                        fromUser.nickName = "您";
                        fromUser.isPrivateSelfAtOther = true;
                    }else{
                        fromUser.isPrivateSelfAtOther = false;
                    }
                    fromUser.level = LevelUtils.getLevelInfo(message.getFrom().getSpendCoin()).getLevel();
                    fromUser.digitalLevel = LevelUtils.getLevelInfo(message.getFrom().getSpendCoin()).getLevel();
                    // The group level is the sender's love level toward the current star, looked
                    // up with the id narrowed to int.
                    fromUser.groupLevel = LiveCommonData.getAnchorLoveLevel(LiveCommonData.getStarId(), (int) from.getId());
                    // When the sender is the room owner, the star level is also attached for
                    // display.
                    if(fromUser.id==LiveCommonData.getOwnerId()){
                        fromUser.starLevel = LiveCommonData.getStarLevel();
                        fromUser.isShowStarLevel = true;
                    }
                    fromUser.cuteNum = from.getCuteNum();
                    fromUser.badgeArray = from.getMedalList();
                    fromUser.is48NewUser = from.isIs48NewUser();
                    fromUser.is24NewUser = from.isIs24NewUser();
                    fromUser.family = from.getFamily();
                    // Guild privilege and broker grade each prefer their nested object and fall
                    // back to the flat field on the sender when that object is null.
                    if(from.getGuild() != null){
                        fromUser.guild_priv = from.getGuild().getGuild_priv();
                    }
                    else{
                        fromUser.guild_priv = from.getGuild_priv();
                    }
                    if(from.getBroker() != null){
                        fromUser.broker_grade = from.getBroker().getGrade();
                    }
                    else{
                        fromUser.broker_grade = from.getBroker_grade();
                    }

                    if(from.getGuildInfo() != null){
                        fromUser.guild_name = from.getGuildInfo().getGuild_name();
                        fromUser.guild_identity = from.getGuildInfo().getGuild_identity();
                    }
                    else{
                        fromUser.guild_name = from.getGuild_name();
                        fromUser.guild_identity = from.getGuild_identity();
                    }

                }
                fromUser.builders = mBuilderArray;
                processUserType(fromUser);
            }
            if (message.getTo() != null && !TextUtils.isEmpty(message.getTo().getNickName())) {
                To to = message.getTo();
                //陪陪>@<后面对象信息
                fromUser.isGuard = to.isGuard()||AudienceUtils.isGuard(to.getId(), LiveCommonData.getGuardList());
                fromUser.groupLevel = LiveCommonData.getAnchorLoveLevel(LiveCommonData.getStarId(), (int) to.getId());
                fromUser.vipType = to.getVipType();

                String toNickname;
                // When the recipient is the current user, only the displayed name becomes "我".
                // toUser still holds the real nickname.
                if(to.getId() == UserUtils.getUserId()){
                    //陪陪>@<设置自己的呢称
                    toNickname = "我";
                }else{
                    toNickname = to.getNickName();
                }
                ChatUserInfo toUser = new ChatUserInfo(to.getId(), to.getCuteNum(), to.getNickName(), to.getPic(), to.getVipType(),
                        to.getType(), to.getLevel(), false, to.getFamily());

                //陪陪>@<
                String at = mContext.getString(R.string.at);
                // Private from self gives "悄悄 " plus at, private from others gives " 悄悄" plus at,
                // and public gives at padded with a space on each side.
                String strAt = (to.getPrivate() ? (message.getFrom() != null && message
                        .getFrom().getId() == UserUtils.getUserId() ? "悄悄 " + at
                        : " 悄悄" + at) : " " + at + " ");
                mBuilderArray[4] = new SpannableStringBuilder(strAt);

                // 设置AT主播的图标
                long ownerId = LiveCommonData.getOwnerId();
                // A star icon is shown only for a recipient with the star role who is not the
                // current user. The room owner gets one drawable and other stars another, scaled
                // to the user-level height.
                if(to.getId() !=
                        UserUtils.getUserId() && to.getType() == UserRole.STAR.getValue()) {
                    int starLevelHeight = DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height);
                    int icon_id = to.getId() == ownerId ? R.drawable.icon_mobile_star : R.drawable.icon_mobile_star_other;
                    Bitmap starBitmap = BitmapUtils.decodeScaledBitmap(mContext.getResources(), icon_id, 0, starLevelHeight);
                    mBuilderArray[5] = new SpannableStringBuilder("starIcon");
                    // The range 0–8 covers exactly the eight characters of "starIcon", so the
                    // image replaces the whole placeholder.
                    mBuilderArray[5].setSpan(new CenterVerticalImageSpan(mContext, starBitmap), 0, 8,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //设置陪陪>@<成员字符串内容、颜色
                int nameColor;
                if(to.getId() == UserUtils.getUserId()){
                    //自己使用默认文字颜色
                    nameColor = mMobileTextColor;
                }else {
                    // Other recipients take the colour getNameColor assigns to their id.
                    nameColor = getNameColor(to.getId());
                }
                ClickMobileSpan span = new ClickMobileSpan(nameColor,toUser,false);
                // The span still carries the recipient's colour and data, but is disabled so
                // tapping the @ name does nothing.
                span.setEnabled(false);//艾特用户名不能被点击
                mBuilderArray[6] = new SpannableStringBuilder(toNickname);
                mBuilderArray[6].setSpan(span, 0, toNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            SpannableStringBuilder chatMsg;
            //升级消息
            if (message.isLevelUp()){
                mBuilderArray[0] = new SpannableStringBuilder("恭喜 ");
                chatMsg = new SpannableStringBuilder(
                        mSpace +"在" + LiveCommonData.getStarNickName() + "直播间成功升级 ");
            }else {
                chatMsg = new SpannableStringBuilder(mSpace + message.getContent() + " ");
            }
            // Emoticon codes are replaced across the whole body, from 0 to its length, using the
            // expression_codes array.
            EmoticonUtils.loadEmoticon(mContext, view, chatMsg, 0, chatMsg.length(),
                    mMobileTextColor, com.zallevan.android.R.array.expression_codes, false);

            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(chatMsg);

            //消息点击事件处理
            if (StringUtils.isEmpty(message.getRedirectUrl())) {//无跳转地址
                mBuilderArray[8].setSpan(new ClickMobileSpan(mMobileTextColor,chatMsg,listener), 0, chatMsg.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {// 有跳转地址
                mBuilderArray[8].setSpan(new ClickMobileSpan(mMobileTextColor,message.getRedirectUrl(),listener), 0,
                        chatMsg.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This colour span is added after the click span over the same range, giving the body
            // the same colour as the sender's name.
            mBuilderArray[8].setSpan(new ForegroundColorSpan(getNameColor(from.getId())), 0, chatMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 文本颜色跟名字颜色一致
        }
        return mBuilderArray;
    }
}
