/*
 * Turns many kinds of live-room messages and plain strings into coloured, clickable Android
 * spannable text for the chat list. Each constructor hands its argument to one process method,
 * which usually allocates a fresh ten-slot SpannableStringBuilder array, stores it in the
 * inherited mBuilderArray and puts the message body in slot 8; the broadcast path also fills slot
 * 0 and the red-packet grab path fills slot 2. Methods that show a sender fill a ProcessUserInfo,
 * point its builders field at that same array and call the inherited processUserType, so whatever
 * it writes lands in the same array as the body. Colours, spacing and the Context come from
 * inherited fields such as mMobileSystemColor, mSpace and mContext. Room-wide facts such as the
 * owner id, guard list and love-group info are read from LiveCommonData, so the output depends on
 * their state at construction time.
 */
package com.elvedor.android.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.CollectMultiRoom;
import com.welnotix.android.cloudapi.data.FollowStarMessage;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.NoticeRecomm;
import com.welnotix.android.cloudapi.data.ShenHaoCongfig;
import com.welnotix.android.cloudapi.data.StarLiveOnTips;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.GodOfWealth;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RoomAnnouncementResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.DinProTextView;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_event.JoinGroupClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;
import com.welnotix.android.widget.live.chat.spannable_event.PublicityInfoClickSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Every constructor below assigns mBuilderArray from exactly one process method; the class
 * declares no fields of its own, so all state lives in the inherited builder array, colour fields,
 * spacing string and Context.
 */
public class PPInfoString extends PPMobileChatString {

    /**
     * Plain text rendered entirely in the inherited system colour; see processString for the
     * empty-text case.
     */
    public PPInfoString(String text) {
        mBuilderArray = processString( text, mMobileSystemColor);
    }

    /**
     * Same as the single-argument form, but the caller-chosen colour int is applied to the whole
     * text.
     */
    public PPInfoString(String text, int color) {
        mBuilderArray = processString( text, color);
    }

    /**
     * The stage-room and ordinary follow branches are chosen inside processFollowMessageString,
     * not here.
     */
    public PPInfoString(Message.FollowMessageModel followMessageModel) {
        mBuilderArray = processFollowMessageString(followMessageModel);
    }

    public PPInfoString(StarLiveOnTips starLiveOnTips) {
        mBuilderArray =processStarLiveOnTipsString(starLiveOnTips);
    }

    public PPInfoString(Message.ShutUpModel shutUpModel){
        mBuilderArray = processShutUp(shutUpModel);
    }

    public PPInfoString(Message.KickModel kickModel){
        mBuilderArray = processKick(kickModel);
    }

    public PPInfoString(Message.DrawRedPacketSuccessMessage message) {
        mBuilderArray = processRedPacketString(message);
    }

    public PPInfoString(Message.SendRedPacketFromSomeoneMessage message) {
        mBuilderArray = processRedPacketString(message);
    }

    /**
     * The only constructor that forwards a View to the superclass; the same view also reaches
     * EmoticonUtils.loadEmoticon in processBroadCastString.
     */
    public PPInfoString(Message.BroadCastModel broadCastMessage, View view) {
        super(view);
        mBuilderArray = processBroadCastString(broadCastMessage, view);
    }

    public PPInfoString(Message.JoinGroupTipString joinGroupTipString) {
        mBuilderArray = processJoinGroupString(joinGroupTipString);
    }

    public PPInfoString(Message.GiftTipString giftTipString) {
        mBuilderArray = processGiftTipString(giftTipString);
    }

    public PPInfoString(Message.GameTipString gameTipString) {
        mBuilderArray = processGameTipString(gameTipString);
    }

    public PPInfoString(Message.LoveGroupTaskMessage loveGroupTaskMessage) {
        mBuilderArray = processLoveGroupTaskString(loveGroupTaskMessage);
    }

    public PPInfoString(Message.SendGiftForPKMessage sendGiftForPKMessage) {
        mBuilderArray = processPkString(sendGiftForPKMessage);
    }

    public PPInfoString(FollowStarMessage followStarMessage) {
        mBuilderArray = processFollowStar(followStarMessage);
    }


    public PPInfoString(Message.ShareMessageModel shareMessage) {
        mBuilderArray = procesShareStar(shareMessage);
    }

    public PPInfoString(GodOfWealth.AwardUser awardUser) {
        mBuilderArray = processAwardUserInfo(awardUser);
    }

    public PPInfoString(NoticeRecomm recomm) {
        mBuilderArray = processNoticeRecomm(recomm);
    }

    /**
     * Java overload resolution sends here any argument that has no more specific constructor.
     * processShutupRoom recognises two mute types with instanceof; for any other object it still
     * builds a line from a zero id, an empty nickname and its default tip text.
     */
    public PPInfoString(Object o) {
        mBuilderArray = processShutupRoom(o);
    }

    /**
     * The first string is shown first and the second follows directly with no separator between
     * them.
     */
    public PPInfoString(String from, String message) {
        mBuilderArray = processUserAction(from, message);
    }

    public PPInfoString(PublicInformResult.Data data) {
        mBuilderArray = processAnnouncementString(data);
    }

    public PPInfoString(RoomAnnouncementResult.AnnouncementContent data) {
        mBuilderArray = processRoomAnnouncementString(data);
    }

    public PPInfoString(Message.PrivateMessageFromStarToUser message) {
        mBuilderArray = processStarToUserString(message);
    }

    public PPInfoString(Message.ShenhaoRefreshData shenhaoRefreshData) {
        mBuilderArray = processShenhaoData(shenhaoRefreshData);
    }

    public PPInfoString(CollectMultiRoom collectMultiRoom){
        mBuilderArray = processCollectRoomMessageString(collectMultiRoom);
    }


    /**
     * Copies picture, id and nickname from the notify data and derives the flags: isShowVip is set
     * for any non-zero vip value, guard status comes from the room guard list, and group level
     * from the love-group info. The id is narrowed to int for the group lookup, which keeps only
     * its low 32 bits. Fields not touched here keep whatever a new ProcessUserInfo holds.
     */
    @NotNull
    private ProcessUserInfo getUserInfo(Message.FollowMessageModel.NotifyData data) {
        ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
        mProcessUserInfo.userPic = data.getPic();
        mProcessUserInfo.id = data.getId();
        mProcessUserInfo.nickName = data.getNickName();
        mProcessUserInfo.isGuard = AudienceUtils.isGuard(data.getId(), LiveCommonData.getGuardList());
        if(data.vip != 0){
            mProcessUserInfo.isShowVip = true;
        }
        mProcessUserInfo.groupLevel = LiveCommonData.getGroupLevel(LiveCommonData.getLoveGroupInfo(),(int) data.getId());
        return mProcessUserInfo;
    }

