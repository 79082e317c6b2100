/*
 * Builds the rich-text chat lines for system and notice events in a mobile live room, such as
 * follows, shares, broadcasts, gift and game tips, red packets, mutes, kicks, announcements and
 * ranking notices. Each constructor passes its event to one private process method. Most of these
 * methods allocate a fresh ten-slot SpannableStringBuilder array in the inherited mBuilderArray
 * and return that same array, which the constructor then stores again. The event body goes into
 * slot 8; slot 0 carries the broadcast label and slot 2 the red-packet message. Methods that show
 * a sender's badges first fill a ProcessUserInfo, give it the array through params.spans and call
 * the inherited applyUserSpans, and only then write slot 8.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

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
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_event.JoinGroupClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;
import com.welnotix.android.widget.live.chat.spannable_event.PublicityInfoClickSpan;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance renders exactly one event during construction. After that, mBuilderArray holds the
 * result, with slot 8 as the event body. Colours, mSpace, mContext and the text templates used
 * here are inherited from MobileChatString.
 */
public class InfoString extends MobileChatString {

    public InfoString(Message.FollowMessageModel followMessageModel) {
        mBuilderArray = processFollowMessageString(followMessageModel);
    }

    public InfoString(StarLiveOnTips model) {
        mBuilderArray = processStarLiveOnTipsString(model);
    }
    public InfoString(Message.ShutUpModel shutUpModel) {
        mBuilderArray = processShutUp(shutUpModel);
    }
    public InfoString(Message.KickModel model) {
        mBuilderArray = processKick(model);
    }
    public InfoString(Message.DrawRedPacketSuccessMessage message) {
        mBuilderArray = processRedPacketString(message);
    }
    public InfoString(Message.SendRedPacketFromSomeoneMessage message) {
        mBuilderArray = processRedPacketString(message);
    }
    /**
     * This is the only constructor that passes a view to the base constructor.
     * processBroadCastString also hands the same view to EmoticonUtils.loadEmoticon.
     */
    public InfoString(Message.BroadCastModel model,View view){
        super(view);
        mBuilderArray = processBroadCastString(model, view);
    }
    public InfoString(Message.JoinGroupTipString model){
        mBuilderArray = processJoinGroupString(model);
    }
    public InfoString(Message.GiftTipString model) {
        mBuilderArray = processGiftTipString(model);
    }
    public InfoString(Message.GameTipString model) {
        mBuilderArray = processGameTipString(model);
    }
    public InfoString(Message.LoveGroupTaskMessage model) {
        mBuilderArray = processLoveGroupTaskString(model);
    }
    public InfoString(Message.SendGiftForPKMessage model) {
        mBuilderArray = processPkString(model);
    }
    public InfoString(FollowStarMessage followMessageModel) {
        mBuilderArray = processFollowStar(followMessageModel);
    }

    public InfoString(Message.ShareMessageModel model) {
        mBuilderArray = procesShareStar(model);
    }

    public InfoString(GodOfWealth.AwardUser user) {
        mBuilderArray = processAwardUserInfo(user);
    }

    public InfoString(NoticeRecomm recomm) {
        mBuilderArray = processNoticeRecomm(recomm);
    }

    /**
     * Java selects the most specific overload, so this Object constructor receives any argument
     * that fits no other constructor. processShutupRoom recognises only Message.ShutupRoom and
     * RoomStarResult.ShutUp. Anything else, including null, falls back to that method's defaults.
     */
    public InfoString(Object shutup) {
        mBuilderArray = processShutupRoom(shutup);
    }

    public InfoString(String text, String action) {
        mBuilderArray = processUserAction(text, action);
    }

    public InfoString(PublicInformResult.Data data) {
        mBuilderArray = processAnnouncementString(data);
    }

    public InfoString(RoomAnnouncementResult.AnnouncementContent data) {
        mBuilderArray = processRoomAnnouncementString(data);
    }

    public InfoString(Message.PrivateMessageFromStarToUser model) {
        mBuilderArray = processStarToUserString(model);
    }

    public InfoString(Message.ShenhaoRefreshData model) {
        mBuilderArray = processShenhaoData(model);
    }

    public InfoString(CollectMultiRoom room) {
        mBuilderArray = processCollectRoomMessageString(room);
    }

    /**
     * Uses the inherited system colour. The two-argument form below runs the same rendering with a
     * colour the caller chooses.
     */
    public InfoString(String text) {
        mBuilderArray = processString(text, mMobileSystemColor);
    }

    public InfoString(String text, int color) {
        mBuilderArray = processString(text, color);
    }

