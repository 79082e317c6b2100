/*
 * Turns a received chat message into the ten-slot segment array. Sender segments come from
 * applyUserSpans. These may be followed by an action word in slot 4, a star icon in slot 5 and a
 * clickable receiver name in slot 6, and the body always goes in slot 8. Both constructors pass
 * rootView to the superclass and to processUserMessage. Only the second supplies a listener for
 * the body's click span; the first passes null. One ProcessUserInfo first describes the sender.
 * Its guard and VIP fields are then overwritten with the receiver's values, and the object is
 * passed to getNameColor to colour the receiver's name. A null model or a model without a sender
 * yields an all-null array.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.modules.live.LiveCommonData;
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

public class UserMessageString extends MobileChatString {

    public UserMessageString(Message.ReceiveModel receiveModel, View rootView){
        super(rootView);
        mBuilderArray = processUserMessage(receiveModel, rootView, null);
    }

    public UserMessageString(Message.ReceiveModel receiveModel, View rootView, MobileChatView.ChatViewCallListener listener){
        super(rootView);
        mBuilderArray = processUserMessage(receiveModel, rootView, listener);
    }

    /**
     * 处理用户消息
     */
    private SpannableStringBuilder[] processUserMessage(Message.ReceiveModel receiveModel, View rootView, MobileChatView.ChatViewCallListener listener){
        // Returns an array of nulls without touching the field; the constructor then stores
        // whatever is returned.
        if (receiveModel == null){
            return new SpannableStringBuilder[10];
        }
        mBuilderArray = new SpannableStringBuilder[10];

        // Without a sender nothing is built, not even the message body.
        if (receiveModel.getFrom() != null) {
            From from = receiveModel.getFrom();
            UserMessageString.ProcessUserInfo fromInfo = new UserMessageString.ProcessUserInfo();
            //标准的对象信息
            if (receiveModel.getLevel() >= 0) {

                if (from != null) {
                    fromInfo.isUserMessage = true;
                    fromInfo.userId = from.getId();
                    // Set provisionally from the model; it is overwritten further down by the
                    // level derived from the sender's coin spend.
                    fromInfo.richLevel = receiveModel.getLevel();
                    fromInfo.avatar = from.getPic();
                    fromInfo.vipType = from.getVipType();
                    fromInfo.rank = from.getMVip();
                    fromInfo.showLevel = true;
                    fromInfo.userRole = from.getType();
                    fromInfo.specialLevel = from.getGroupInfo().getGuardType();

                    fromInfo.nickname = fromInfo.highlighted ? mContext.getString(R.string.mysterious_person) : from.getNickName();

                    // In a private message sent by the current user, the sender name shows as 您
                    // and isPrivateSelf is set. In every other case the flag is cleared.
                    if(receiveModel.getTo()!=null && receiveModel.getTo().getPrivate() &&
                            from.getId()==UserUtils.getUserId() ){
                        fromInfo.nickname = "您";
                        fromInfo.isPrivateSelf = true;
                    }else {
                        fromInfo.isPrivateSelf = false;
                    }
                    LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(receiveModel.getFrom().getSpendCoin());

                    fromInfo.richLevel = levelInfo.getLevel();
                    fromInfo.richTier = levelInfo.getTier();


                    fromInfo.nobleInfo = from.getNoble();
                    fromInfo.guardLevel = receiveModel.getFrom().getGroupInfo().getGroupLevel();

                    fromInfo.guardName = receiveModel.getFrom().getGroupInfo().getGroupName();

                    // For the room owner, the badge comes from the star level. The benefit total
                    // is used when finance is missing or marked as created from null, and the
                    // finance object is used otherwise.
                    if (fromInfo.userId == LiveCommonData.getOwnerId()) {
                        if (from.getFinance() == null || from.getFinance().isCreateByNull()) {
                            fromInfo.badgeLevel = LevelUtils.getStarLevelInfo(receiveModel.getFrom().getBenefitTotal()).getLevel();
                        } else {
                            LevelUtils.LevelInfo staritem =  LevelUtils.getStarLevelInfo(from.getFinance());
                            fromInfo.badgeLevel = staritem.getLevel();
                        }
                        fromInfo.showLevel = true;
                    }
                    fromInfo.cuteNum = from.getCuteNum();
                    fromInfo.medalIds = receiveModel.getFrom().getDecorator().getMedal();//勋章

                    fromInfo.isNewUser48 = from.isIs48NewUser();
                    fromInfo.showNewTag = from.isIs24NewUser();
                    fromInfo.family = from.getFamily();
                    // Here and in the next two checks, the nested guild, broker and guild-info
                    // objects take precedence over the flat fields on the sender.
                    if (from.getGuild() != null) {
                        fromInfo.proxyFlag = from.getGuild().getGuild_priv();
                    }else{
                        fromInfo.proxyFlag = from.getGuild_priv();
                    }
                    if (from.getBroker() != null) {
                        fromInfo.guildFlag = from.getBroker().getGrade();
                    }else{
                        fromInfo.guildFlag = from.getBroker_grade();
                    }
                    if (from.getGuildInfo() != null) {
                        fromInfo.remark = from.getGuildInfo().getGuild_name();
                        fromInfo.sortOrder = from.getGuildInfo().getGuild_identity();
                    }else{
                        fromInfo.remark = from.getGuild_name();
                        fromInfo.sortOrder = from.getGuild_identity();
                    }
                    fromInfo.platform = from.getS();
                }

                // Sits inside the level check, so when the level is negative the sender slots stay
                // null.
                fromInfo.spans = mBuilderArray;
                applyUserSpans(fromInfo);
            }

            //接收方的对象信息
            if (receiveModel.getTo() != null && !TextUtils.isEmpty(receiveModel.getTo().getNickName())){
                To to = receiveModel.getTo();
                // These writes come after applyUserSpans, so the sender segments keep the sender's
                // values. They only affect the getNameColor call below, which colours the
                // receiver's name.
                fromInfo.specialLevel = to.getGroupInfo().getGuardType();
                fromInfo.guardLevel = to.getGroupInfo().getGroupLevel();
                fromInfo.guardName = to.getGroupInfo().getGroupName();
                fromInfo.vipType = to.getVipType();

                String toNickName;
                // The current user as receiver is shown as 我, while the ChatUserInfo below keeps
                // the real nickname for the click target.
                if (to.getId() == UserUtils.getUserId()){
                    toNickName = "我";
                }else{
                    toNickName = to.getNickName();
                }
                ChatUserInfo toUserInfo = new ChatUserInfo(to.getId(), to.getCuteNum(), to.getNickName(), to.getPic(), to.getVipType(),
                        to.getType(), to.getLevel(), false, to.getFamily());

                //name part
                String giftDesc = mContext.getString(R.string.at);
                // In a private message, if the at string is A, the sending user sees 悄悄, a space
                // and then A, while everyone else sees a space, 悄悄 and then A.
                if (to.getPrivate()) {

                    if (receiveModel.getFrom() != null && receiveModel.getFrom().getId() == UserUtils.getUserId()){
                        giftDesc = "悄悄 "+giftDesc;
                    }else{
                        giftDesc = " 悄悄"+giftDesc;
                    }
                }
                // Slot 4 gets no colour span here, unlike the gift lines.
                mBuilderArray[4] = new SpannableStringBuilder(giftDesc);
                //star_level
                long ownerId = LiveCommonData.getOwnerId();
                // The star icon appears only for star-role receivers other than the current user,
                // using icon_mobile_star for the room owner and icon_mobile_star_other for anyone
                // else.
                if (to.getId() != UserUtils.getUserId() && to.getType() == UserRole.STAR.getValue()){
                    int level_size = DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height);
                    int resourceId = (to.getId() == ownerId) ? R.drawable.icon_mobile_star : R.drawable.icon_mobile_star_other;

                    Bitmap starLevelIcon = BitmapUtils.decodeScaledBitmap(mContext.getResources(),
                            resourceId, 0, level_size);
                    // The span end of 8 equals the length of the placeholder text, so changing the
                    // text means changing the end too.
                    mBuilderArray[5] = new SpannableStringBuilder("starIcon");
                    mBuilderArray[5].setSpan(new CenterVerticalImageSpan(mContext, starLevelIcon), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                int nameColor =  BaseChatString.mMobileTextColor;
                // A receiver who is the current user keeps the plain text colour; any other
                // receiver is coloured by getNameColor from the receiver-adjusted fromInfo.
                if (to.getId() != UserUtils.getUserId()){
                    nameColor = getNameColor(fromInfo);
                }
                ClickMobileSpan clickMobileSpan = new ClickMobileSpan(nameColor, toUserInfo,  false);//点击用户名称
                clickMobileSpan.setEnabled(true);

                mBuilderArray[6] = new SpannableStringBuilder(toNickName);
                mBuilderArray[6].setSpan(clickMobileSpan, 0, toNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //消息内容
            SpannableStringBuilder spannableStringContent;

            // For a level-up, slot 0 gets the 恭喜 prefix and the body becomes a congratulation
            // naming the star's room, so the message content is ignored.
            if (receiveModel.isLevelUp()) {
                String levelUpString = "恭喜 ";
                mBuilderArray[0] = new SpannableStringBuilder(levelUpString);
                spannableStringContent = new SpannableStringBuilder(BaseChatString.mSpace + "在" + LiveCommonData.getStarNickName() + "直播间成功升级 ");

            }else{
                spannableStringContent = new SpannableStringBuilder(BaseChatString.mSpace + receiveModel.getContent()+" ");
            }

            // Emoticon codes are replaced across the whole body before it is copied into slot 8.
            EmoticonUtils.loadEmoticon(mContext, rootView, spannableStringContent, 0, spannableStringContent.length(),
                    BaseChatString.mMobileTextColor, com.zallevan.android.R.array.expression_codes, false);
            mBuilderArray[8] = new SpannableStringBuilder();
            mBuilderArray[8].append(spannableStringContent);

            int startOffset = 0;
            // Without a redirect URL the click span receives the body text itself, and with one it
            // receives the URL. Slot 8 holds only the body, so both spans cover the same full
            // range.
            if (StringUtils.isEmpty(receiveModel.getRedirectUrl())) {
                mBuilderArray[8].setSpan(new ClickMobileSpan(BaseChatString.mMobileTextColor, spannableStringContent, listener), startOffset, mBuilderArray[8].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                mBuilderArray[8].setSpan(new ClickMobileSpan(BaseChatString.mMobileTextColor, receiveModel.getRedirectUrl(), listener), startOffset, spannableStringContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The white foreground is added after the click span and covers the same range.
            mBuilderArray[8].setSpan(new ForegroundColorSpan(Color.WHITE), startOffset, spannableStringContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return mBuilderArray;
    }

    /**
     * 重复显示*
     *
     * @param count 显示成*的次数
     */
    private static String getCountedAsterisks(int count) {
        // Returns an empty string for a count of zero or less. For example, a count of 3 gives
        // three asterisks.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append("*");
        }
        return builder.toString();
    }




}
