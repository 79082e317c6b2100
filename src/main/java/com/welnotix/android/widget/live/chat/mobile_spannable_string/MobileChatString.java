/*
 * Turns a chat user's profile data into styled text for a live-room message: a row of badge icons
 * and a nickname. applyUserSpans picks a template of placeholder tokens by identity type, then
 * runs a fixed sequence of token checks. Each check either covers the token's characters with an
 * image, GIF, tag or click span, or deletes the token and its trailing space. The finished badge
 * row and name are stored in the caller-supplied spans array of ProcessUserInfo, in slots chosen
 * by isLeft. Room-wide state such as the owner id, top spenders and audience list is read from
 * LiveCommonData during the call.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.DressUp;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_event.CuteNumClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.TagImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.VipClickSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import pl.droidsonroids.gif.GifSpan;

/**
 * Holds one VipClickSpan and one CuteNumClickSpan per formatter, so every message it formats
 * shares those click handlers.
 */
public class MobileChatString extends BaseChatString {

    /**
     * A single instance, created in init, that is attached to the vip token of every user this
     * formatter processes.
     */
    private VipClickSpan mVipClickSpan;
    private CuteNumClickSpan mCuteNumClickSpan;
    /**
     * Host view handed to the GIF-based noble and level spans; it is null when the object is built
     * with the no-argument constructor.
     */
    private View view;
    /**
     * Badge height in pixels, read once from the mobile_user_level_height dimension and reused as
     * the target height for level, noble, guard, medal and enter-name spans.
     */
    private int mLevelHeight;

    public MobileChatString() {
        init(null);
    }

    public MobileChatString(View view) {
        init(view);
    }