    /**
     * showVip is set only for a non-zero vip value; otherwise it keeps ProcessUserInfo's own
     * default. guardLevel is looked up for the current star id and the user's id, which is
     * narrowed to int for that call.
     */
    @NotNull
    private ProcessUserInfo createUserInfo(Message.FollowMessageModel.NotifyData notifyData) {
        ProcessUserInfo params = new ProcessUserInfo();
        params.avatar = notifyData.getPic();
        params.userId = notifyData.getId();
        params.nickname = notifyData.getNickName();
        params.specialLevel = notifyData.getGroupInfo().getGuardType();
        if (notifyData.vip != 0) {
            params.showVip = true;
        }
        params.guardLevel = LiveCommonData.getAnchorLoveLevel(LiveCommonData.getStarId(), (int) notifyData.getId());
        return params;
    }
    /**
     * Worked example for nickname "Amy": the text starts with "感谢 ", which is three characters, so
     * the name colour covers indices 3 to 6. When the sharer is not the current user, " 我也分享" is
     * appended, and its last four characters are drawn as the share icon. A null message leaves
     * slot 8 null.
     */
    private SpannableStringBuilder[] procesShareStar(Message.ShareMessageModel msg){
        mBuilderArray = new SpannableStringBuilder[10];
        if (msg != null) {
            Message.FollowMessageModel.NotifyData data = msg.getData();
            ProcessUserInfo params = createUserInfo(data);
            String text = "感谢 " + data.getNickName() + mSpace + "的分享";
            SpannableStringBuilder shareBuilder = new SpannableStringBuilder(text);
            if (data.getId() != UserUtils.getUserId()) {
                text += " 我也分享";
                shareBuilder = new SpannableStringBuilder(text);
                // The image span covers the last four characters. Those glyphs are replaced by the
                // 21dp icon and serve only as its placeholder text.
                shareBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.icon_feed_share, DisplayUtils.dpToPx(21))), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            shareBuilder.setSpan(new ForegroundColorSpan(getNameColor(params)), 3, data.getNickName().length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours the two characters that start four from the end. When the share suffix is
            // present, these are the first two characters under the icon.
            shareBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), text.length() - 4, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(shareBuilder);
        }
        return mBuilderArray;
    }

    /**
     * The message is expected to start with mTTShow followed by one separator character. The
     * prefix gets the system colour. When a URL is present, everything after the separator is
     * underlined, coloured and wrapped in a PublicityInfoClickSpan for that URL. setSpan rejects
     * ranges past the end, so the message must be longer than mTTShow whenever a URL is set.
     */
    private SpannableStringBuilder[] processAnnouncementString(PublicInformResult.Data data) {
        SpannableStringBuilder announcementBuilder = new SpannableStringBuilder();
        mBuilderArray = new SpannableStringBuilder[10];
        if (data != null && !StringUtils.isEmpty(data.getMsg())) {
            StringBuilder text = new StringBuilder();
            text.append(data.getMsg());
            announcementBuilder = new SpannableStringBuilder(text);
            announcementBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, mTTShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int streamBegin = mTTShow.length() + 1, streamEnd = text.length();
            if (!StringUtils.isEmpty(data.getUrl())) {
                announcementBuilder.setSpan(new UnderlineSpan(), streamBegin, streamEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                announcementBuilder.setSpan(new PublicityInfoClickSpan(data.getUrl()), streamBegin, streamEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                announcementBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), streamBegin, streamEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A null data object or an empty message still leaves an empty builder in slot 8, so this
        // path never leaves the slot null.
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(announcementBuilder);
        return mBuilderArray;
    }

    /**
     * Assembles the winner's nickname, " 被 ", the awarding user and two resource strings; the
     * second string is formatted with the coin amount. Only the nickname range, from 0 to its
     * length, gets the nickname colour; everything after it gets the system colour.
     */
    private SpannableStringBuilder[] processAwardUserInfo(GodOfWealth.AwardUser awardUser) {
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String nickname = awardUser.getUser().getNickName();
        String text = nickname + " 被 " + awardUser.getCurrentUser() + " "
                + mContext.getString(R.string.god_of_wealth1) +" "+ mContext.getString(R.string.god_of_wealth2, awardUser.getObtainCoin());
        if (!StringUtils.isEmpty(text)) {
            builder.append(text);
            builder.setSpan(new ForegroundColorSpan(mMobileNickNameColor), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), nickname.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * The tip ends in a three-character label, which is drawn as the star-room icon and also made
     * clickable. The nickname at the start carries its own ClickMobileSpan. Both click spans are
     * built from identical ChatUserInfo values and differ only in their third constructor
     * argument.
     */
    private SpannableStringBuilder[] processStarLiveOnTipsString(StarLiveOnTips model) {
        mBuilderArray = new SpannableStringBuilder[10];
        StarLiveOnTips.StarInfo starInfo = model.getStarInfo();
        String tip = starInfo.getNickname() + " 回到自己的直播间开播啦，快去看看吧 去看看";

        SpannableStringBuilder tipBuilder = new SpannableStringBuilder(tip);

        // The offset tip.length() - 3 matches the length of the trailing label. If that label text
        // changes, this offset and the one on the second click span must change with it.
        tipBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.icon_to_star_room, DisplayUtils.dpToPx(21))), tip.length() - 3, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ChatUserInfo chatUserInfo = new ChatUserInfo(starInfo.getUid(), 0, starInfo.getNickname(), starInfo.getPic(), VipType.NONE, 0, 0, false,null);

        ClickMobileSpan clickSpan1 = new ClickMobileSpan(mMobileSystemColor, chatUserInfo, false);
        clickSpan1.setEnabled(true);
        tipBuilder.setSpan(clickSpan1, 0, starInfo.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ChatUserInfo roomUserInfo = new ChatUserInfo(starInfo.getUid(), 0, starInfo.getNickname(), starInfo.getPic(), VipType.NONE, 0, 0, false,null);
        ClickMobileSpan clickSpan = new ClickMobileSpan(mMobileSystemColor, roomUserInfo, true);
        clickSpan.setEnabled(true);
        tipBuilder.setSpan(clickSpan, tip.length() - 3, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(tipBuilder);
        return mBuilderArray;
    }

    /**
     * Slot 0 holds the label in the marquee colour. Slot 8 holds the message, a dash separator,
     * the sender, the "from" string, the room name and the tail resource. A null model leaves both
     * slots null.
     */
    private SpannableStringBuilder[] processBroadCastString(Message.BroadCastModel model,View view) {
        mBuilderArray = new SpannableStringBuilder[10];
        if (model != null) {
            Message.BroadCastModel.Data data = model.getData();
            String userName = data.getFrom().getNickName() + mSpace;
            // The ID is shown only when cuteNum is positive and differs from the real id. For
            // example, id 1001 with cuteNum 888 gives "Name(ID:888)" after mSpace, while cuteNum 0
            // or 1001 shows the name alone.
            boolean showId = data.getFrom().getCuteNum() > 0 && data.getFrom().getCuteNum() != data.getFrom().getId();
            if (showId) {
                userName += "(ID:" + data
                        .getFrom().getCuteNum() + ")";
            }
            String text = " " + mContext.getString(R.string.from);
            //如果从手机星直播间发出的背景中显示手机星名称，如果从PC星直播间发出的，显示房间名称
            String roomName = (data.getRoomType() == RoomType.STAR || data.getRoomType() == RoomType.MOBILE) ? data.getStarName() : data.getRoomName();
            String broadcastTip = mContext.getString(R.string.live_broadcast_mobile_tail);

            String temp = data.getMessage();
            mBuilderArray[0] = new SpannableStringBuilder("广播: ");
            mBuilderArray[0].setSpan(new ForegroundColorSpan(mMobileMarqueeColor), 0, "广播: ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String wholeContent = temp + "———" + userName + text + roomName + broadcastTip;
            mBuilderArray[8] = new SpannableStringBuilder();
            SpannableStringBuilder broadCastBuilder = new SpannableStringBuilder(wholeContent);

            // The whole body first gets the system colour. loadEmoticon then works over the full
            // range with the marquee colour and the expression_codes array, using the view passed
            // in.
            broadCastBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor),0,broadCastBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            EmoticonUtils.loadEmoticon(mContext, view, broadCastBuilder, 0, broadCastBuilder.length(),mMobileMarqueeColor, com.zallevan.android.R.array.expression_codes,false);
            mBuilderArray[8].append(broadCastBuilder);
        }
        return mBuilderArray;
    }

    /**
     * Builds two parts. The first is "感谢 " plus an optional level badge, and the second is the
     * collect text with the clickable nickname. Both are appended to slot 8 in that order, so the
     * badge appears before the name.
     */
    private SpannableStringBuilder[] processCollectRoomMessageString(CollectMultiRoom model) {
        mBuilderArray = new SpannableStringBuilder[10];
        LogUtils.debug("processCollectRoomMessageString", model.toString());
        String text = model.getData().getUser().getNickName() + "收藏房间 [" + LiveCommonData.getDisplayName() + "]";

        //RichLevel Span
        String thanksText = "感谢 " + "level ";
        SpannableStringBuilder thinksBuilder = new SpannableStringBuilder(thanksText);
        // "level " sits at index 3, after the three-character prefix. The badge then spans indices
        // 3 to 8, and the removal path deletes indices 3 to 9, leaving just "感谢 ".
        int levelTagPosition = Math.max(0, thinksBuilder.toString().indexOf("level "));

        ProcessUserInfo params = createUserInfo(model.getData().getUser());
        int level = (int) params.richLevel;
        boolean isConsume = false;
        Object levelSpan = null;

        // A badge is created only when level is 0 and the data flags a new user. It is built with
        // level -1 and the user's richTier at 14dp.
        if (level == 0) {
            if (model != null && model.getData().getNewUser()) {
                isConsume = true;
                levelSpan = LevelSpanUtils.createLevelSpan(mContext, -1, null, DisplayUtils.dpToPx(14), (int) params.richTier);
            }
        }
        if (isConsume && levelSpan != null) {
            thinksBuilder.setSpan(levelSpan, levelTagPosition, levelTagPosition + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            thinksBuilder.replace(levelTagPosition, levelTagPosition + 6, "");
        }
        SpannableStringBuilder shareBuilder = new SpannableStringBuilder(text);
        // The suffix is added only when FollowedStarUtils.getNeedRefresh() is false. Its last four
        // characters are then drawn as the 16dp collect icon.
        if (!FollowedStarUtils.getNeedRefresh()) {
            text += " 我也收藏";
            shareBuilder = new SpannableStringBuilder(text);
            shareBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.bg_icon_collect, DisplayUtils.dpToPx(16))), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        shareBuilder.setSpan(new ForegroundColorSpan(getNameColor(params)), 0, model.getData().getUser().getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The click span carries the user's id, cute number, role, rich level and family, with the
        // third argument false. It is coloured with the same name colour as the span above.
        ChatUserInfo info = new ChatUserInfo(params.userId, params.cuteNum, params.nickname, params.avatar, params.vipType,
                params.userRole, params.richLevel,false, params.family);
        ClickMobileSpan span = new ClickMobileSpan(getNameColor(params), info, false);
        span.setEnabled(true);
        shareBuilder.setSpan(span, 0, params.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(thinksBuilder);
        mBuilderArray[8].append(shareBuilder);

        return mBuilderArray;
    }

    /**
     * Handles two payload shapes. When stage_room_id is positive, the follower comes from getUser
     * and the followed star from getStar, and starId is taken from that star. Otherwise a
     * NotifyData is assembled from the flat fields, and the text names the current room's star. In
     * both cases slot 8 receives an optional level badge followed by the follow text.
     */
    private SpannableStringBuilder[] processFollowMessageString(Message.FollowMessageModel model) {
        mBuilderArray = new SpannableStringBuilder[10];
        long starId = 0;
        int joinStartOff = 0;
        if (model != null) {
            Message.FollowMessageModel.FollowData data = model.getData();
            ProcessUserInfo params;
            String nickname = data.getmNickName();
            String text;
            long userId = data.getId();
            starId = LiveCommonData.getOwnerId();
            Message.FollowMessageModel.NotifyData star = null;
            if (data.getStage_room_id() > 0) {
                params = createUserInfo(data.getUser());
                userId = data.getUser().getId();
                starId = data.getStar().getId();
                nickname = data.getUser().getNickName();
                star = data.getStar();
                // Worked example: the nickname "Amy" gives "Amy 关注了", which has length 7, so
                // joinStartOff is 7. For star "Bo", the star's click span then covers indices 7 to
                // 9.
                text = nickname + " 关注了";
                joinStartOff = text.length();
                text += star.getNickName();
                params = createUserInfo(data.getUser());
            } else {
                // Copies the flat follow fields into a NotifyData so that createUserInfo can build
                // the params the same way in both branches.
                Message.FollowMessageModel.NotifyData notifyData = new Message.FollowMessageModel.NotifyData();
                notifyData.setFinance(data.getFinance());
                notifyData.setmId(data.getId());
                notifyData.setmNickName(data.getmNickName());
                notifyData.setPic(data.getPic());
                notifyData.setVip(data.getVip());
                params = createUserInfo(notifyData);
                text = nickname + "关注了" + LiveCommonData.getStarNickName();
            }
            //获取用户等级
            int level = (int) params.richLevel;
            boolean isConsume = false;
            Object levelSpan = null;
            // The new-user badge requires level 0, the 24-hour new-user flag, and either showRich
            // being false or the follower not being the star.
            if ((!params.showRich || params.userId != starId) && level == 0) {
                if (data != null && data.ismIs24NewUser()) {
                    isConsume = true;
                    levelSpan = LevelSpanUtils.createLevelSpan(mContext, -1, null, DisplayUtils.dpToPx(14), (int) params.richTier);
                }
            }
            //RichLevel Span
            String thanksText = "level ";
            SpannableStringBuilder thinksBuilder = new SpannableStringBuilder(thanksText);
            // Here "level " is the whole text, so the index is 0. With a badge, the span covers
            // indices 0 to 5. Without one, all six characters are deleted and the builder becomes
            // empty, so nothing comes before the follow text.
            int levelTagPosition = Math.max(0, thinksBuilder.toString().indexOf("level "));
            if (isConsume && levelSpan != null) {
                thinksBuilder.setSpan(levelSpan, levelTagPosition, levelTagPosition + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                thinksBuilder.replace(levelTagPosition, levelTagPosition + 6, "");
            }
            SpannableStringBuilder shareBuilder = new SpannableStringBuilder(text);
            // The follow-back suffix appears only when the follower is not the current user, the
            // current user does not already follow starId, and the current user is not the room
            // owner.
            if (userId != UserUtils.getUserId() && !FollowedStarUtils.isFollowedStar(starId) && !LiveCommonData.isOwnerMe()) {
                text += "我也 关注";
                shareBuilder = new SpannableStringBuilder(text);
                // "我也 关注" is five characters. The image covers the last two ("关注"), and the next
                // colour span covers "我也" at length - 5 to length - 3.
                shareBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getSizedBitmap(R.drawable.icon_feed_follow, DisplayUtils.dpToPx(21))), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            shareBuilder.setSpan(new ForegroundColorSpan(getNameColor(params)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), text.length() - 5, text.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ChatUserInfo info = new ChatUserInfo(params.userId, params.cuteNum, params.nickname, params.avatar, params.vipType,
                    params.userRole,  params.richLevel,false, params.family);
            ClickMobileSpan span = new ClickMobileSpan(getNameColor(params), info, false);
            span.setEnabled(true);
            shareBuilder.setSpan(span, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // joinStartOff is non-zero only in the stage-room branch. There the star's nickname
            // gets its own click span in the system colour, built from the star's NotifyData.
            if (joinStartOff > 0) {
                params = createUserInfo(star);
                ChatUserInfo info1 = new ChatUserInfo(params.userId, params.cuteNum, params.nickname, params.avatar, params.vipType,
                        params.userRole, params.richLevel,false, params.family);
                ClickMobileSpan span1 = new ClickMobileSpan(mMobileSystemColor, info1, false);
                span1.setEnabled(true);
                shareBuilder.setSpan(span1, joinStartOff, joinStartOff + star.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(thinksBuilder);
            mBuilderArray[8].append(shareBuilder);

        }
        return mBuilderArray;
    }

    private SpannableStringBuilder[] processFollowStar(FollowStarMessage message) {
        mBuilderArray = new SpannableStringBuilder[10];
        long userId = LiveCommonData.getOwnerId();
        String nickName = LiveCommonData.getStarNickName();
        String pic = LiveCommonData.getStarPicUrl();
        long level = LiveCommonData.getStarLevel();
        VipType vipType = VipType.NONE;
        // Keeps the last VipType whose getValue() is 0. If none has that value, vipType stays
        // NONE.
        VipType[] items = VipType.values();
        for (VipType item : items) {
            if (item.getValue() == 0) {
                vipType = item;
            }
        }

        ProcessUserInfo params = new ProcessUserInfo();
        params.userId = userId;
        params.userRole = 0;
        params.avatar = pic;
        params.vipType = vipType;
        params.nickname = nickName;
        params.showRich = true;
        params.badgeLevel = level;
        params.family = null;
        params.specialLevel = 0;
        params.spans = mBuilderArray;
        applyUserSpans(params);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String tip = "@我" + " " + message.getFollowStr();
        if (!StringUtils.isEmpty(tip)) {
            builder.append(tip);
            builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * When a sender is present, their badges and name, in the nickname colour, are produced
     * through applyUserSpans. The tip follows in slot 8 in the system colour. An empty tip leaves
     * an empty builder in slot 8.
     */
    private SpannableStringBuilder[] processGameTipString(Message.GameTipString model) {
        mBuilderArray = new SpannableStringBuilder[10];
        From from = model.getFrom();
        if (from != null) {
            ProcessUserInfo params = new ProcessUserInfo();
            params.userId = from.getId();
            params.userRole = from.getType();
            params.avatar = from.getPic();
            params.vipType = from.getVipType();
            params.rank = from.getMVip();
            params.nickname = params.highlighted ? mContext.getString(R.string.mysterious_person) : from.getNickName();
            params.richLevel = LevelUtils.getLevelInfo(from.getFinance()).getLevel();
            params.cuteNum = from.getCuteNum();
            params.family = from.getFamily();
            params.specialLevel = from.getGroupInfo().getGuardType();
            params.medalIds = from.getMedalList();
            params.spans = mBuilderArray;
            params.guildFlag= from.getBroker_grade();
            params.proxyFlag = from.getGuild_priv();
            params.priority=mMobileNickNameColor;
            applyUserSpans(params);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String tipString = model.getGameTipString();
        if (!StringUtils.isEmpty(tipString)) {
            builder.append(tipString);
            builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, tipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * Fills the sender's badges, guard group, new-user flags and guild data before calling
     * applyUserSpans. Without a gift picture, the tip is drawn in the system colour. With a gift
     * picture, the first "icon" in the tip becomes a 14dp image loaded from that URL, and only the
     * text after it is coloured.
     */
    private SpannableStringBuilder[] processGiftTipString(Message.GiftTipString model) {
        mBuilderArray = new SpannableStringBuilder[10];
        From from = model.getFrom();
        if (from != null) {
            ProcessUserInfo params = new ProcessUserInfo();
            params.userId = from.getId();
            params.userRole = from.getType();
            params.avatar = from.getPic();
            params.vipType = from.getVipType();
            params.rank = from.getMVip();
            params.nobleInfo = from.getNoble();
            params.nickname = params.highlighted ? mContext.getString(R.string.mysterious_person) : from.getNickName();
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(from.getFinance());
            params.richLevel = levelInfo.getLevel();
            params.richTier = levelInfo.getTier();
            params.cuteNum = from.getCuteNum();
            params.family = from.getFamily();
            params.specialLevel = from.getGroupInfo().getGuardType();
            params.medalIds = from.getMedalList();
            params.spans = mBuilderArray;
            params.isNewUser48 = from.isIs48NewUser();
            params.showNewTag = from.isIs24NewUser();
            params.guardLevel = from.getGroupInfo().getGroupLevel();
            params.guardName = from.getGroupInfo().getGroupName();
            params.priority = mMobileGiftNickNameColor;
            // Nested guild, broker and guild-info objects take precedence. The flat fields on From
            // are used only when the nested object is null.
            if (from.getGuild() != null) {
                params.proxyFlag = from.getGuild().getGuild_priv();
            } else {
                params.proxyFlag = from.getGuild_priv();
            }
            if (from.getBroker() != null) {
                params.guildFlag= from.getBroker().getGrade();
            } else {
                params.guildFlag= from.getBroker_grade();
            }
            if (from.getGuildInfo() != null) {
                params.remark = from.getGuildInfo().getGuild_name();
                params.sortOrder = from.getGuildInfo().getGuild_identity();
            } else {
                params.remark = from.getGuild_name();
                params.sortOrder = from.getGuild_identity();
            }
            applyUserSpans(params);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String tipString = model.getGiftTipString();

        if (!StringUtils.isEmpty(tipString)) {
            builder.append(tipString);
            if (TextUtils.isEmpty(model.getGiftPicUrl())) {
                builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, tipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // indexOf finds the first "icon" only. If the tip lacks it, begin is -1, which
                // setSpan rejects, so a tip that comes with a picture URL must contain the
                // placeholder.
                int begin = tipString.indexOf("icon");
                int end = tipString.indexOf("icon") + 4;
                CenterVerticalImageSpan span3 = MessageUtils.createImageSpan(mContext, null, model.getGiftPicUrl(), 0, DisplayUtils.dpToPx(14));
                span3.setShowBackground(false);
                builder.setSpan(span3, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF33")), end, tipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * Worked example: name "Amy" at level 5 gives levelStr "5级真爱粉", which has five characters. The
     * spans are then indices 0 to 3 for "恭喜 ", 3 to 6 for the name, and 6 to 17 for the rest.
     */
    private SpannableStringBuilder[] processLoveGroupTaskString(Message.LoveGroupTaskMessage model) {
        String name = model.getData().getNickName();
        // A single space replaces a null name, so the offsets below stay valid and the name span
        // has length 1.
        if (name == null) {
            name = " ";
        }
        String levelStr = model.getData().getLevel() + "级真爱粉";
        String text = "恭喜 " + name + " 成功升级为" + levelStr;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mMobileNickNameColor), 3, 3 + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 6 is the length of " 成功升级为", a space plus five characters, so this span ends exactly
        // at the end of the text.
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 3 + name.length(), 3 + name.length() + 6 + levelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray = new SpannableStringBuilder[10];
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * The text is the name, " 为火拼比赛贡献了 ", the juice count and " 柠檬汁". It is split at the end of
     * the name into two spans that both use the system colour.
     */
    private SpannableStringBuilder[] processPkString(Message.SendGiftForPKMessage model) {
        String name = model.getNickName();
        String juice = model.getJuice() + " " + "柠檬汁";
        String text = name + " 为火拼比赛贡献了 " + juice;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), name.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray = new SpannableStringBuilder[10];
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * The whole tip is coloured and also made clickable through a single JoinGroupClickSpan.
     */
    private SpannableStringBuilder[] processJoinGroupString(Message.JoinGroupTipString model) {
        String text = model.getmShowTipString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new JoinGroupClickSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray = new SpannableStringBuilder[10];
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * The leading "icon" placeholder, indices 0 to 4, becomes the broadcast drawable, created with
     * BaseApplication.appContext. Unlike the other methods, this one stores the builder itself in
     * slot 8 rather than appending it to a fresh one.
     */
    private SpannableStringBuilder[] processNoticeRecomm(NoticeRecomm model) {
        mBuilderArray = new SpannableStringBuilder[10];
        String text = "icon " + model.getNickName() + ",你的直播间已提升到平台推荐位( No." + model.getRank() + " ),位置稀有,请好好把握.";
        SpannableStringBuilder noticeBuilder = new SpannableStringBuilder(text);
        noticeBuilder.setSpan(new CenterVerticalImageSpan(BaseApplication.appContext, R.drawable.icon_broadcast), 0, "icon".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBuilderArray[8] = noticeBuilder;
        return mBuilderArray;
    }

    /**
     * If the argument is not one of the two recognised types, the defaults remain: user id 0,
     * empty nickname and level 0. In that case the tip text is the literal method name, because
     * mShutupRoom is never formatted.
     */
    private SpannableStringBuilder[] processShutupRoom(Object shutup) {
        mBuilderArray = new SpannableStringBuilder[10];
        long starId = 0;
        String nickName = "";
        String tips = "processShutupRoom";
        long level = 0;
        if (shutup != null) {

            if (shutup instanceof Message.ShutupRoom) {
                Message.ShutupRoom roomMessage = (Message.ShutupRoom) shutup;
                Message.ShutupRoom.From from = roomMessage.getData().getFrom();
                starId = from.getId();
                nickName = from.getNickname();
                // The level is derived from the total coins spent through LevelUtils. mShutupRoom
                // is then formatted with the room message's TTL.
                level = LevelUtils.getLevelInfo(from.getFinance().getCoinSpendTotal()).getLevel();
                tips = String.format(mShutupRoom, roomMessage.getData().getTtl());
            } else if (shutup instanceof RoomStarResult.ShutUp && ((RoomStarResult.ShutUp) shutup).getUserInfo() != null) {
                RoomStarResult.ShutUp roomMessage = (RoomStarResult.ShutUp) shutup;
                starId = roomMessage.getUserInfo().getId();
                nickName = roomMessage.getUserInfo().getNickName();
                level = LevelUtils.getLevelInfo(roomMessage.getUserInfo().getFinance().getCoinSpendTotal()).getLevel();
                tips = String.format(mShutupRoom, roomMessage.getTTL());
            }
        }

        VipType vipType = VipType.NONE;
        VipType[] items = VipType.values();
        for (VipType item : items) {
            if (item.getValue() == 0) {
                vipType = item;
            }
        }

        ProcessUserInfo params = new ProcessUserInfo();
        params.userId = starId;
        params.userRole = 0;
        params.avatar = "";
        params.vipType = vipType;
        params.nickname = nickName;
        params.richLevel = level;
        params.family = null;
        params.specialLevel = 0;
        params.spans = mBuilderArray;
        applyUserSpans(params);

        // Prefixes the tip with two spaces. The system colour covers the whole string, spaces
        // included.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + tips);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, ("  " + tips).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * A null model skips allocation and returns whatever mBuilderArray already holds. Null names
     * become empty strings, so the lengths used below are always defined.
     */
    private SpannableStringBuilder[] processShutUp(Message.ShutUpModel model) {
        if (model != null) {
            Message.ShutUpModel.Data data = model.getData();
            String fromName = StringUtils.nullToEmpty(data.getFromName());
            String toName = StringUtils.nullToEmpty(data.getToName());
            long time = data.getTime();
            mBuilderArray = new SpannableStringBuilder[10];
            String text = toName + " 被 " + fromName + " 禁言 " + time + "分钟 ";
            mBuilderArray[8] = new SpannableStringBuilder(text);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, toName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts after the target name plus mSpace, so mSpace itself is not
            // coloured here. For example, toName "Amy" with a one-character mSpace starts the span
            // at index 4.
            mBuilderArray[8].setSpan(new ForegroundColorSpan(mMobileSystemColor), (toName + mSpace).length(), mBuilderArray[8].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return mBuilderArray;
    }

    /**
     * Null data returns a fresh empty array without touching mBuilderArray; the constructor then
     * stores that array. The kick text is plain, with no colour spans.
     */
    private SpannableStringBuilder[] processKick(Message.KickModel model) {
        if (model.getData() == null) {
            return new SpannableStringBuilder[10];
        }
        mBuilderArray = new SpannableStringBuilder[10];
        if (model.getData() != null) {
            String fromName = model.getData().getFromName();
            String toName = model.getData().getToName();
            // Converts minutes to milliseconds for formatAgeShort. For example, 5 minutes becomes
            // 5 * 60 * 1000 = 300000 ms.
            String time = TimeUtils.formatAgeShort(model.getData().getMinute() * 60 * 1000L);
            mBuilderArray[8] = new SpannableStringBuilder(toName + mSpace + " 被 " + mSpace
                    + fromName + mSpace + " 踢出房间 " + time);
        }
        return mBuilderArray;
    }

    /**
     * Worked example: message "Hi" becomes "Hi，", which has length 3. The four-character "点击查看"
     * then covers indices 3 to 7, where it gets an underline and a LoginSpan. The message part
     * uses mMobileTextColor.
     */
    private SpannableStringBuilder[] processStarToUserString(Message.PrivateMessageFromStarToUser model) {
        String shareString = model.getMessage() + "，";
        SpannableStringBuilder builder = new SpannableStringBuilder(shareString + "点击查看");
        int begin = shareString.length();
        int end = shareString.length() + 4;
        builder.setSpan(new ForegroundColorSpan(mMobileTextColor), 0, shareString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new LoginSpan(mMobileSystemColor, mMobileTextColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBuilderArray = new SpannableStringBuilder[10];
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * Slot 2 holds the server message in the system colour. Slot 8 holds mSpace plus the success
     * text in mGiftGetColor.
     */
    private SpannableStringBuilder[] processRedPacketString(Message.DrawRedPacketSuccessMessage model) {
        String text = model.getMessage();
        String succeed = mSpace + "抢到了1个红包 ";
        mBuilderArray = new SpannableStringBuilder[10];
        mBuilderArray[2] = new SpannableStringBuilder(text);
        mBuilderArray[8] = new SpannableStringBuilder(succeed);
        mBuilderArray[2].setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBuilderArray[8].setSpan(new ForegroundColorSpan(mGiftGetColor), 0, succeed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mBuilderArray;
    }

    /**
     * Nothing is written to slot 8 when there is no sender, so the text appears only together with
     * the sender's spans built by applyUserSpans.
     */
    private SpannableStringBuilder[] processRedPacketString(Message.SendRedPacketFromSomeoneMessage model) {
        mBuilderArray = new SpannableStringBuilder[10];
        From from = model.getFrom();
        if (from != null) {
            ProcessUserInfo params = new ProcessUserInfo();
            params.userId = from.getId();
            params.userRole = from.getType();
            params.avatar = from.getPic();
            params.vipType = from.getVipType();
            params.rank = from.getMVip();
            params.nickname = params.highlighted ? mContext.getString(R.string.mysterious_person) : from.getNickName();
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(from.getFinance());
            params.richLevel = levelInfo.getLevel();
            params.richTier = levelInfo.getTier();
            params.cuteNum = from.getCuteNum();
            params.family = from.getFamily();
            params.showNewTag = from.isIs24NewUser();
            params.specialLevel = from.getGroupInfo().getGuardType();
            params.medalIds = from.getMedalList();
            params.spans = mBuilderArray;
            params.isNewUser48 = from.isIs48NewUser();
            params.priority = mMobileNickNameColor;
            applyUserSpans(params);
            // The packet name is wrapped in literal double quotes. The entire line, including the
            // two leading spaces, gets the system colour.
            String text = "  送给大家" + model.getRedPacketTotal() + "个\"" + model.getRedPacketName() + "\"红包，赶紧来抢啊！";
            mBuilderArray[8] = new SpannableStringBuilder(text);
            mBuilderArray[8].setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, mBuilderArray[8].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mBuilderArray;
    }

    /**
     * Strips square brackets from linked phrases and adds "-" placeholders for the optional
     * leading and trailing icons. It then underlines the phrases when a URL is set, colours the
     * whole line, and finally turns the placeholders into images. Null data or an empty message
     * leaves an empty builder in slot 8.
     */
    private SpannableStringBuilder[] processRoomAnnouncementString(RoomAnnouncementResult.AnnouncementContent data) {
        SpannableStringBuilder announcementBuilder = new SpannableStringBuilder();
        mBuilderArray = new SpannableStringBuilder[10];
        if (data != null && !StringUtils.isEmpty(data.getMsg())) {
            String text = data.getMsg();
            //颜色值为空或过短时使用默认颜色
            String colorStr = !TextUtils.isEmpty(data.getMsg_color()) && data.getMsg_color().length() > 6 ? data.getMsg_color() : "#B3FFFFFF";
            // The lookbehind matches the text after each "[" up to the next "]". For example, "See
            // [rules] now" yields "rules".
            Pattern p = Pattern.compile("(?<=\\[)[^\\]]+");
            Matcher m = p.matcher(text);
            // groupCount() is 0 for a pattern without capturing groups. The argument only sets the
            // initial capacity, and the list grows as find() adds entries.
            List<String> urlList = new ArrayList<>(m.groupCount());
            while (m.find()) {
                urlList.add(m.group());
            }
            for (String url : urlList) {
                // Continuing the example, "[rules]" becomes "rules", giving "See rules now".
                // String.replace removes every occurrence of that bracketed text.
                text = text.replace("[" + url + "]", url);
            }

            StringBuilder sb = new StringBuilder();
            //如果含有前置icon，刷上固定占位符
            if (!TextUtils.isEmpty(data.getHour_icon())) {
                sb.append("-");
            }
            sb.append(text);

            //如果含有尾部icon，刷上固定占位符
            if (!TextUtils.isEmpty(data.getFinal_img_btn())) {
                sb.append("-");
            }
            announcementBuilder = new SpannableStringBuilder(sb);

            if (!TextUtils.isEmpty(data.getUrl()) && urlList.size() > 0) {
                for (String url : urlList) {
                    // indexOf finds the first occurrence in sb, so the leading placeholder shift
                    // is already included. If the same phrase appears twice, both loop passes
                    // underline the first occurrence.
                    int streamBegin = sb.indexOf(url);
                    int streamEnd = url.length() + streamBegin;
                    announcementBuilder.setSpan(new UnderlineSpan(), streamBegin, streamEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            try {
                // Color.parseColor throws IllegalArgumentException for unknown formats. The catch
                // below then applies the system colour to the same range.
                announcementBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) { //如果出现格式问题崩溃，预防保护
                announcementBuilder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //用图标替换首尾占位符
            if (!TextUtils.isEmpty(data.getHour_icon())) {
                // The leading placeholder is index 0 to 1, and the trailing one is the last
                // character. Each falls back to a bundled drawable through
                // createImageSpanWithDefault.
                announcementBuilder.setSpan(MessageUtils.createImageSpanWithDefault(mContext, null, data.getHour_icon(), 0, DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height), R.drawable.icon_announcement_hint), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(data.getFinal_img_btn())) {
                announcementBuilder.setSpan(MessageUtils.createImageSpanWithDefault(mContext, null, data.getFinal_img_btn(), 0, DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height), R.drawable.icon_announcement_open), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(announcementBuilder);
        return mBuilderArray;
    }

    /**
     * Both spans use the system colour and are split at the end of the user text. With user "Amy",
     * they cover indices 0 to 3 and 3 to the end.
     */
    private SpannableStringBuilder[] processUserAction(String user, String action) {
        mBuilderArray = new SpannableStringBuilder[10];
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String message = user + action;
        builder.append(message);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), 0, user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mMobileSystemColor), user.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * A null or empty string leaves an empty builder in slot 8. Otherwise the whole text takes the
     * given colour.
     */
    private SpannableStringBuilder[] processString(String tips, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        mBuilderArray = new SpannableStringBuilder[10];
        if (!StringUtils.isEmpty(tips)) {
            builder.append(tips);
            builder.setSpan(new ForegroundColorSpan(color), 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);
        return mBuilderArray;
    }

    /**
     * Builds the big-spender announcement. A hidden sender is shown only as a fixed label;
     * otherwise the sender's nickname is shown in the name colour. A privilege recommendation
     * names the recipient, while a gift send shows the gift name, icon and count. The line ends
     * with the countdown duration from the ShenHao config.
     */
    private SpannableStringBuilder[] processShenhaoData(Message.ShenhaoRefreshData model) {
        mBuilderArray = new SpannableStringBuilder[10];
        Message.ShenhaoRefreshData.Data data = model.getmData();
        SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        ProcessUserInfo params = new ProcessUserInfo();

        boolean isPrivilege = data.getRecom_type() == 1;
        boolean isPrivate = data.getFrom().isHide();
        params.guardLevel = 0;

        // Compares the vip value as a string, so only a vip of 2 marks super VIP. That sets
        // vipType, which getNameColor reads from params.
        boolean isSuperVip = "2".equals(String.valueOf(data.getFrom().getVip()));
        params.showVip = isSuperVip;
        if (params.showVip) {
            params.vipType = VipType.SUPER_VIP;
        }

        // The recipient's id is compared with old_room_id. For a gift send, a match selects the
        // "refresh" wording below instead of the "start" wording.
        boolean isSameRoom = data.getTo().getId() == data.getOld_room_id();

        //设置神秘人是否显示
        if (isPrivate) {
            mBuilder.append(" 神秘人 ");
        } else {
            mBuilder.append(" 神豪 ");
            // The name span covers the nickname and its trailing space, measured from the builder
            // length before and after the append.
            int beginIndex = mBuilder.length();
            mBuilder.append(data.getFrom().getNickname() + " ");
            int endIndex = mBuilder.length();
            mBuilder.setSpan(new ForegroundColorSpan(getNameColor(params)), beginIndex, endIndex , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //判断内容：特权推荐或送出的礼物
        if (isPrivilege) {
            mBuilder.append("对 ");
            int privilegeColor = params.vipType == VipType.SUPER_VIP ? Color.parseColor("#FFAA9AFF") : Color.parseColor("#AA9AFF");
            int beginIndex = mBuilder.length();
            mBuilder.append(data.getTo().getNickname());
            int endIndex = mBuilder.length();
            mBuilder.setSpan(new ForegroundColorSpan(privilegeColor), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append(" 进行了特权推荐，");
        } else {
            // Looks up the gift by id to get its name and picture URL. The icon span from
            // buildGiftIconSpan is appended next.
            GiftListResult.Gift gift = GiftUtils.findGiftById(data.getGift_id());
            mBuilder.append("送出  " + gift.getName());
            mBuilder.append(GiftUtils.buildGiftIconSpan(mContext, data.getGift_id()));
            // Overlays a 14dp image loaded from the gift's picture URL on the last character. That
            // character belongs to the icon span text just appended.
            mBuilder.setSpan(MessageUtils.createImageSpan(mContext, null, gift.getPicUrl(), 0, DisplayUtils.dpToPx(14)),
                    mBuilder.length() - 1, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append(" X " + data.getGift_count());
        }

        ShenHaoCongfig congfig = PropertiesUtils.getShenHaoConfig();
        if (isSameRoom && !isPrivilege) {
            mBuilder.append(" 现已刷新全平台的神豪推荐位展示倒计时" + congfig.getDuration() + "秒！");
        } else {
            mBuilder.append(" 现已开启全平台的神豪推荐位展示倒计时" + congfig.getDuration() + "秒！");
        }

        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(mBuilder);
        return mBuilderArray;
    }
}
