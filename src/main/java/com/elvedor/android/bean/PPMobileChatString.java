/*
 * Builds the decorated sender prefix and nickname of a live-room chat line as Android spannable
 * text. processUserType takes a ProcessUserInfo and adds a suffix to the nickname. When infoType
 * is 1 it starts from a template of space-separated placeholder words and handles them in a fixed
 * order, turning each into an icon, tag or click span when the user qualifies and cutting it out
 * otherwise. The prefix and nickname go into fixed slots of the caller's builders array, coloured
 * by getNameColor. init sets up the three click spans and the icon height once per instance, and
 * every processed line reuses them.
 */
package com.elvedor.android.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_event.CuteNumClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.GuardClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.TagImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.VipClickSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

public class PPMobileChatString extends BaseChatString {
    /**
     * Holds the view given to the one-argument constructor; the no-argument constructor leaves it
     * null.
     */
    private View mAttachViewRef;
    /**
     * Pixel height taken from a dimension resource; used as the height of the group-level, badge,
     * entry-name and cute-number spans.
     */
    private int iconHight;
    private VipClickSpan mVipClickSpan;
    private GuardClickSpan mGuardClickSpan;
    private CuteNumClickSpan mCuteNumClickSpan;

    public PPMobileChatString(View attachViewRef) {
        init(attachViewRef);
    }

    public PPMobileChatString() {
        init(null);
    }

