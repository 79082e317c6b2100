/*
 * Turns a room-entry message into the array of styled text pieces the chat shows. The constructor
 * calls buildBuilderArray once. When the message has no user id, that method returns a plain
 * welcome line. Otherwise it copies the sender's fields into a ProcessUserInfo and hands that
 * object to applyUserSpans. It also picks an entry-source phrase and inserts a mount badge from
 * buildMountBadge, then fills slots 0 and 8 and, for daily-task mounts, slot 9. It writes the
 * static BaseChatString.mInRoom on every build, so that value is shared with every other chat
 * string reading it.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.activity.mobile.room.controller.RoomBottomManagerKt;
import com.welnotix.android.cloudapi.config.EnterFromValue;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MountInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.live.chat.spannable_event.MountWantClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.TagImageSpan;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.zallevan.android.R;

public class EntryRoomString extends MobileChatString {

    public static final int ENTER_STYLE = 1;

    /**
     * Four characters long, which matches the hard-coded 0..4 span ranges used on it below; a
     * label of another length would need those indices changed too.
     */
    private static final String WANT_LABEL = "我也想要";

    /**
     * Created lazily on the first build that needs it and reused afterwards.
     */
    private MountWantClickSpan wantClickSpan;

    public EntryRoomString(Message.EnterRoomModel entryRoom) {
        mBuilderArray = buildBuilderArray(entryRoom);
    }

    private SpannableStringBuilder[] buildBuilderArray(Message.EnterRoomModel entryRoom) {
        long userId = entryRoom.getData().getUserId();
        // Defaults of an empty car name and mount id 0 make buildMountBadge return an empty badge.
        String mCarName = "";
        long mountId = 0;
        // 没有id代表欢迎语
        if (userId == 0) {
            // Only slot 0 is filled; the other nine slots stay null.
            mBuilderArray = new SpannableStringBuilder[10];
            mBuilderArray[0] = new SpannableStringBuilder("欢迎 " + entryRoom.getData().getName() + " 进入直播间");
            return mBuilderArray;
        }

        ProcessUserInfo info = new ProcessUserInfo();

        if (null != entryRoom) {
            Message.EnterRoomModel.Data data = entryRoom.getData();
            info.identityType = 1;
            info.isLeft = true;
            info.userId = data.getUserId();
            info.avatar = data.getUserPic();
            info.enterName = data.getEnterRoomName();
            info.nobleInfo = data.getNoble();
            info.enterStyle = UserUtils.toInt(data.getEnterRoomNameBg());
            info.guardLevel = entryRoom.getData().getGroupInfo().getGroupLevel();
            info.guardName = entryRoom.getData().getGroupInfo().getGroupName();
            int vipIndex = data.getVip();
            // Scans every VipType; if several share the value the last one wins, and if none
            // matches vipType keeps its prior value.
            for (VipType type : VipType.values()) {
                if (type.getValue() == vipIndex) {
                    info.vipType = type;
                }
            }
            info.rank = data.getMVip();
            info.userRole = data.getUserType();
            info.specialLevel = data.getGroupInfo().getGuardType();
            // A hiding flag of 1 swaps the nickname for the "mysterious person" string and later
            // skips the mount badge.
            info.highlighted = data.getVipHidingFlag() == 1;
            info.nickname = info.highlighted ? mContext.getString(R.string.mysterious_person) : data.getName();
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(data.getSpend());
            info.richLevel = levelInfo.getLevel();
            info.richTier = levelInfo.getTier();
            info.cuteNum = data.getCuteNum();
            info.medalIds = data.getMedalList();
            info.family = data.getFamily();
            info.nobleInfo = data.getNoble();
            info.isNewUser48 = data.isIs48NewUser();
            info.showNewTag = data.ismIs24NewUser();
            info.guildFlag = data.getBroker_grade();
            info.proxyFlag = data.getGuild_priv();
            info.remark = data.getGuild_name();
            info.sortOrder = data.getGuild_identity();
            info.platform  = data.getS();
            info.signature = data.getEnter_from();
            mCarName = data.getCarName();
            // A guard with a positive guard card id shows that card; otherwise, including a guard
            // whose card id is 0, the ordinary mount id is used.
            mountId = data.isGuard() && data.getGuardCardId() > 0 ? data.getGuardCardId() : data.getMountId();
        }
        // Reset before the branches so an empty value left by an earlier recommended entry does
        // not carry over. Branches whose phrase already ends in "来了" clear it again.
        BaseChatString.mInRoom = "来了";
        String message = "";
        if (entryRoom.getData().getEnter_from().equals(EnterFromValue.Companion.getSuperAdminRecommend())) {
            BaseChatString.mInRoom = "";
            message = LiveCommonData.isAnchor() ? "，通过【超管推荐】来了，请积极接待！" : "，通过【超管推荐】来了";
        } else if (entryRoom.getData().getEnter_from().equals(EnterFromValue.Companion.getHourRank())) {
            message = "通过【小时榜】";
        } else if (entryRoom.getData().getEnter_from().equals(EnterFromValue.Companion.getOfficialRecommend())) {
            BaseChatString.mInRoom = "";
            message = LiveCommonData.isAnchor() ? "，通过【官方推荐】来了，请积极接待！" : "，通过【官方推荐】来了";
        } else if (entryRoom.getData().getEnter_from().contains(EnterFromValue.Companion.getNearby())) {
            BaseChatString.mInRoom = "";
            if (LiveCommonData.isAnchor()) {
                String[] split = entryRoom.getData().getEnter_from().split("/");
                if (split.length >= 2 && !TextUtils.isEmpty(split[1])) {
                    String cityStr = "通过【附近】来了，用户来自" + split[1];
                    message = cityStr;
                } else {
                    String cityStr = "通过【附近】来了，城市信息未知";
                    message = cityStr;
                }
            } else {
                message = "，通过【附近】来了";
            }
        }
        // For example, the hour-rank branch gives "通过【小时榜】来了"; an unmatched source leaves only
        // "来了".
        String aString = message + BaseChatString.mInRoom;
        // Special room mode replaces the whole phrase, whatever the entry source.
        if (LiveCommonData.getRoomMode() == LiveCommonData.modeSpecial) {
            aString = "来到最强神豪" + LiveCommonData.getStarNickName() + "的神豪厅做客";
        }
        mBuilderArray = new SpannableStringBuilder[10];
        // The two leading spaces stay in front of the phrase; the system colour covers the full
        // text as first built.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + aString);
        builder.setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The array is shared, so whatever applyUserSpans writes goes into the same slots this
        // method fills afterwards.
        info.spans = mBuilderArray;
        applyUserSpans(info);

        if (!info.highlighted) {
            SpannableStringBuilder mountStringBuilder = buildMountBadge(mountId, mCarName);
            // Normally 2, so the badge lands between the leading spaces and the phrase; if aString
            // is empty, indexOf returns 0 and the badge goes first.
            int insertIndex = builder.toString().indexOf(aString);
            builder.insert(insertIndex, mountStringBuilder);
        }

        // Slot 8 receives a fresh builder that holds the full entry line, badge included.
        mBuilderArray[8] = new SpannableStringBuilder();
        mBuilderArray[8].append(builder);

        builder = new SpannableStringBuilder("欢迎 ");
        mBuilderArray[0] = builder;

        final String mIsCanWant = WANT_LABEL;
        // Adds the tag only for mounts on the daily-task car list. It is also skipped when the
        // entering user is the current user or the room is not in normal mode.
        if (PropertiesUtils.getDailyTaskCars().contains(mountId) && entryRoom.getData().getUserId() != UserUtils.getUserId() && LiveCommonData.isNormalMode()) {//判断是不是日常任务里面的座驾
            builder = new SpannableStringBuilder(mIsCanWant);
            if (wantClickSpan == null) {
                wantClickSpan = new MountWantClickSpan();
            }
            if (null != wantClickSpan) {
                wantClickSpan.setData(RoomBottomManagerKt.getBottomManager());
                builder.setSpan(wantClickSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Drawable leftLabel = mContext.getResources().getDrawable(R.drawable.round_line_pink_red);//标签背景
            TagImageSpan leftSpan = new TagImageSpan(leftLabel, mIsCanWant, mContext.getResources().getColor(R.color.colorWhite), 10, DisplayUtils.dpToPx(14));
            builder.replace(0, 4, mIsCanWant);
            // The tag image (pink-red background, white text, size 10, 14dp high) is drawn over
            // the same four characters as the click span, so a tap on the tag triggers it.
            builder.setSpan(leftSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilderArray[9] = builder;
        }

        // The constructor assigns this return value to mBuilderArray again, which is the same
        // array built here.
        return mBuilderArray;
    }

    /**
     * Returns an empty builder unless the mount id is non-zero, the mount-mall cache exists and
     * the id resolves to a MountInfo. Otherwise it builds: ride verb, space, name, space and, when
     * a picture URL exists, "icon ". The system colour runs from the end of the ride verb to
     * iconIndex. If mSpace is one character, a 2-character verb and 3-character name give
     * iconIndex 7, and the image spans 7..11, leaving the trailing space unspanned.
     */
    private SpannableStringBuilder buildMountBadge(long mountId, String carName) {
        SpannableStringBuilder mountStringBuilder = new SpannableStringBuilder("");
        if (mountId != 0 && Cache.containsCacheKey(ObjectCacheID.MOUNT_MALL)) {
            MountInfo mountInfo = MountInfo.getMountInfoFromMountId(mountId);
            String mRide = BaseChatString.mRide;
            if (mountInfo != null) {
                if (!StringUtils.isEmpty(mountInfo.getEnterInfo())) {
                    mRide = mountInfo.getEnterInfo();
                }

                String mountName = carName;
                // The car name from the message wins; the catalogue name is used only when that is
                // empty.
                if (StringUtils.isEmpty(carName) && mountInfo.getMountName() != null) {
                    mountName = mountInfo.getMountName();
                }

                mountStringBuilder.append(mRide + BaseChatString.mSpace + mountName + BaseChatString.mSpace);
                int iconIndex = mountStringBuilder.length();
                if (mountInfo.getMountPicUrl() != null) {
                    mountStringBuilder.append("icon ");
                    mountStringBuilder.setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), mRide.length(), iconIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mountStringBuilder.setSpan(MessageUtils.createImageSpan(mContext, null, mountInfo.getMountPicUrl(), 0, DisplayUtils.dpToPx(14)), iconIndex, mountStringBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    mountStringBuilder.setSpan(new ForegroundColorSpan(BaseChatString.mMobileSystemColor), mRide.length(), iconIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return mountStringBuilder;
    }
}