    /**
     * Shared setup for both constructors; the dimension is resolved here once per instance rather
     * than once per message.
     */
    private void init(View view) {
        mVipClickSpan = new VipClickSpan();
        mCuteNumClickSpan = new CuteNumClickSpan();
        this.view = view;
        mLevelHeight = DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height);
    }

    /**
     * 昵称颜色：
     * 有特殊等级是亮黄，
     * 否则有守护等级是淡粉，
     * 其他是淡蓝
     */
    public int getNameColor(ProcessUserInfo info) {
        // Colors are ARGB hex strings. Example: specialLevel 0 and guardLevel 3 skips the first
        // test and returns #FFFFC6DD.
        return Color.parseColor(info.specialLevel > 0 ? "#FFFFE250" :
                info.guardLevel > 0 ? "#FFFFC6DD" :
                        "#FFCFFBFF");
    }

    /**
     * Requires info.spans to be non-null; a null info or spans array makes the call do nothing.
     * Nothing is returned: the left layout writes slots 1 and 2, and the right layout writes 5 and
     * 6 and recolors slot 7 if the caller filled it, so the array must be long enough for the
     * chosen side.
     */
    public void applyUserSpans(ProcessUserInfo info) {
        if (info == null) return;
        if (info.spans == null) return;

        // The self suffix is written back into info.nickname, so the highlighted branch, the
        // ChatUserInfo and the name span all carry it.
        if (info.userId == UserUtils.getUserId())
            info.nickname = info.nickname + "(我)";

        // Highlighted entries skip every badge. Only slot 2 is replaced with the colored nickname,
        // whatever isLeft says, and no click span is attached.
        if (info.highlighted) {
            info.spans[2] = new SpannableStringBuilder(info.nickname);
            info.spans[2].setSpan(new ForegroundColorSpan(getNameColor(info)), 0,
                    info.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }

        long ownerId = LiveCommonData.getOwnerId();
        // Built up front from the raw fields so the nickname click span at the end carries this
        // user's data, including any self suffix on the nickname.
        ChatUserInfo userInfo = new ChatUserInfo(info.userId, info.cuteNum, info.nickname, info.avatar,
                info.vipType, info.userRole, info.richLevel, false, info.family);
        SpannableStringBuilder spannableStringBuilder;
        // identityType 1 selects the enter-room template and every other value selects the
        // gift-and-chat template. Each template entry is appended with one trailing space, so
        // entries platform and vip yield "platform vip ", and every later check relies on that
        // space as the token separator.
        if (info.identityType == 1) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : IdentityIconUtilKt.getFeedEnterRoomMsg()) {
                builder.append(str).append(" ");
            }
            spannableStringBuilder = builder;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : IdentityIconUtilKt.getFeedGiftAndChatMsg()) {
                builder.append(str).append(" ");
            }
            spannableStringBuilder = builder;
        }
        // prefix is a frozen copy of the template and is used only for contains checks. Positions
        // are re-read from the live builder before each check, because each earlier deletion or
        // replacement shifts the later text left.
        String prefix = spannableStringBuilder.toString();
        AudienceListResult audienceListResult = LiveCommonData.getAudienceResult();
        int start = 0;
        // 平台图标
        if (prefix.contains("platform ")) {
            // Math.max turns a missing token (-1) into 0. When shown, the icon covers the token
            // without its space, here 8 of the 9 characters of "platform ", so the space remains
            // as the gap before the next badge. The icon appears only for android or ios and only
            // when the current user owns the room; otherwise the token and its space are deleted.
            start = Math.max(0, spannableStringBuilder.toString().indexOf("platform "));
            if (!TextUtils.isEmpty(info.platform)) {
                if (info.platform.equals("android") || info.platform.equals("ios")) {
                    if (LiveCommonData.isOwnerMe()) {
                        spannableStringBuilder.setSpan(new CenterVerticalImageSpan(mContext, LiveCommonData.getPlatformIcon(info.platform)),
                                start, start + "platform ".length() - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableStringBuilder.replace(start, start + "platform ".length(), "");
                    }
                } else {
                    spannableStringBuilder.replace(start, start + "platform ".length(), "");
                }
            } else {
                spannableStringBuilder.replace(start, start + "platform ".length(), "");
            }
        }

        //48小时新用户角标 - 只有主播才显示
        if (prefix.contains("is48NewUser ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("is48NewUser "));
            // Shown only to the room owner: the owner id must equal the current user id, and the
            // user must also be flagged as new within 48 hours.
            if (info.isNewUser48 && LiveCommonData.getOwnerId() == UserUtils.getUserId()) {
                spannableStringBuilder.setSpan(new CenterVerticalImageSpan(mContext,
                                MessageUtils.getDefaultSizeBitmap(R.drawable.is_48_hr_new_user)), start, start + "is48NewUser ".length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + "is48NewUser ".length(), "");
            }
        }
        // 贵族属性，如果是高级贵族，替换后加贵族发光图片
        if (prefix.contains("noble_level")) {
            // This check looks for "noble_level" without a space, so its ranges are counted on the
            // 11-character token. With start 0, a senior noble gets a glow GIF over [10, 11) and
            // the level GIF over [0, 10). A non-senior noble gets length 12, so the level GIF
            // covers all 11 characters [0, 11). A null nobleInfo deletes only the 11 token
            // characters.
            start = Math.max(0, spannableStringBuilder.toString().indexOf("noble_level"));
            ChatUserInfo.NobleInfo nobleInfo = info.nobleInfo;
            String strLevel = "noble_level";
            if (nobleInfo == null) {
                spannableStringBuilder.replace(start, start + strLevel.length(), "");
            } else {
                int length = strLevel.length();
                if (nobleInfo.isSenior()) {
                    GifSpan spanGuard = LevelSpanUtils.createNobleGifSpan(mContext, view, mLevelHeight);
                    spannableStringBuilder.setSpan(spanGuard, start + strLevel.length() - 1, start + strLevel.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    length += 1;
                }
                spannableStringBuilder.setSpan(LevelSpanUtils.createLevelGifSpan(mContext, view, mLevelHeight, info.nobleInfo.getLevel()),
                        start, start + length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 守护等级
        if (prefix.contains("guard ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("guard "));
            // The guard span receives the guard name and the special level as well as the guard
            // level. A level of 0 or less removes the token.
            if (info.guardLevel > 0) {
                spannableStringBuilder.setSpan(
                        LevelSpanUtils.createGuardLevelSpan(mContext, info.guardLevel, mLevelHeight, 8, info.guardName, info.specialLevel),
                        start, start + "guard ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + "guard ".length(), "");
            }
        }

        //前三名
        if (prefix.contains("cost_level ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("cost_level "));
            // The literal 11 is the length of "cost_level ", and the trophy covers its first 10
            // characters. The user is compared with ranks 1, 2 and 3 in turn, so the first
            // matching rank wins. When costLevelEnabled is false, the token is removed regardless
            // of rank.
            if (info.costLevelEnabled && info.userId == LiveCommonData.getTopSpenderId(1)) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_message_top1)),
                        start, start + 11 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.costLevelEnabled && info.userId == LiveCommonData.getTopSpenderId(2)) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_message_top2)),
                        start, start + 11 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.costLevelEnabled && info.userId == LiveCommonData.getTopSpenderId(3)) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_message_top3)),
                        start, start + 11 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else
                spannableStringBuilder.replace(start, start + "cost_level ".length(), "");
        }

        // 财富等级
        if (prefix.contains("rich_level ")) {
            // showLevel gates the whole wealth badge. When showRich is set, the room owner gets a
            // star-level span built from badgeLevel. Everyone else gets a level span from
            // richLevel and richTier, with both longs narrowed to int. A factory that returns null
            // makes the token disappear instead of leaving raw text.
            if (info.showLevel) {
                start = Math.max(0, spannableStringBuilder.toString().indexOf("rich_level "));
                Object levelSpan = null;
                if (info.showRich && info.userId == ownerId) {
                    levelSpan = LevelSpanUtils.createStarLevelSpan(mContext, (int) info.badgeLevel,
                            mLevelHeight, 10, "");
                } else {
                    int level = (int) info.richLevel;
                    levelSpan = LevelSpanUtils.createLevelSpan(mContext, level, view, mLevelHeight, (int) info.richTier);
                }


                if (levelSpan != null) {
                    spannableStringBuilder.setSpan(
                            levelSpan,
                            start, start + "rich_level ".length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.replace(start, start + "rich_level ".length(), "");
                }

            } else {
                start = Math.max(0, spannableStringBuilder.toString().indexOf("rich_level "));
                spannableStringBuilder.replace(start, start + "rich_level ".length(), "");
            }
        }

        // 新手标志
        if (prefix.contains("new ")) {
            // The novice badge calls the same level factory with level -1. It needs both showLevel
            // and showNewTag; in every other case the token is removed.
            if (info.showLevel) {
                start = Math.max(0, spannableStringBuilder.toString().indexOf("new "));
                Object speicalSpan = null;
                if (info.showNewTag) {
                    speicalSpan = LevelSpanUtils.createLevelSpan(mContext, -1, view, mLevelHeight, (int) info.richTier);

                }
                if (speicalSpan != null) {
                    spannableStringBuilder.setSpan(
                            speicalSpan,
                            start, start + "new ".length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.replace(start, start + "new ".length(), "");
                }
            } else {
                start = Math.max(0, spannableStringBuilder.toString().indexOf("new "));
                spannableStringBuilder.replace(start, start + "new ".length(), "");
            }

        }

        // 管理员
        if (prefix.contains("admin ")) {
            // 6 is the length of "admin ". The admin icon needs showAdmin, a loaded audience list
            // and AudienceUtils reporting the user as an admin in that list; a null audience list
            // removes the token.
            start = Math.max(0, spannableStringBuilder.toString().indexOf("admin "));
            if (info.showAdmin && audienceListResult != null && AudienceUtils.isAdmin(info.userId, audienceListResult)) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_manager)),
                        start, start + 6 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + 6, "");
            }

        }

        // 运营人员
        if (prefix.contains("operator ")) {
            // 9 is the length of "operator ". This one token carries three icons chosen by role:
            // operator, proxy (only when proxyFlag is 1) and police. Any other role, or a proxy
            // with a different flag, removes the token.
            start = Math.max(0, spannableStringBuilder.toString().indexOf("operator "));
            if (info.userRole == UserRole.OPERATER.getValue()) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.iconl_mobile_operations_personne)),
                        start, start + 9 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (info.userRole == UserRole.PROXY.getValue()) {
                if (info.proxyFlag == 1) {
                    spannableStringBuilder.setSpan(
                            new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_proxy_g)),
                            start, start + 9 - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else
                    spannableStringBuilder.replace(start, start + 9, "");
            } else if (info.userRole == UserRole.POLICE.getValue()) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_police)),
                        start, start + 9 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + 9, "");
            }
        }
        // 公会代言人
        if (prefix.contains("guild ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("guild "));
            // The guild icon complements the proxy icon above: it needs the proxy role, a
            // proxyFlag other than 1 and a guildFlag of 1, so one proxy user gets at most one of
            // the two icons.
            if (info.userRole == UserRole.PROXY.getValue() && (info.proxyFlag != 1) && info.guildFlag == 1) {
                spannableStringBuilder.setSpan(
                        new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_proxy)),
                        start, start + 6 - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + 6, "");
            }
        }
        // 勋章
        if (prefix.contains("medal ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("medal "));
            // Each medal id is looked up in the dress-up cache as a string, and ids with no cached
            // entry are skipped. Each found medal becomes its own piece, "medal  ", with the image
            // over the first six characters, leaving one space between medals. The piece for the
            // final array entry is just "medal ", fully covered. Example: ids 7 and 9, both
            // cached, give 7 + 6 = 13 characters carrying two images.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (info.medalIds != null && info.medalIds.length > 0) {
                for (int i = 0; i < info.medalIds.length; i++) {
                    final DressUp dressUp = Cache.findDressUpById(info.medalIds[i] + "");
                    if (dressUp != null) {
                        SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder("medal " + " ");
                        if (i == info.medalIds.length - 1) {
                            spannableStringBuilder1 = new SpannableStringBuilder("medal ");
                        }
                        spannableStringBuilder1.setSpan(MessageUtils.createBitmapSpan(mContext, null, dressUp.getPicture(),
                                mLevelHeight), 0, "medal ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableStringBuilder1);
                        //每日任务勋章，点击弹出任务对话框
                        if (PropertiesUtils.getDailyTaskMedals().contains(dressUp.getId()) && LiveCommonData.isNormalMode()) {
                            // index is where the piece just appended begins, so the click span
                            // covers only this medal. A click posts the show-task-dialog
                            // notification and reports the click to the analytics helper; this
                            // applies only in normal mode and only for daily-task medal ids.
                            int index = builder.length() - spannableStringBuilder1.length();
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(@NonNull View widget) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                }
                            };
                            builder.setSpan(clickableSpan, index, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                // Only "medal" (5 characters) is replaced by the medal run, so the template's
                // trailing space still separates it from the next badge. If no id was found in the
                // cache, the token and its space are deleted.
                if (builder.length() > 0)
                    spannableStringBuilder.replace(start, start + "medal ".length() - 1, builder);
                else {
                    spannableStringBuilder.replace(start, start + "medal ".length(), "");
                }
            } else {
                spannableStringBuilder.replace(start, start + "medal ".length(), "");
            }
        }

        // 会员等级
        if (prefix.contains("vip ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("vip "));
            // The VIP icon needs showVip and a vipType other than NONE. The image and the shared
            // VipClickSpan cover the same 3 characters, so the click span lies under the icon.
            if (info.showVip && info.vipType != VipType.NONE) {

                spannableStringBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_vip)),
                        start, start + "vip ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (mVipClickSpan != null) {
                    spannableStringBuilder.setSpan(mVipClickSpan,
                            start, start + "vip ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else {
                spannableStringBuilder.replace(start, start + "vip ".length(), "");
            }
        }

        // 进场效果
        if (prefix.contains("enter_name ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("enter_name "));
            // enterStyle picks the background and text color: 2 is cool, 3 is girl, 4 is science
            // fiction, 5 is nobility, and 1 or any other value is lemon. color holds a color
            // resource id and is resolved through getColor when the tag span is built.
            if (!StringUtils.isEmpty(info.enterName)) {
                Drawable drawable;
                int color;
                switch (info.enterStyle) {
                    case 3:
                        drawable = mContext.getResources().getDrawable(R.drawable.bg_girl);
                        color = R.color.enter_room_name_girl_color;
                        break;
                    case 4:
                        drawable = mContext.getResources().getDrawable(R.drawable.bg_science_fiction);
                        color = R.color.enter_room_name_science_fiction_color;
                        break;
                    case 5:
                        drawable = mContext.getResources().getDrawable(R.drawable.bg_nobility);
                        color = R.color.enter_room_name_nobility_color;
                        break;
                    case 2:
                        drawable = mContext.getResources().getDrawable(R.drawable.bg_cool);
                        color = R.color.enter_room_name_cool_color;
                        break;
                    case 1:
                    default:
                        drawable = mContext.getResources().getDrawable(R.drawable.bg_lemon);
                        color = R.color.enter_room_name_lemon_color;
                        break;
                }
                TagImageSpan enterHengfuTypeSpan = new TagImageSpan(drawable, info.enterName, mContext.getResources().getColor(color), 10, mLevelHeight);
                // "enter_name" (10 characters) is swapped for the entry name itself, and the tag
                // span then covers exactly the name's length, so the space after the token stays.
                // Example: a 4-character name turns [start, start+10) into [start, start+4) under
                // the span.
                spannableStringBuilder.replace(start, start + "enter_name ".length() - 1, info.enterName);
                spannableStringBuilder.setSpan(enterHengfuTypeSpan, start, start + info.enterName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + "enter_name ".length(), "");
            }
        }
        if (prefix.contains("star ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("star "));
            // The owner test comes before the role test, so the room owner gets the owner star
            // even if their role is STAR. Other users with the STAR role get the other star.
            if (info.userId == ownerId) {
                spannableStringBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_star)),
                        start, start + "star ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (info.userRole == UserRole.STAR.getValue()) {
                spannableStringBuilder.setSpan(new CenterVerticalImageSpan(mContext, MessageUtils.getDefaultSizeBitmap(R.drawable.icon_mobile_star_other)),
                        start, start + "star ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + "star ".length(), "");
            }
        }
        //萌萌号
        if (prefix.contains("mm_no ")) {
            // A cute number counts only when it is positive and differs from the user id. Example:
            // cuteNum 8888 gives the text "8888"; the 5-character "mm_no" is replaced by those 4
            // characters, and the orange tag span covers [start, start+4), with the template's
            // space after it.
            boolean haveCute = info.cuteNum > 0 && info.cuteNum != info.userId;
            start = Math.max(0, spannableStringBuilder.toString().indexOf("mm_no "));
            if (haveCute) {
                String text = String.valueOf(info.cuteNum);
                int height = DisplayUtils.dpToPx(8);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_mobile_cute_num_message);
                TagImageSpan tagSpan = new TagImageSpan(drawable, text,
                        Color.parseColor("#ff8c00"),
                        9,
                        DisplayUtils.dpToPx(15));
                // The 8 dp value stored in height is used as the tag's left padding; the tag
                // itself is 15 dp tall rather than mLevelHeight.
                tagSpan.setPaddingLeft(height);
                if (mCuteNumClickSpan != null) {
                    spannableStringBuilder.setSpan(mCuteNumClickSpan,
                            start, start + "mm_no ".length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.replace(start, start + "mm_no ".length() - 1, text);
                spannableStringBuilder.setSpan(tagSpan,
                        start, start + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.replace(start, start + "mm_no ".length(), "");
            }
        }

        // 战队
        if (prefix.contains("family ")) {
            start = Math.max(0, spannableStringBuilder.toString().indexOf("family "));
            // A family badge needs a non-empty badge name. Its span is built from the family's
            // week support and badge name, and a null result removes the token, as with the other
            // factories.
            if (info.family != null && !TextUtils.isEmpty(info.family.getBadgeName())) {
                Object badgeSpan = LevelSpanUtils.createBadgeSpan(mContext, info.family.getWeekSupport(),
                        16, 9, info.family.getBadgeName());
                if (badgeSpan != null) {
                    spannableStringBuilder.setSpan(badgeSpan,
                            start, start + "family ".length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.replace(start, start + "family ".length(), "");
                }

            } else {
                spannableStringBuilder.replace(start, start + "family ".length(), "");
            }

        }

        // The badge row is copied into a fresh builder in slot 1 for left-aligned messages or slot
        // 5 otherwise, replacing whatever the slot held.
        if (info.isLeft) {
            info.spans[1] = new SpannableStringBuilder();
            info.spans[1].append(spannableStringBuilder);
        } else {
            info.spans[5] = new SpannableStringBuilder();
            info.spans[5].append(spannableStringBuilder);
        }

        int nameColor = getNameColor(info);

        SpannableString nameSpannable = new SpannableString(info.nickname);
        // ClickMobileSpan is given nameColor and the ChatUserInfo built above. openProfileOnClick
        // only toggles its enabled state, so a disabled span is still attached. With clickable
        // false, no span is added to the name here.
        if (info.clickable) {
            ClickMobileSpan span = new ClickMobileSpan(nameColor, userInfo, false);
            span.setEnabled(info.openProfileOnClick);
            nameSpannable.setSpan(span, 0, nameSpannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Left messages put the name in slot 2. Right messages put it in slot 6 and, when the
        // caller filled slot 7, color that whole slot with the same name color.
        if (info.isLeft) {
            info.spans[2] = new SpannableStringBuilder();
            info.spans[2].append(nameSpannable);
        } else {
            info.spans[6] = new SpannableStringBuilder();
            info.spans[6].append(nameSpannable);
            if (info.spans[7] != null) {
                info.spans[7].setSpan(
                        new ForegroundColorSpan(nameColor), 0,
                        info.spans[7].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Mutable input and output holder for applyUserSpans. The caller fills the user data and
     * display switches and supplies the spans array, then reads the built badge row and name back
     * from that array.
     */
    public static class ProcessUserInfo {
        public long userId;
        public String nickname;
        public String avatar;
        public int userRole;
        public boolean highlighted;
        public VipType vipType = VipType.NONE;
        /**
         * Each id is looked up in the dress-up cache; a null or empty array removes the medal
         * token.
         */
        public int[] medalIds;
        public long richLevel;
        public long badgeLevel; // 用于明星等级
        /**
         * Passed, together with richLevel, to the wealth level span, and on its own to the novice
         * span.
         */
        public long richTier;
        public ChatUserInfo.NobleInfo nobleInfo;
        public int guardLevel; // 守护等级
        public String guardName; // 守护名称
        public int specialLevel; // 特殊等级
        /**
         * true selects spans slots 1 and 2; false selects slots 5, 6 and 7.
         */
        public boolean isLeft = true;
        /**
         * When false, the top-three spender trophy is not shown, even for a ranked user.
         */
        public boolean costLevelEnabled = true;

        /**
         * Output slots indexed as described for isLeft; the array must be non-null for any output
         * to be written.
         */
        public SpannableStringBuilder[] spans;
        public boolean showAdmin = true;//显示管理图标
        public boolean showVip = true;//显示vip图标
        public boolean showRich = true;//显示富豪标志
        public boolean showLevel = true;//显示财富等级信息
        public boolean clickable = true;
        public boolean openProfileOnClick = true;
        /**
         * Shown only when positive and not equal to userId.
         */
        public long cuteNum;
        public boolean muted = false;
        public boolean isUserMessage;//用户发言消息
        public boolean isPrivateSelf;//自己发出的悄悄话

        public boolean isNewUser48 = false;//是否48小时新用户
        public boolean showNewTag = false;//显示 new标签
        public int priority = 0;

        /**
         * Only "android" and "ios" produce an icon; an empty value removes the platform token.
         */
        public String platform = "";//用户上报平台
        public String signature = "";
        /**
         * A value of 1 together with the proxy role shows the proxy icon; any other value allows
         * the guild icon instead.
         */
        public int proxyFlag;
        public int guildFlag;
        public String enterName;
        /**
         * Values 1 to 5 select a banner style; any other value falls back to the lemon style.
         */
        public int enterStyle;
        public Family family;
        public static final int KIND_NORMAL = 0;
        public static final int KIND_ALT = 1;
        /**
         * 1 selects the enter-room token template; other values use the gift-and-chat template.
         */
        public int identityType = 0;
        public String remark;
        public int sortOrder;
        public int rank;
    }

}