    /**
     * Both constructors go through here, so the click spans exist before processUserType runs, and
     * the same span objects are attached to every line this instance builds.
     */
    private void init(View attachViewRef) {
        mVipClickSpan = new VipClickSpan();
        mGuardClickSpan = new GuardClickSpan();
        mCuteNumClickSpan = new CuteNumClickSpan();
        mAttachViewRef = attachViewRef;

        iconHight = DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height);
    }

    /**
     * Starts from white and switches to the gold value #FFFAA1 in three cases. Those cases are
     * user id 0, the current user when PLATFORMROLEKt.isPeiPei() is true, and anyone other than
     * the current user when it is false. For example, with isPeiPei() false and userId equal to
     * the current user's non-zero id, no case applies and the result is white.
     */
    protected int getNameColor(long userId) {
        String defaultColor = "#FFFFFF";
        if (userId == 0) {
            defaultColor = "#FFFAA1";
        }
        if (PLATFORMROLEKt.isPeiPei() && userId == UserUtils.getUserId()) {
            defaultColor = "#FFFAA1";
        }

        if (!PLATFORMROLEKt.isPeiPei() && userId != UserUtils.getUserId()) {
            defaultColor = "#FFFAA1";
        }
        return Color.parseColor(defaultColor);
    }

    /**
     * Returns without doing anything when info or info.builders is null. Otherwise builders must
     * have index 2 when isFromUserFlag is true, or index 7 when it is false, because those slots
     * are written or read below.
     */
    protected void processUserType(ProcessUserInfo info) {
        String blank = " ";
        String space = ": ";
        if (info == null) {
            return;
        }

        if (info.builders == null) {
            return;
        }
        // The current user's own name becomes "我: " unless nickNameType is 1. For a nickNameType
        // of 1, the real name gets a single trailing space. Other users keep their name followed
        // by either a space or ": ".
        if (info.id == UserUtils.getUserId()) {
            if (info.nickNameType == 1) {
                info.nickName = info.nickName + blank;
            } else {
                info.nickName = "我" + space;
            }

        } else {
            if (info.nickNameType == 1) {
                info.nickName = info.nickName + blank;
            } else {
                info.nickName = info.nickName + space;
            }
        }
        long ownerId = LiveCommonData.getOwnerId();

        // Built after the suffix step, so the click span's user info carries the nickname with its
        // space or ": " attached.
        final ChatUserInfo chatUserInfo = new ChatUserInfo(info.id, info.cuteNum, info.nickName,info.userPic, info.vipType, info.type, info.level, false, info.family);
        // When isShowlevel is false the level placeholder is left out of the template entirely.
        String levelStr = "level ";
        if (!info.isShowlevel) {
            levelStr = "";
        }
        final SpannableStringBuilder builder;

        // Only infoType 1 gets the placeholder template. For any other value the builder stays
        // empty, no token check below matches, and the stored prefix is empty.
        if (info.infoType == 1) {
            builder = new SpannableStringBuilder("is48NewUser star userRole guard admin vip badge spendMost groupLevel digitalLevel " + levelStr + "sociaty enter cuteNum ");
        }else{
            builder = new SpannableStringBuilder();
        }
        // Token checks use this snapshot of the starting template. Positions, however, are looked
        // up again in the live builder each time, because earlier steps may have shortened it or
        // changed text lengths.
        String tempStr = builder.toString();
        final AudienceListResult audienceListResult = LiveCommonData.getAudienceResult();

        if(tempStr.contains("is48NewUser ")) {
            // Math.max keeps a missing token's -1 from becoming a negative index.
            int index = Math.max(0, builder.toString().indexOf("is48NewUser "));
            if(info.is48NewUser && LiveCommonData.getOwnerId()==UserUtils.getUserId()){
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.is_48_hr_new_user);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                // A span covers the token minus its trailing space, so the space stays as a gap
                // after the icon. Here that is 12 - 1 = 11 characters, "is48NewUser".
                builder.setSpan(span, index, index + 12 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                // Removing a token cuts the word and its trailing space together, so no empty gap
                // is left behind.
                builder.replace(index, index + 12, "");
            }
        }


        if (tempStr.contains("groupLevel ")) {
            int index = Math.max(0, builder.toString().indexOf("groupLevel "));
            // A positive groupLevel is drawn by LevelSpanUtils with the room's love-group name;
            // zero or a negative value removes the token.
            if (info.groupLevel > 0) {
                builder.setSpan(LevelSpanUtils.createGuardLevelSpan(mContext, info.groupLevel, iconHight, 10, LiveCommonData.getLoveGroupName(), info.groupLevel), index, index + 11 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.replace(index, index + 11, "");
            }
        }


        if (tempStr.contains("spendMost ")) {
            int index = Math.max(0, builder.toString().indexOf("spendMost "));
            // Ranks 1 to 3 from LiveCommonData are checked in order, and the first match picks the
            // icon. isShowSpendMost set to false removes the token whatever the rank.
            if (info.isShowSpendMost && info.id == LiveCommonData.getTopSpenderId(1)) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_message_top1);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 10 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.isShowSpendMost && info.id == LiveCommonData.getTopSpenderId(2)) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_message_top2);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 10 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.isShowSpendMost && info.id == LiveCommonData.getTopSpenderId(3)) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_message_top3);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 10 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.replace(index, index + 10, "");
            }
        }

        // The digitalLevel token is always stripped.
        if (tempStr.contains("digitalLevel ")) {
            int index = Math.max(0, builder.toString().indexOf("digitalLevel "));
            builder.replace(index, index + 13, "");
        }

        // The level token is stripped when present. When isShowlevel is false it was never added,
        // so no level text remains in either case.
        if (tempStr.contains(levelStr) && info.isShowlevel) {
            int index = Math.max(0, builder.toString().indexOf(levelStr));
            builder.replace(index, index + levelStr.length(), "");
        }


        if (tempStr.contains("guard ")) {
            int index = Math.max(0, builder.toString().indexOf("guard "));
            // The guard icon shows if the info says so or if the id is in the room's guard list.
            // The guard click span is laid over the same range as the icon.
            boolean isGuard = AudienceUtils.isGuard(info.id, LiveCommonData.getGuardList());
            if (info.isGuard || isGuard) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_guard);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 6 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (mGuardClickSpan != null) {
                    builder.setSpan(mGuardClickSpan, index, index + 6 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else {
                builder.replace(index, index + 6, "");
            }
        }

        if (tempStr.contains("admin ")) {
            int index = Math.max(0, builder.toString().indexOf("admin "));
            // The admin icon needs isShowAdmin, a loaded audience result, and the id listed as an
            // admin in that result.
            if (info.isShowAdmin && audienceListResult != null && AudienceUtils.isAdmin(info.id, audienceListResult)) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_manager);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 6 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.replace(index, index + 6, "");
            }
        }

        if (tempStr.contains("userRole ")) {

            int index = Math.max(0, builder.toString().indexOf("userRole "));
            // Operator and police roles always get their icon. The proxy role gets one of two
            // icons, chosen first by guild_priv == 1 and then by broker_grade == 1, and is removed
            // when neither holds. Any other role removes the token.
            if (info.type == UserRole.OPERATER.getValue()) {

                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.iconl_mobile_operations_personne);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 9 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (info.type == UserRole.PROXY.getValue()) {

                if (info.guild_priv == 1) {
                    Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_proxy_g);
                    CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                    builder.setSpan(span, index, index + 9 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (info.broker_grade == 1) {
                    Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_proxy);
                    CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                    builder.setSpan(span, index, index + 9 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.replace(index, index + 9, "");
                }

            } else if (info.type == UserRole.POLICE.getValue()) {

                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_police);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 9 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                builder.replace(index, index + 9, "");
            }

        }

        if (tempStr.contains("badge ")) {
            int index = Math.max(0, builder.toString().indexOf("badge "));
            SpannableStringBuilder builderBadge = new SpannableStringBuilder();
            // Badge ids not found in the cache are skipped. If none are found, the token is
            // removed the same way as an empty array.
            if (info.badgeArray != null && info.badgeArray.length > 0) {
                for (int i = 0; i < info.badgeArray.length; i++) {
                    UserBadgeResult.Data data = Cache.findBadgeById2(info.badgeArray[i]);
                    if (data != null) {
                        // Each found badge is "badge " with an image span over all six characters,
                        // plus one extra space unless it sits at the array's last position.
                        String temp = "badge " + " ";
                        if (i == info.badgeArray.length - 1) {
                            temp = "badge ";
                        }
                        SpannableStringBuilder builderItem = new SpannableStringBuilder(temp);
                        builderItem.setSpan(MessageUtils.createScaledImageSpan(this.mContext, null, data.getmPicUrl(), this.iconHight), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builderBadge.append(builderItem);
                    }
                }

                if (builderBadge.length() > 0) {
                    // Only the five letters are replaced, so the template's own trailing space
                    // follows the last badge. For example, two found badges give 13 characters:
                    // spans at [0,6) and [7,13), with the kept space after them.
                    builder.replace(index, index + 6 - 1, builderBadge);
                } else {
                    builder.replace(index, index + 6, "");
                }

            } else {
                builder.replace(index, index + 6, "");
            }
        }

        if (tempStr.contains("vip ")) {
            int index = Math.max(0, builder.toString().indexOf("vip "));
            // A VIP icon and the VIP click span share the three-character range "vip".
            // VipType.NONE or isShowVip false removes it.
            if (info.isShowVip && info.vipType != VipType.NONE) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_vip);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 4 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (mVipClickSpan != null) {
                    builder.setSpan(mVipClickSpan, index, index + 4 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                builder.replace(index, index + 4, "");
            }
        }

        if (tempStr.contains("enter ")) {
            int index = Math.max(0, builder.toString().indexOf("enter "));
            if (!StringUtils.isEmpty(info.enterRoomName)) {
                int bgResID = R.drawable.bg_lemon;
                int colorId = R.color.enter_room_name_lemon_color;

                // Values 1 to 5 pick a background and text colour pair; any other value keeps the
                // lemon pair set just above.
                if (info.enterRoomNameBg == 1) {
                    bgResID = R.drawable.bg_lemon;
                    colorId = R.color.enter_room_name_lemon_color;
                } else if (info.enterRoomNameBg == 2) {
                    bgResID = R.drawable.bg_cool;
                    colorId = R.color.enter_room_name_cool_color;
                } else if (info.enterRoomNameBg == 3) {
                    bgResID = R.drawable.bg_girl;
                    colorId = R.color.enter_room_name_girl_color;
                } else if (info.enterRoomNameBg == 4) {
                    bgResID = R.drawable.bg_science_fiction;
                    colorId = R.color.enter_room_name_science_fiction_color;
                } else if (info.enterRoomNameBg == 5) {
                    bgResID = R.drawable.bg_nobility;
                    colorId = R.color.enter_room_name_nobility_color;
                }

                Drawable bgDrawable = mContext.getResources().getDrawable(bgResID);
                int fontColor = mContext.getResources().getColor(colorId);
                TagImageSpan span = new TagImageSpan(bgDrawable, info.enterRoomName, fontColor, 10, iconHight);
                // The five letters "enter" are swapped for the room name, keeping the trailing
                // space, and the tag span then covers exactly the name. For example, name "ab"
                // turns "enter " into "ab " with the span over the first two characters.
                builder.replace(index, index + 6 - 1, info.enterRoomName);
                builder.setSpan(span, index, index + info.enterRoomName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.replace(index, index + 6, "");
            }
        }

        if (tempStr.contains("star ")) {
            int index = Math.max(0, builder.toString().indexOf("star "));
            // The room owner gets the star icon even if their type is not STAR. Other users of
            // type STAR get the second icon, and everyone else loses the token.
            if (info.id == ownerId) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_star);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 5 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.type == UserRole.STAR.getValue()) {
                Bitmap bitmap = MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_star_other);
                CenterVerticalImageSpan span = new CenterVerticalImageSpan(mContext, bitmap);
                builder.setSpan(span, index, index + 5 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.replace(index, index + 5, "");
            }
        }

        if (tempStr.contains("cuteNum ")) {
            // A cute number is shown only when it is positive and differs from the user id.
            boolean showCuteNum = info.cuteNum > 0 && info.cuteNum != info.id;
            int index = Math.max(0, builder.toString().indexOf("cuteNum "));
            if (showCuteNum) {
                String num = String.valueOf(info.cuteNum);
                int paddingLeft = DisplayUtils.dpToPx(8);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_mobile_cute_num_message);
                TagImageSpan span = new TagImageSpan(drawable, num, Color.parseColor("#ff8c00"), 9, iconHight);
                span.setPaddingLeft(paddingLeft);
                if (mCuteNumClickSpan != null) {
                    // The click span is attached to "cuteNum" before that text is replaced by the
                    // number.
                    builder.setSpan(mCuteNumClickSpan, index, index + 8 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Replacing seven characters keeps the trailing space. For example, cuteNum 12345
                // turns "cuteNum " into "12345 ", and the tag span covers the five digits.
                builder.replace(index, index + 8 - 1, num);
                builder.setSpan(span, index, index + num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                builder.replace(index, index + 8, "");
            }
        }


        if (tempStr.contains("sociaty ")) {
            int index = Math.max(0, builder.toString().indexOf("sociaty "));
            // A family badge needs a family with a non-empty badge name. A null span from
            // LevelSpanUtils also removes the token.
            if (info.family != null && !TextUtils.isEmpty(info.family.getBadgeName())) {
                Object object = LevelSpanUtils.createBadgeSpan(mContext, info.family.getWeekSupport(), 16, 9, info.family.getBadgeName());
                if (object != null) {
                    builder.setSpan(object, index, index + 8 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.replace(index, index + 8, "");
                }
            } else {
                builder.replace(index, index + 8, "");
            }

        }


        // Messages from the user put the prefix in slot 1 and the nickname in slot 2. The other
        // case uses slots 5 and 6. Each slot is replaced with a new builder rather than appended
        // to.
        if (info.isFromUserFlag) {
            info.builders[1] = new SpannableStringBuilder();
            info.builders[1].append(builder);
        } else {
            info.builders[5] = new SpannableStringBuilder();
            info.builders[5].append(builder);
        }

        // This colour drives the nickname click span and, in the slot 5/6 case, the text in slot
        // 7.
        final int color = getNameColor(info.id);
        SpannableString nickNameSpannable = new SpannableString(info.nickName);

        // 设置文品字体颜色为金色
        if (info.nickNameType == 1) {
            nickNameSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFAA1")), 0, nickNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // With isClick false the nickname gets no click span at all. With isClick true the span is
        // attached but stays disabled when isNameClick is false.
        if (info.isClick) {
            ClickMobileSpan clickMobileSpan = new ClickMobileSpan(color, chatUserInfo,false);
            clickMobileSpan.setEnabled(info.isNameClick);
            nickNameSpannable.setSpan(clickMobileSpan, 0, nickNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (info.isFromUserFlag) {
            info.builders[2] = new SpannableStringBuilder();
            info.builders[2].append(nickNameSpannable);
        } else {
            info.builders[6] = new SpannableStringBuilder();
            info.builders[6].append(nickNameSpannable);

            // Slot 7 is filled by the caller, not created here. When present, its whole length
            // takes the name colour; when null it is left alone.
            if (info.builders[7] != null) {
                // 昵称后面的文本设置角色颜色
                info.builders[7].setSpan(new ForegroundColorSpan(color), 0, info.builders[7].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }


    /**
     * Non-static inner class, so instances are created through a PPMobileChatString instance.
     * processUserType rewrites nickName in place, so calling it twice on the same info appends the
     * suffix twice.
     */
    public class ProcessUserInfo {
        public static final int otherType = 0;
        public static final int enterType = 1;
        public long id;
        public long cuteNum;
        public String nickName;
        public String userPic;
        public VipType vipType = VipType.NONE;
        public int type;
        public long level;
        public long starLevel;
        public long digitalLevel;
        public int groupLevel;

        public boolean isGuard = false;
        public boolean isVipHiding;
        public int mMVip;
        public Family family;

        public boolean isShowSpendMost = true;
        public boolean isShowAdmin = true;
        public boolean isShowVip = true;
        public boolean isShowStarLevel = true;
        public boolean isShowlevel = true;


        /**
         * Only the value 1 (enterType) makes processUserType build the badge and icon prefix.
         */
        public int infoType = otherType;
        public boolean isClick = true;
        public boolean isNameClick = true;
        /**
         * 用户自己在其他人聊天框聊天，是否显示
         */
        public boolean isPrivateSelfAtOther = false;


        public int broker_grade;
        public String guild_name;
        public int guild_priv;
        public int guild_identity;
        public boolean is48NewUser = false;
        public boolean is24NewUser = false;
        public int enterRoomNameBg;
        public String enterRoomName;
        public int nickNameType = 0; // 1 时昵称显示为金色

        /**
         * Chooses slots 1 and 2 when true, and slots 5, 6 and 7 when false.
         */
        public boolean isFromUserFlag = true;

        /**
         * Badge ids looked up in the cache, in display order.
         */
        public int[] badgeArray;

        /**
         * Output slots that processUserType fills; the caller supplies the array and, for the slot
         * 5/6 case, the text in slot 7.
         */
        public SpannableStringBuilder[] builders;
    }
}
