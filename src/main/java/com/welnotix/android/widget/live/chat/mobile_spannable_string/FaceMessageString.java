/*
 * Builds the styled text pieces for a seat-face chat message. The two constructors differ only in
 * whether a click listener is passed on. buildBuilderArray returns ten empty slots for a null
 * message or a message without a sender. Otherwise it fills a ProcessUserInfo and passes it to
 * applyUserSpans, when the sender level is not negative. It then puts the content into slot 8,
 * with emoticons rendered and a click span over the whole text.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.chat.MobileChatView;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

public class FaceMessageString extends MobileChatString {

    /**
     * Passes a null listener, so the click span below receives null.
     */
    public FaceMessageString(Message.ChatRoomSeatFace memberSpeak, View currentTextView) {
        super(currentTextView);
        mBuilderArray = buildBuilderArray(memberSpeak, currentTextView, null);
    }

    private SpannableStringBuilder[] buildBuilderArray(Message.ChatRoomSeatFace memberSpeak, View currentTextView, MobileChatView.ChatViewCallListener listener) {

        if (memberSpeak == null) {
            return new SpannableStringBuilder[10];
        }

        SpannableStringBuilder speakBuilder;
        From fromUser;
        mBuilderArray = new SpannableStringBuilder[10];

        if (memberSpeak.getmData().getFrom() != null) {
            fromUser = memberSpeak.getmData().getFrom();

            // 用户信息
            int fromUserLevel = memberSpeak.getmData().getFromUserLevel();
            // A negative level skips the user spans, but the content line is still built.
            if (fromUserLevel >= 0) {
                ProcessUserInfo info = new ProcessUserInfo();

                if (null != fromUser) {
                    info.isLeft = true;
                    info.userId = fromUser.getId();
                    info.avatar = fromUser.getPic();
                    info.vipType = fromUser.getVipType();
                    info.rank = fromUser.getMVip();
                    info.userRole = fromUser.getType();
                    info.specialLevel = fromUser.getGroupInfo().getGuardType();
                    info.nickname = info.highlighted ? mContext.getString(R.string.mysterious_person) : fromUser.getNickName();
                    info.muted = false;
                    info.richLevel = memberSpeak.getmData().getFromUserLevel();
                    info.guardLevel = memberSpeak.getmData().getFrom().getGroupInfo().getGroupLevel();
                    info.guardName = memberSpeak.getmData().getFrom().getGroupInfo().getGroupName();
                    // Only the room owner gets the star-level badge and showRich set.
                    if (info.userId == LiveCommonData.getOwnerId()) {
                        info.badgeLevel = LiveCommonData.getStarLevel();
                        info.showRich = true;
                    }
                    info.cuteNum = fromUser.getCuteNum();
                    info.medalIds = fromUser.getMedalList();
                    info.isNewUser48 = fromUser.isIs48NewUser();
                    info.guildFlag = fromUser.getBroker_grade();
                    info.proxyFlag = fromUser.getGuild_priv();
                }

                info.spans = mBuilderArray;
                applyUserSpans(info);
            }

            // 设置发言内容部分
            int differentLength = 0;
            // The content is wrapped with a leading mSpace and a trailing space, for example
            // mSpace + "hi" + " ".
            speakBuilder = new SpannableStringBuilder(BaseChatString.mSpace + memberSpeak.getmData().getContent() + " ");
            EmoticonUtils.loadEmoticon(mContext, currentTextView, speakBuilder, differentLength,
                    speakBuilder.length(), BaseChatString.mMobileTextColor,
                    com.zallevan.android.R.array.expression_codes, false);

            // Appending a Spanned copies its spans, so the emoticon spans carry over into the new
            // slot-8 builder.
            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(speakBuilder);

            // 设置点击事件
            ClickMobileSpan clickMobileSpan = new ClickMobileSpan(BaseChatString.mMobileTextColor, speakBuilder, listener);
            // The click span covers every character of the content, so a tap anywhere on it
            // reaches the listener.
            mBuilderArray[8].setSpan(clickMobileSpan, 0, speakBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return mBuilderArray;
    }

    /**
     * Returns a string of count asterisks; zero or a negative count gives an empty string.
     */
    private static String getCountedAsterisks(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    /**
     * Same build as the two-argument constructor, but taps on the content reach the given
     * listener.
     */
    public FaceMessageString(Message.ChatRoomSeatFace memberSpeak, View currentTextView, MobileChatView.ChatViewCallListener listener) {
        super(currentTextView);
        mBuilderArray = buildBuilderArray(memberSpeak, currentTextView, listener);
    }

}