    /**
     * Builds a thank-you line for a share. Slot 8 is filled only when the model is non-null;
     * otherwise the returned array has all ten slots null.
     */
    private SpannableStringBuilder[] procesShareStar(Message.ShareMessageModel sharemessageModel) {
        mBuilderArray = new SpannableStringBuilder[10];

        if (sharemessageModel != null) {
            Message.FollowMessageModel.NotifyData mData = sharemessageModel.getData();
            getUserInfo(mData);
            // The nickname starts at offset 3 because the prefix "感谢 " is three characters, so a
            // nickname "Ann" is coloured over 3..6 by the name span set below.
            String followMessage = "感谢 "+mData.getNickName() +mSpace +"的分享";
            SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder(followMessage);
            // When the sharer is someone other than the signed-in user, a five-character tail (a
            // space plus four characters) is appended and its last four characters are drawn as
            // the share icon, scaled to 21 dp.
            if(mData.getId() != UserUtils.getUserId() ){
                followMessage = followMessage + " 我也分享";
                mSpanBuilder = new SpannableStringBuilder(followMessage);
                mSpanBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.icon_feed_share, DisplayUtils.dpToPx(21))),
                        followMessage.length() - 4, followMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Set on whichever builder the branch above left in place, so the name colour applies
            // in both cases; the colour is chosen per user id by getNameColor.
            mSpanBuilder.setSpan(new ForegroundColorSpan(getNameColor(mData.getId())), 3, 3 +  mData.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Covers the fourth-to-last up to the second-to-last character of the final text,
            // counted after any tail was appended.
            mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), followMessage.length() - 4, followMessage.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //用户昵称Builder最后处理
            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(mSpanBuilder);
        }
        return mBuilderArray;
    }

    /**
     * Slot 8 is set in every case, to an empty builder when data is null or its message is empty,
     * so callers get a non-null body from this path.
     */
    private SpannableStringBuilder[] processAnnouncementString(PublicInformResult.Data data){
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
        if(data != null && !StringUtils.isEmpty(data.getMsg())){
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(data.getMsg());
            mSpanBuilder = new SpannableStringBuilder(mStringBuilder);
            // The leading mTTShow.length() characters get the system colour; the message must be
            // at least that long or setSpan throws.
            mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0,
                    mTTShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!StringUtils.isEmpty(data.getUrl())) {
                // The link range starts one character past the mTTShow prefix and runs to the end
                // of the message; underline, the URL click handler and the colour share that exact
                // range, and they are added only when a URL is present.
                int start = mTTShow.length()+1;
                int end = mStringBuilder.length();
                mSpanBuilder.setSpan(new UnderlineSpan(),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpanBuilder.setSpan(new PublicityInfoClickSpan(data.getUrl()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mSpanBuilder);
        return mBuilderArray;
    }

    /**
     * Builds one sentence naming the awarded user, the current user and the coin amount formatted
     * into the second string resource. awardUser and its user must be non-null, as both are
     * dereferenced before any check.
     */
    private SpannableStringBuilder[] processAwardUserInfo(GodOfWealth.AwardUser awardUser){
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
        String nickName = awardUser.getUser().getNickName();
        String message = nickName +" 被 " + awardUser.getCurrentUser() + " " + mContext.getString(R.string.god_of_wealth1) + " " +
                mContext.getString(R.string.god_of_wealth2, awardUser.getObtainCoin());
        if(!StringUtils.isEmpty(message)){
            mSpanBuilder.append(message);
            // Both spans use the same system colour and meet at the end of the nickname, so the
            // sentence is one colour split into two ranges.
            mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, nickName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), nickName.length(), message.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mSpanBuilder);
        return mBuilderArray;
    }

    /**
     * Builds a two-part broadcast: a fixed label in slot 0 and the body in slot 8. With a null
     * model nothing is filled and all slots stay null.
     */
    private SpannableStringBuilder[] processBroadCastString(Message.BroadCastModel data, View view){
        mBuilderArray = new SpannableStringBuilder[10];

        if (data != null) {
            Message.BroadCastModel.Data mData = data.getData();
            String from_content = mData.getFrom().getNickName() + mSpace;

            // The cute number is shown only when it is positive and differs from the real id; for
            // id 1001 with cute number 888 the sender part gains "(ID:888)".
            boolean mIsShowCute = mData.getFrom().getCuteNum() > 0 && mData.getFrom().getCuteNum() != mData.getFrom().getId();
            if (mIsShowCute) {
                String cuteNum = "(ID:" + mData.getFrom().getCuteNum() + ")";
                from_content += cuteNum;
            }

            String from = " " + mContext.getString(R.string.from);
            // Rooms of type STAR or MOBILE are named after the star; any other room type uses the
            // room name.
            String roomName = mData.getRoomType() != RoomType.STAR && mData.getRoomType() != RoomType.MOBILE ? mData.getRoomName() : mData.getStarName();
            String tail = mContext.getString(R.string.live_broadcast_mobile_tail);

            String content = mData.getMessage();

            // The label "广播: " is exactly four characters, so the 0..4 span colours the whole
            // label in the marquee colour.
            mBuilderArray[0] = new SpannableStringBuilder("广播: ");
            mBuilderArray[0].setSpan(new ForegroundColorSpan(mMobileMarqueeColor), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Body order is the message, a dash separator, the sender with optional cute id, the
            // from text, the room name, then the tail resource.
            String text = content + "———" + from_content + from + roomName + tail;

            //用户昵称Builder最后处理
            mBuilderArray[8] = new SpannableStringBuilder();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The whole body is first coloured with the system colour, then EmoticonUtils scans
            // the same full range against the expression_codes array, with the marquee colour and
            // the view passed in by the constructor.
            builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            EmoticonUtils.loadEmoticon(mContext, view, builder, 0, builder.length(), mMobileMarqueeColor, com.zallevan.android.R.array.expression_codes, false);
            mBuilderArray[8].append(builder);
        }
        return mBuilderArray;
    }

    /**
     * Builds a thank-you line for collecting the room. collectMultiRoom, its data and its user
     * must be non-null, since toString and the nickname are read without checks.
     */
    private SpannableStringBuilder[] processCollectRoomMessageString(CollectMultiRoom collectMultiRoom){
        mBuilderArray = new SpannableStringBuilder[10];

        LogUtils.debug("processCollectRoomMessageString", collectMultiRoom.toString());

        // The bracketed room name is the current room's display name from LiveCommonData, not a
        // field of the message.
        String message = collectMultiRoom.getData().getUser().getNickName() + "收藏房间 [";
        message += LiveCommonData.getDisplayName() + "]";

        // The prefix is built as "感谢 level " and then cut back: "level " sits at index 3 and is
        // six characters long, so the replace below removes 3..9 and leaves "感谢 ". Math.max turns
        // a missing match (-1) into 0.
        String followMessage = "感谢 " + "level ";

        SpannableStringBuilder levelStringBuilder = new SpannableStringBuilder(followMessage);
        int upgradePos = Math.max(0, levelStringBuilder.toString().indexOf("level "));

        ProcessUserInfo info = getUserInfo(collectMultiRoom.getData().getUser());

        if((int) info.level == 0){
            collectMultiRoom.getData().getNewUser();
        }

        levelStringBuilder.replace(upgradePos, upgradePos+6, "");

        SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder(message);
        // When FollowedStarUtils reports no refresh needed, a five-character tail is appended and
        // its last four characters are drawn as the collect icon at 16 dp.
        if(!FollowedStarUtils.getNeedRefresh()){
            message = message + " 我也收藏";
            mSpanBuilder = new SpannableStringBuilder(message);
            mSpanBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.bg_icon_collect, DisplayUtils.dpToPx(16))),
                    message.length() - 4, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Colours and then makes clickable the nickname at the start of the message; both ranges
        // run from 0 to the nickname length.
        mSpanBuilder.setSpan(new ForegroundColorSpan(getNameColor(info.id)), 0 , collectMultiRoom.getData().getUser().getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The click span carries a ChatUserInfo built from the ProcessUserInfo; fields that
        // getUserInfo does not set are passed as whatever the new object held.
        ChatUserInfo mFrom = new ChatUserInfo(info.id, info.cuteNum, info.nickName, info.userPic, info.vipType, info.type, info.level, false,info.family);
        int color = getNameColor(info.id);
        ClickMobileSpan mClickSpan = new ClickMobileSpan(color, mFrom, false);
        mClickSpan.setEnabled(true);

        mSpanBuilder.setSpan(mClickSpan,0 , info.nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        // The trimmed prefix is appended before the message, so the final body is prefix,
        // nickname, then the collect text.
        mBuilderArray[8].append(levelStringBuilder);
        mBuilderArray[8].append(mSpanBuilder);
        return mBuilderArray;
    }

    /**
     * Builds a line attributed to the room's star, whose details come from LiveCommonData rather
     * than from the message, followed by the follow text in slot 8.
     */
    private SpannableStringBuilder[] processFollowStar(FollowStarMessage followStarMessage) {
        mBuilderArray = new SpannableStringBuilder[10];

        long id = LiveCommonData.getOwnerId();
        String nickName = LiveCommonData.getStarNickName();
        String userPic = LiveCommonData.getStarPicUrl();
        long level = LiveCommonData.getStarLevel();

        // Ends on the last VipType constant whose getValue() is 0, or stays NONE when no constant
        // matches.
        VipType vipType = VipType.NONE;
        for (VipType vip : VipType.values()) {
            if (vip.getValue() == 0) {
                vipType = vip;
            }
        }
        ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
        mProcessUserInfo.id = id;
        mProcessUserInfo.type = 0;
        mProcessUserInfo.userPic = userPic;
        mProcessUserInfo.vipType = vipType;
        mProcessUserInfo.nickName = nickName;
        // isShowStarLevel together with starLevel asks processUserType to show the star level;
        // builders points at this method's array so that output shares it with slot 8.
        mProcessUserInfo.isShowStarLevel = true;
        mProcessUserInfo.starLevel = level;
        mProcessUserInfo.family = null;
        mProcessUserInfo.isGuard = AudienceUtils.isGuard(id, LiveCommonData.getGuardList());
        mProcessUserInfo.builders = mBuilderArray;
        processUserType(mProcessUserInfo);

        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder();

        // The first three characters, "@我 ", get the system colour; the rest of the follow string
        // is left uncoloured here.
        String followMessage = "@我 " + followStarMessage.getFollowStr();
        if (!StringUtils.isEmpty(followMessage)) {
            mTipsBuilder.append(followMessage);
            mTipsBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }

    /**
     * Fills the sender's slots through processUserType only when the tip carries a sender; the tip
     * text in slot 8 is added either way.
     */
    private SpannableStringBuilder[] processGameTipString(Message.GameTipString gameTipString){
        mBuilderArray = new SpannableStringBuilder[10];

        From mFrom = gameTipString.getFrom();
        if (mFrom != null) {
            ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
            mProcessUserInfo.id = mFrom.getId();
            mProcessUserInfo.type = mFrom.getType();
            mProcessUserInfo.userPic = mFrom.getPic();
            mProcessUserInfo.vipType = mFrom.getVipType();
            mProcessUserInfo.mMVip = mFrom.getMVip();
            mProcessUserInfo.nickName = mProcessUserInfo.isVipHiding ? mContext.getString(R.string.mysterious_person) : mFrom.getNickName();
            // The user level is computed from the sender's finance through LevelUtils, not read
            // from the message.
            mProcessUserInfo.level = LevelUtils.getLevelInfo(mFrom.getFinance()).getLevel();
            mProcessUserInfo.cuteNum = mFrom.getCuteNum();
            mProcessUserInfo.family = mFrom.getFamily();
            // Guard status is true if the message itself says so or the id is in the room's
            // current guard list.
            mProcessUserInfo.isGuard = mFrom.isGuard() || AudienceUtils.isGuard(mFrom.getId(), LiveCommonData.getGuardList());

            mProcessUserInfo.badgeArray = mFrom.getMedalList();
            mProcessUserInfo.builders = mBuilderArray;

            mProcessUserInfo.broker_grade = mFrom.getBroker_grade();
            mProcessUserInfo.guild_priv = mFrom.getGuild_priv();
            processUserType(mProcessUserInfo);

        }
        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder();

        String gameTip = gameTipString.getGameTipString();
        // An empty tip leaves slot 8 as an empty builder; otherwise the whole tip is in the system
        // colour.
        if (!StringUtils.isEmpty(gameTip)) {
            mTipsBuilder.append(gameTip);
            mTipsBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, gameTip.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }

    /**
     * Follows the same shape as the game tip, with more sender detail and its own styling of the
     * gift text.
     */
    private SpannableStringBuilder[] processGiftTipString(Message.GiftTipString giftTipString){
        mBuilderArray = new SpannableStringBuilder[10];

        From mFrom = giftTipString.getFrom();
        if (mFrom != null) {
            ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
            mProcessUserInfo.id = mFrom.getId();
            mProcessUserInfo.type = mFrom.getType();
            mProcessUserInfo.userPic = mFrom.getPic();
            mProcessUserInfo.vipType = mFrom.getVipType();
            mProcessUserInfo.mMVip = mFrom.getMVip();
            mProcessUserInfo.nickName = mProcessUserInfo.isVipHiding ? mContext.getString(R.string.mysterious_person) : mFrom.getNickName();
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(mFrom.getFinance());
            mProcessUserInfo.level = levelInfo.getLevel();
            // level and digitalLevel both receive the same computed level.
            mProcessUserInfo.digitalLevel = levelInfo.getLevel();
            mProcessUserInfo.cuteNum = mFrom.getCuteNum();
            mProcessUserInfo.family = mFrom.getFamily();
            mProcessUserInfo.isGuard = mFrom.isGuard() || AudienceUtils.isGuard(mFrom.getId(), LiveCommonData.getGuardList());

            mProcessUserInfo.badgeArray = mFrom.getMedalList();
            mProcessUserInfo.builders = mBuilderArray;
            mProcessUserInfo.is48NewUser = mFrom.isIs48NewUser();
            mProcessUserInfo.is24NewUser = mFrom.isIs24NewUser();
            // The love-group level is looked up by the sender id narrowed to int.
            mProcessUserInfo.groupLevel = LiveCommonData.getGroupLevel(LiveCommonData.getLoveGroupInfo(),(int) mFrom.getId());
            mProcessUserInfo.isClick = false;
            // For guild privilege, broker grade and guild name and identity, a nested object on
            // the sender is preferred when present and the flat fields are used otherwise.
            if(mFrom.getGuild() != null){
                mProcessUserInfo.guild_priv = mFrom.getGuild().getGuild_priv();

            }else {
                mProcessUserInfo.guild_priv = mFrom.getGuild_priv();
            }

            if(mFrom.getBroker() != null){
                mProcessUserInfo.broker_grade = mFrom.getBroker().getGrade();

            }else {
                mProcessUserInfo.broker_grade = mFrom.getBroker_grade();
            }

            if(mFrom.getGuildInfo() != null){
                mProcessUserInfo.guild_name = mFrom.getGuildInfo().getGuild_name();
                mProcessUserInfo.guild_identity = mFrom.getGuildInfo().getGuild_identity();
            }else {
                mProcessUserInfo.guild_name = mFrom.getGuild_name();
                mProcessUserInfo.guild_identity = mFrom.getGuild_identity();
            }

            // nickNameType 1 and isClick false are settings read by processUserType, which every
            // sender path here shares.
            mProcessUserInfo.nickNameType = 1;
            processUserType(mProcessUserInfo);
        }
        String giftTip = giftTipString.getGiftTipString();
        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder();

        if (!StringUtils.isEmpty(giftTip)) {
            mTipsBuilder.append(giftTip);
            // The first four characters are white and the rest light yellow, so the tip needs at
            // least four characters or setSpan throws.
            mTipsBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTipsBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFAA1")), 4, giftTip.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The custom typeface starts at the character after the space of " x" and runs to the
            // end. For "abcd rose x3", " x" is at 9, so 10..12 is styled; when " x" is absent,
            // index is -1 and the whole tip is styled from 0.
            int index =  giftTip.indexOf(" x");
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of this range take on the
            // same typeface.
            mTipsBuilder.setSpan(new DinProTextView.CustomTypefaceSpan("", TypefaceUtils.getUnnamedRegularFont()), index + 1, giftTip.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }


    /**
     * The whole tip is system coloured and made clickable through JoinGroupClickSpan; showString
     * must be non-null for length() to work, and the array is allocated only after the builder is
     * done.
     */
    private SpannableStringBuilder[] processJoinGroupString(Message.JoinGroupTipString joinGroupTipString){
        String showString = joinGroupTipString.getmShowTipString();
        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder(showString);
        mTipsBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, showString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        JoinGroupClickSpan joinGroupClickSpan = new JoinGroupClickSpan();
        mTipsBuilder.setSpan(joinGroupClickSpan, 0, showString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray = new SpannableStringBuilder[10];

        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }

    /**
     * With a null model mBuilderArray is not reassigned, so the method returns whatever the field
     * already held.
     */
    private SpannableStringBuilder[] processShutUp(Message.ShutUpModel shutUpModel){
        if (shutUpModel != null) {
            String fromName = shutUpModel.getData().getFromName();
            String toName = shutUpModel.getData().getToName();
            long duration = shutUpModel.getData().getTime();

            //内容
            mBuilderArray = new SpannableStringBuilder[10];

            SpannableStringBuilder mBuilderView = null;

            // Null names become empty strings, so the concatenation and the offsets below work
            // without further null checks.
            fromName = StringUtils.nullToEmpty(fromName);
            toName = StringUtils.nullToEmpty(toName);
            // The time value is printed as a plain number followed by the minute unit, so 5 gives
            // "5分钟 ".
            mBuilderView = new SpannableStringBuilder(toName + " 被 " + fromName  + " 禁言 "
                    + duration + "分钟 ");

            mBuilderView.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, toName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts after the target name plus mSpace and runs to the end, so any
            // characters between the two ranges keep no colour span.
            mBuilderView.setSpan(new ForegroundColorSpan(mMobileSystemColor), (toName + mSpace).length(), (mBuilderView).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(mBuilderView);
        }

        return mBuilderArray;

    }

    /**
     * A kick with no data yields a new empty array without touching mBuilderArray.
     */
    private SpannableStringBuilder[] processKick(Message.KickModel kickModel){
        if(kickModel.getData() == null){
            return new SpannableStringBuilder[10];
        }

        mBuilderArray = new SpannableStringBuilder[10];

        if(kickModel.getData() != null){
            String fromName = kickModel.getData().getFromName();
            String toName = kickModel.getData().getToName();
            // Minutes become milliseconds before formatting; the long literal keeps the product in
            // long arithmetic, so 5 minutes gives 300000 ms and large minute counts do not
            // overflow int.
            String duration = TimeUtils.formatAgeShort(kickModel.getData().getMinute() * 60000L);

            // No spans are added, and slot 8 is this builder itself rather than a copy appended
            // into a new builder.
            SpannableStringBuilder mBuilderView = new SpannableStringBuilder(toName + mSpace + " 被 " + mSpace +fromName + mSpace + " 踢出房间 " + duration);

            mBuilderArray[8] = mBuilderView;
        }
        return mBuilderArray;
    }
    /**
     * Unlike the other paths, the grab message goes into slot 2 in the system colour, while the
     * fixed grab text goes into slot 8 in the gift colour.
     */
    private SpannableStringBuilder[] processRedPacketString(Message.DrawRedPacketSuccessMessage drawRedPacketSuccessMessage){
        String message = drawRedPacketSuccessMessage.getMessage();
        String redPacket_message = mSpace + "抢到了1个红包 ";
        mBuilderArray = new SpannableStringBuilder[10];
        mBuilderArray[2] = new SpannableStringBuilder(message);
        mBuilderArray[8] = new SpannableStringBuilder(redPacket_message);
        mBuilderArray[2].setSpan(new ForegroundColorSpan(mMobileSystemColor),0,message.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray[8].setSpan(new ForegroundColorSpan(mGiftGetColor),0,redPacket_message.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mBuilderArray;
    }


    /**
     * When the message has no sender, slot 8 stays null along with the rest of the array.
     */
    private SpannableStringBuilder[] processRedPacketString(Message.SendRedPacketFromSomeoneMessage sendRedPacketFromSomeoneMessage) {
        mBuilderArray = new SpannableStringBuilder[10];

        From mFrom = sendRedPacketFromSomeoneMessage.getFrom();
        if (mFrom != null) {
            ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
            mProcessUserInfo.id = mFrom.getId();
            mProcessUserInfo.type = mFrom.getType();
            mProcessUserInfo.userPic = mFrom.getPic();
            mProcessUserInfo.vipType = mFrom.getVipType();
            mProcessUserInfo.mMVip = mFrom.getMVip();
            mProcessUserInfo.nickName = mProcessUserInfo.isVipHiding ? mContext.getString(R.string.mysterious_person) : mFrom.getNickName();
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(mFrom.getFinance());
            mProcessUserInfo.level = levelInfo.getLevel();
            mProcessUserInfo.digitalLevel = levelInfo.getLevel();
            mProcessUserInfo.cuteNum = mFrom.getCuteNum();
            mProcessUserInfo.family = mFrom.getFamily();
            mProcessUserInfo.is24NewUser = mFrom.isIs24NewUser();
            mProcessUserInfo.isGuard = mFrom.isGuard() || AudienceUtils.isGuard(mFrom.getId(), LiveCommonData.getGuardList());
            mProcessUserInfo.badgeArray = mFrom.getMedalList();
            mProcessUserInfo.builders = mBuilderArray;
            mProcessUserInfo.is48NewUser = mFrom.isIs48NewUser();
            processUserType(mProcessUserInfo);

            // Starts with two spaces, then embeds the packet count and the quoted packet name; the
            // whole line is system coloured.
            String mTop = "  " + "送给大家" + sendRedPacketFromSomeoneMessage.getRedPacketTotal() + "个\""+sendRedPacketFromSomeoneMessage.getRedPacketName()+"\"红包，赶紧来抢啊！";
            mBuilderArray[8] = new SpannableStringBuilder(mTop);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(mMobileSystemColor),0,mBuilderArray[8].length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mBuilderArray;
    }

    /**
     * Builds one sentence from the contributor's nickname and juice count; the two spans share the
     * system colour and meet at the end of the nickname.
     */
    private SpannableStringBuilder[] processPkString(Message.SendGiftForPKMessage sendGiftForPKMessage) {
        String message = sendGiftForPKMessage.getNickName();
        String count = sendGiftForPKMessage.getJuice() + " 柠檬汁";
        SpannableStringBuilder builder = new SpannableStringBuilder(message + " 为火拼比赛贡献了 " + count);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor),0,
                message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor),(message).length(),builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray = new SpannableStringBuilder[10];
        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    private SpannableStringBuilder[] processLoveGroupTaskString(Message.LoveGroupTaskMessage message) {
        String nickname = message.getData().getNickName();
        // A null nickname becomes one space, so concatenation does not print "null" and the
        // offsets below stay consistent.
        if(nickname == null){
            nickname = " ";
        }
        String loveLevel = message.getData().getLevel() + "级" + "真爱粉";
        SpannableStringBuilder builder = new SpannableStringBuilder("恭喜" + " " + nickname + " 成功升级为" + loveLevel);
        // The three spans cover the prefix, the nickname and the rest. For nickname "Ann" they are
        // 0..3, 3..6 and 6 to the end, since "恭喜 " is three characters.
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor),0,("恭喜 ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor),("恭喜 ").length(),("恭喜 " + nickname).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor),("恭喜 " + nickname).length(), ("恭喜" + " " + nickname + " 成功升级为" + loveLevel).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray = new SpannableStringBuilder[10];
        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * The four-character word "icon" is a placeholder: the image span over 0..4 draws the room
     * notify icon in its place, and the nickname and rank follow after a space.
     */
    private SpannableStringBuilder[] processNoticeRecomm(NoticeRecomm noticeRecomm) {
        mBuilderArray = new SpannableStringBuilder[10];

        StringBuilder sb = new StringBuilder();
        sb.append("icon");
        sb.append(" ");
        sb.append(noticeRecomm.getNickName());
        sb.append(",你的直播间已提升到平台推荐位( No.");
        sb.append(noticeRecomm.getRank());
        sb.append(" ),位置稀有,请好好把握.");

        SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
        // This span is built from the application Context instead of mContext.
        CenterVerticalImageSpan mImageSpan = new CenterVerticalImageSpan(BaseApplication.application, R.drawable.icon_room_notify);
        ssb.setSpan(mImageSpan, 0, "icon".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray[8] = ssb;
        return mBuilderArray;
    }


    /**
     * Appends a four-character call to action after a full-width comma. For message "hi", content
     * is "hi，" (3 characters) and the link runs 3..7.
     */
    private SpannableStringBuilder[] processStarToUserString(Message.PrivateMessageFromStarToUser message){
        mBuilderArray = new SpannableStringBuilder[10];

        String content = message.getMessage() + "，";
        SpannableStringBuilder builder = new SpannableStringBuilder(content + "点击查看");
        int start = content.length();
        int end = content.length() + 4;
        // The message part uses the text colour; the link part is underlined and handled by
        // LoginSpan, which receives both the system and text colours.
        builder.setSpan(new ForegroundColorSpan(mMobileTextColor), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new LoginSpan(mMobileSystemColor, mMobileTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * Two mute types are recognised with instanceof; for a RoomStarResult.ShutUp without user
     * info, or any other object, the zero id, empty nickname, level 0 and default tip text are
     * used.
     */
    private SpannableStringBuilder[] processShutupRoom(Object obj) {
        mBuilderArray = new SpannableStringBuilder[10];

        long userId = 0;
        String nickName = "";
        String ttl = "processShutupRoom";
        long mLevel = 0;
        if (obj != null) {
            if (obj instanceof Message.ShutupRoom) {
                Message.ShutupRoom shutupRoom = (Message.ShutupRoom) obj;
                Message.ShutupRoom.From mFrom = shutupRoom.getData().getFrom();
                userId = mFrom.getId();
                nickName = mFrom.getNickname();
                // The level is derived from total coin spend through LevelUtils; the sender and
                // its finance must be non-null.
                mLevel = LevelUtils.getLevelInfo(mFrom.getFinance().getCoinSpendTotal()).getLevel();
                // The remaining mute time is formatted into the shared BaseChatString.mShutupRoom
                // pattern.
                ttl = String.format(BaseChatString.mShutupRoom, shutupRoom.getData().getTtl());
            }
            else if (obj instanceof RoomStarResult.ShutUp) {
                RoomStarResult.ShutUp shutup = (RoomStarResult.ShutUp) obj;
                if (shutup.getUserInfo() != null) {
                    userId = shutup.getUserInfo().getId();
                    nickName = shutup.getUserInfo().getNickName();
                    mLevel = LevelUtils.getLevelInfo(shutup.getUserInfo().getFinance().getCoinSpendTotal()).getLevel();
                    ttl = String.format(BaseChatString.mShutupRoom, shutup.getTTL());
                }
            }
        }

        // Picks the last VipType constant whose getValue() is 0; NONE remains when no constant has
        // that value.
        VipType vipType = VipType.NONE;
        for (VipType vip : VipType.values()) {
            if (vip.getValue() == 0) {
                vipType = vip;
            }
        }

        // The sender slots come from processUserType with a blank picture and no family, and the
        // tip text follows in slot 8.
        ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
        mProcessUserInfo.id = userId;
        mProcessUserInfo.type = 0;
        mProcessUserInfo.userPic = "";
        mProcessUserInfo.vipType = vipType;
        mProcessUserInfo.nickName = nickName;
        mProcessUserInfo.level = mLevel;
        mProcessUserInfo.family = null;
        mProcessUserInfo.isGuard = AudienceUtils.isGuard(userId, LiveCommonData.getGuardList());
        mProcessUserInfo.builders = mBuilderArray;
        processUserType(mProcessUserInfo);

        // Two leading spaces separate the tip from the sender slots; the whole tip, spaces
        // included, is system coloured.
        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder("  " + ttl);
        mTipsBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, ("  " + ttl).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //用户昵称Builder最后处理
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }

    /**
     * starInfo and its nickname must be non-null, as both are dereferenced directly.
     */
    private SpannableStringBuilder[] processStarLiveOnTipsString(StarLiveOnTips starLiveOnTips) {
        mBuilderArray = new SpannableStringBuilder[10];

        StringBuilder sb = new StringBuilder();
        StarLiveOnTips.StarInfo starInfo = starLiveOnTips.getStarInfo();
        sb.append(starInfo.getNickname());
        // The sentence ends in a three-character phrase; those last three characters are drawn as
        // the go-to-room icon at 21 dp.
        sb.append(" 回到自己的直播间开播啦，快去看看吧 去看看");
        SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
        ssb.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.icon_to_star_room, DisplayUtils.dpToPx(21))),
                sb.toString().length() - 3, sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two separate click spans carry the star's details: one over the nickname with the final
        // flag false and one over the icon with it true, so the two areas pass different flag
        // values to ClickMobileSpan.
        ClickMobileSpan mClickSpan = new ClickMobileSpan(mMobileSystemColor, new ChatUserInfo(starInfo.getUid(),
                0, starInfo.getNickname(), starInfo.getPic(), VipType.NONE, 0, 0, false,null), false);
        mClickSpan.setEnabled(true);
        ssb.setSpan(mClickSpan, 0, starInfo.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickSpan = new ClickMobileSpan(mMobileSystemColor, new ChatUserInfo(starInfo.getUid(),
                0, starInfo.getNickname(), starInfo.getPic(), VipType.NONE, 0, 0, false,null), true);
        mClickSpan.setEnabled(true);
        ssb.setSpan(mClickSpan, sb.toString().length() - 3, sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(ssb);
        return mBuilderArray;
    }

    /**
     * Concatenates the two strings with no separator and colours both halves with the system
     * colour, split at the end of the first; the first argument must be non-null for length() to
     * work.
     */
    private SpannableStringBuilder[] processUserAction(String what, String name) {
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder();

        String front = what;
        String tailfront = name;
        String whole = front + tailfront;
        mTipsBuilder.append(whole);
        mTipsBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, front.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipsBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), front.length(),whole.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }

    /**
     * When StringUtils.isEmpty reports the text empty, slot 8 is an empty builder; otherwise the
     * whole text gets the given colour.
     */
    private SpannableStringBuilder[] processString(String text, int color) {
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder mTipsBuilder = new SpannableStringBuilder();
        if (!StringUtils.isEmpty(text)) {
            mTipsBuilder.append(text);
            mTipsBuilder.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mTipsBuilder);
        return mBuilderArray;
    }

    /**
     * Builds a thank-you line for a follow. With a null model every slot stays null.
     */
    private SpannableStringBuilder[] processFollowMessageString(Message.FollowMessageModel followMessageModel) {
        mBuilderArray = new SpannableStringBuilder[10];

        if (followMessageModel != null) {
            Message.FollowMessageModel.FollowData mData = followMessageModel.getData();
            String nickName = mData.getmNickName();
            String message;
            ProcessUserInfo mProcessUserInfo = null;
            String starName = null;
            int pos = 0;

            long followId = mData.getId();
            long starId = LiveCommonData.getOwnerId();
            Message.FollowMessageModel.NotifyData notifyData = null;


            // A positive stage room id means the follower and the star come from the nested user
            // and star objects; pos records where the star name begins, after the nickname plus "
            // 对 ".
            if(mData.getStage_room_id() > 0){
                getUserInfo(mData.getUser());
                followId = mData.getUser().getId();
                starId = mData.getStar().getId();

                nickName = mData.getUser().getNickName() ;
                starName = mData.getStar().getNickName();
                notifyData = mData.getStar();
                message = nickName + " 对 ";
                pos = message.length();
                message = message + starName + "的关注 ";

                mProcessUserInfo = getUserInfo(mData.getUser());

            }else {
                // Otherwise the flat follow fields are copied into a temporary NotifyData so that
                // getUserInfo can build the user info the same way.
                Message.FollowMessageModel.NotifyData tmp = new Message.FollowMessageModel.NotifyData();
                tmp.setFinance(mData.getFinance());
                tmp.setmId(mData.getId());
                tmp.setmNickName(mData.getmNickName());
                tmp.setPic(mData.getPic());
                tmp.setVip(mData.getVip());
                mProcessUserInfo = getUserInfo(tmp);
                message = nickName + " 的关注 ";
            }


            // Same trimming as the collect line: removing "level " at index 3 leaves "感谢 " as the
            // prefix.
            String followMessage = "感谢 " + "level ";

            SpannableStringBuilder levelStringBuilder = new SpannableStringBuilder(followMessage);
            int upgradePos = Math.max(0, levelStringBuilder.toString().indexOf("level "));

            if((!mProcessUserInfo.isShowStarLevel || mProcessUserInfo.id != starId) && (int) mProcessUserInfo.level == 0){
                mData.ismIs24NewUser();
            }

            levelStringBuilder.replace(upgradePos, upgradePos+6, "");

            SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder(message);
            // The tail is added only when the follower is not the signed-in user, the signed-in
            // user does not already follow this star and is not the room owner; its last two
            // characters are drawn as the follow icon at 21 dp.
            if(followId != UserUtils.getUserId() && !FollowedStarUtils.isFollowedStar(starId) && !LiveCommonData.isOwnerMe()){
                message = message + "我也 关注";
                mSpanBuilder = new SpannableStringBuilder(message);
                mSpanBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.icon_feed_follow, DisplayUtils.dpToPx(21))),
                        message.length() - 2, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mSpanBuilder.setSpan(new ForegroundColorSpan(getNameColor(mData.getId())), 0 , nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This span covers the fourth-to-last to second-to-last characters of the final
            // message. For "Ann 的关注 " (8 characters) with the tail added, the length is 13 and the
            // span is 9..11; without the tail it is 4..6.
            mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), message.length()-4, message.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ChatUserInfo mFrom = new ChatUserInfo(mProcessUserInfo.id, mProcessUserInfo.cuteNum, mProcessUserInfo.nickName, mProcessUserInfo.userPic, mProcessUserInfo.vipType, mProcessUserInfo.type, mProcessUserInfo.level, false,mProcessUserInfo.family);
            int color = getNameColor(mData.getId());
            ClickMobileSpan mClickSpan = new ClickMobileSpan(color, mFrom, false);
            mClickSpan.setEnabled(true);

            mSpanBuilder.setSpan(mClickSpan,0 , nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // pos is non-zero only in the stage-room branch, since " 对 " alone is three
            // characters; there the star name gets its own click span in the system colour.
            if(pos > 0){
                ProcessUserInfo mTopProcess = getUserInfo(notifyData);
                ChatUserInfo mToFrom = new ChatUserInfo(mTopProcess.id, mTopProcess.cuteNum, mTopProcess.nickName, mTopProcess.userPic,
                        mTopProcess.vipType, mTopProcess.type ,mTopProcess.level, false,mTopProcess.family);
                int toColor = mMobileSystemColor;
                ClickMobileSpan mToClickSpan = new ClickMobileSpan(toColor, mToFrom, false);
                mToClickSpan.setEnabled(true);
                mSpanBuilder.setSpan(mToClickSpan,pos , pos + notifyData.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            //用户昵称Builder最后处理
            mBuilderArray[8] = new SpannableStringBuilder();
            // The final body is the trimmed prefix, then the follow text with its spans.
            mBuilderArray[8].append(levelStringBuilder);
            mBuilderArray[8].append(mSpanBuilder);
        }
        return mBuilderArray;
    }

    /**
     * Slot 8 is set in every case; null content or an empty message gives an empty builder.
     */
    private SpannableStringBuilder[] processRoomAnnouncementString(RoomAnnouncementResult.AnnouncementContent content) {
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
        if (content != null && !StringUtils.isEmpty(content.getMsg())) {
            String msg = content.getMsg();
            // A custom colour is used only if it is longer than six characters, so "#FF0000" (7)
            // is accepted while "FF0000" (6) falls back to "#B3FFFFFF".
            String msgColor = !TextUtils.isEmpty(content.getMsg_color()) && content.getMsg_color().length() > 6
                    ? content.getMsg_color() : "#B3FFFFFF";

            // 收集方括号中的文字并去掉方括号
            Matcher matcher = Pattern.compile("(?<=\\[)[^\\]]+").matcher(msg);
            List<String> linkTexts = new ArrayList<>(matcher.groupCount());
            while (matcher.find()) {
                linkTexts.add(matcher.group());
            }
            for (String linkText : linkTexts) {
                msg = msg.replace("[" + linkText + "]", linkText);
            }

            // "-" 为图标占位
            StringBuilder mStringBuilder = new StringBuilder();
            boolean hasHourIcon = !TextUtils.isEmpty(content.getHour_icon());
            if (hasHourIcon) {
                mStringBuilder.append("-");
            }
            mStringBuilder.append(msg);
            boolean hasFinalButton = !TextUtils.isEmpty(content.getFinal_img_btn());
            if (hasFinalButton) {
                mStringBuilder.append("-");
            }
            mSpanBuilder = new SpannableStringBuilder(mStringBuilder);
            // Underlines are added only when a URL is present and at least one bracketed text was
            // found; each is placed at the first index where that text occurs in the assembled
            // string, which counts the leading placeholder when present.
            if (!TextUtils.isEmpty(content.getUrl()) && linkTexts.size() > 0) {
                for (String linkText : linkTexts) {
                    int start = mStringBuilder.indexOf(linkText);
                    mSpanBuilder.setSpan(new UnderlineSpan(), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse; the
            // catch then colours the whole line with the system colour.
            try {
                mSpanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(msgColor)), 0, mStringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                mSpanBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, mStringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Image spans replace the one-character placeholders at the start and end, sized to
            // the user-level height dimension, with local drawables as defaults.
            if (hasHourIcon) {
                mSpanBuilder.setSpan(MessageUtils.createImageSpanWithDefault(mContext, null, content.getHour_icon(), 0,
                        DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height), R.drawable.icon_announcement_hint),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (hasFinalButton) {
                mSpanBuilder.setSpan(MessageUtils.createImageSpanWithDefault(mContext, null, content.getFinal_img_btn(), 0,
                        DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height), R.drawable.icon_announcement_open),
                        mStringBuilder.length() - 1, mStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mSpanBuilder);
        return mBuilderArray;
    }

    /**
     * Builds a platform-wide notice from the refresh data: either a privileged recommendation of
     * another user or a sent gift, followed by a countdown whose seconds come from
     * PropertiesUtils.
     */
    private SpannableStringBuilder[] processShenhaoData(Message.ShenhaoRefreshData shenhaoRefreshData) {
        mBuilderArray = new SpannableStringBuilder[10];
        Message.ShenhaoRefreshData.Data mData = shenhaoRefreshData.getmData();
        SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
        ProcessUserInfo mProcessUserInfo = new ProcessUserInfo();
        // recom_type 1 selects the recommendation wording; any other value is treated as a gift.
        boolean isRecommend = mData.getRecom_type() == 1L;
        boolean isHide = mData.getFrom().isHide();
        mProcessUserInfo.isGuard = false;
        mProcessUserInfo.groupLevel = 0;
        // A vip value of 2 marks a super VIP, which later picks the first target-name colour.
        boolean isSuperVip = mData.getFrom().getVip() == 2L;
        mProcessUserInfo.isShowVip = isSuperVip;
        if (isSuperVip) {
            mProcessUserInfo.vipType = VipType.SUPER_VIP;
        }
        // True when the target id equals the old room id; combined with a gift, it selects the
        // refresh wording at the end.
        boolean isOldRoom = mData.getTo().getId() == mData.getOld_room_id();
        // Guard status is set when the sender id matches any entry of the current guard list; the
        // group level is looked up only for non-guards.
        if (LiveCommonData.getGuardList() != null && LiveCommonData.getGuardList().getData() != null) {
            for (Guard guard : LiveCommonData.getGuardList().getData().getCurrentGuardList()) {
                if (guard.getId() == mData.getFrom().getId()) {
                    mProcessUserInfo.isGuard = true;
                }
            }
        }
        if (!mProcessUserInfo.isGuard) {
            mProcessUserInfo.groupLevel = LiveCommonData.getGroupLevel(LiveCommonData.getLoveGroupInfo(), (int) mData.getFrom().getId());
        }
        // A hidden sender shows only a fixed label; otherwise the label is followed by the
        // nickname plus a space, coloured per sender id.
        if (isHide) {
            mSpanBuilder.append(" 神秘人 ");
        } else {
            mSpanBuilder.append(" 神豪 ");
            int start = mSpanBuilder.length();
            mSpanBuilder.append(mData.getFrom().getNickname() + " ");
            int end = mSpanBuilder.length();
            mSpanBuilder.setSpan(new ForegroundColorSpan(getNameColor(mData.getFrom().getId())), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isRecommend) {
            mSpanBuilder.append("对 ");
            // The target name is coloured #FFAA9AFF for a super-VIP sender and #FFCFFBFF
            // otherwise.
            int toColor = mProcessUserInfo.vipType == VipType.SUPER_VIP ? Color.parseColor("#FFAA9AFF") : Color.parseColor("#FFCFFBFF");
            int start = mSpanBuilder.length();
            mSpanBuilder.append(mData.getTo().getNickname());
            int end = mSpanBuilder.length();
            mSpanBuilder.setSpan(new ForegroundColorSpan(toColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(" 进行了特权推荐，");
        } else {
            // findGiftById must find the gift, since its name and picture URL are read directly.
            GiftListResult.Gift gift = GiftUtils.findGiftById(mData.getGift_id());
            mSpanBuilder.append("送出  " + gift.getName());
            // After the gift icon span is appended, an image loaded from the gift picture URL at
            // 14 dp is set over its last character, then the count follows.
            mSpanBuilder.append(GiftUtils.buildGiftIconSpan(mContext, mData.getGift_id()));
            mSpanBuilder.setSpan(MessageUtils.createImageSpan(mContext, null, gift.getPicUrl(), 0, DisplayUtils.dpToPx(14)),
                    mSpanBuilder.length() - 1, mSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(" X " + mData.getGift_count());
        }
        ShenHaoCongfig config = PropertiesUtils.getShenHaoConfig();
        // The refresh wording is used only for a gift sent to the old room; recommendations and
        // other gifts get the start wording, both with the configured number of seconds.
        if (isOldRoom && !isRecommend) {
            mSpanBuilder.append(" 现已刷新全平台的神豪推荐位展示倒计时" + config.getDuration() + "秒！");
        } else {
            mSpanBuilder.append(" 现已开启全平台的神豪推荐位展示倒计时" + config.getDuration() + "秒！");
        }
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mSpanBuilder);
        return mBuilderArray;
    }

}
