/*
 * Holds the state of the one live room that is open, as static fields shared by the whole process.
 * That state covers room identity, owner and star profile, room mode and screen layout, audience
 * and seat lists, effect and marquee switches, entry flags, and timing figures for playback
 * reports. initFromIntent clears the previous room with resetState, then parseIntent fills fields
 * from LiveIntentBuilder, with query parameters of the intent's data Uri taking precedence;
 * initWithIntent also reads entry and page extras. Server results arrive later through
 * updateStarInfo and updateBigrRoom, which cache a RoomStarResult that several getters prefer over
 * the plain fields. Stream URLs come from configured prefixes with a fixed fallback, and notice
 * ids and the room style are kept in Preferences.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.PullStreamUrlFlint;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.BigrRoomItemResult;
import com.welnotix.android.cloudapi.result.GiftTrackInterface;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.LoveDetailResult;
import com.welnotix.android.cloudapi.result.LoveGroupInfoResult;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.LoveGuardResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.StageStar;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class LiveCommonData {
    /**
     * Room-mode values that the mode predicates below compare roomMode against. They are not
     * final, so assigning to one changes what isExtendedMode, isNormalMode, resolveScreen and the
     * others accept. modeLinkMic and modePk share the value 3, so a roomMode of 3 matches both.
     */
    public static int modeUnset = -1;
    public static int defaultVideoType = 5;
    public static int modeSpecial = 2;
    public static int modeStandard = 1;
    /**
     * -100 is the only roomMode that resolveScreen maps to SCREEN_FULL.
     */
    public static int modeFullScreen = -100;
    public static int modeLinkMic = 3;
    public static int modePk = 3;
    public static int modeMusic = 5;

    /** 房间模式（roomMode / extension_type）的取值 */
    public static final int MODE_UNSET = -1;
    public static final int MODE_STANDARD = 1;
    /** 神豪（扩展）房间 */
    public static final int MODE_SPECIAL = 2;
    public static final int MODE_LINK_MIC = 3;
    public static final int MODE_FULL_SCREEN = -100;
    public static final int DEFAULT_VIDEO_TYPE = 5;

    /** 速配（pick）单号 */
    public static String pickId;
    public static String sessionId;
    public static boolean isSoundEnabled = true;
    /**
     * These timing figures are passed unchanged to SensorsUtils by reportSensors and
     * reportPlayStats. resetSensorTimes zeroes them on every resetState.
     */
    public static long playStartTime = 0L;
    public static long ijPlayerTime = 0L;
    public static long zegoTime = 0L;
    public static long pullTime = 0L;
    public static long publishTime = 0L;
    public static long lastPlayDuration = 0L;
    /**
     * Makes reportSensors send its first-load report at most once per room; resetSensorTimes
     * clears it.
     */
    public static boolean isSensorsReported = false;

    private static long fansCount;
    private static long guardCount;
    private static long rankScore;
    private static int liveMode;
    private static long bigrId;
    private static String appPicUrl;
    private static boolean isDetached;
    private static boolean isMonitored;
    private static boolean isPrivate;
    private static long lastGiftId;
    private static GuardListResult guardList;
    private static int pendingCount;
    private static int roomMode;
    private static boolean isShown;
    private static long lastTotal;
    private static long brokerRate;
    private static boolean isFollowed;
    private static long followersCount;
    private static boolean isBroadcastMarquee;
    private static boolean isGiftMarquee;
    private static boolean isTextMarquee;
    private static boolean isGiftEffectOn;
    private static boolean isMountEffectOn;
    private static boolean isLive = true;
    private static boolean isCountdownOn;
    private static boolean isRoomFinished;
    private static boolean isSeatLinked;
    private static boolean isChatEnabled;
    private static boolean isSeatLocked;
    private static boolean isInterrupted;
    private static long startTime;
    private static long roomOwnerId;
    private static int visitorCount;
    private static long starId;
    private static String starPicUrl;
    private static String picUrl;
    private static String city;
    private static String starNickName;
    private static String anchorNickName;
    /**
     * Seat entries of the big-R room, refilled by updateBigrRoom. The list object is cleared and
     * refilled in place and never replaced, so a reference taken from getSeatList sees later
     * updates.
     */
    private static List<BigrRoomItemResult.PosBean> seatList = new ArrayList<>();
    private static int starLevel;
    /**
     * Latest star/room result. Once it is non-null, getPicUrl2, getAppPicUrl2, getStarPicUrl and
     * isGMRoom read through it instead of the plain fields.
     */
    private static RoomStarResult roomStarResult;
    private static LoveDetailResult loveDetail;
    private static LoveGuardResult loveGuardResult;
    private static AudienceListResult audienceResult;
    private static To currentTo = null;
    /**
     * Like friendList, this list is only cleared by resetState and never reassigned. parseIntent
     * and updateStarInfo add the star to it through AudienceUtils.
     */
    private static List<To> audienceList = new ArrayList<>();
    private static List<To> friendList = new ArrayList<>();
    private static BigrRoomItemResult bigrResult;
    private static boolean isAudioRoom;
    private static RoomType roomType;
    private static boolean isRoomReady = false;
    private static List<Message.AudioRoomSeatInfo> seatInfos;
    private static String roomTitle = "";
    private static String roomDesc;
    // Declared after modeFullScreen so that resolveScreen() sees its value during class initialization
    private static Screen screen = resolveScreen();
    private static String liveTag = "";
    private static String liveBadge = "";
    private static boolean isRecording = false;
    private static boolean isVoiceOnly;
    private static boolean isSpeakerEnabled = true;
    private static boolean isLinkOn = false;
    private static boolean isGuestOn = false;
    private static boolean isRemoteOn = false;
    private static boolean isMicMuted = false;
    private static boolean isBeautyOn = false;
    private static boolean isFlashOn = false;
    private static boolean isGiftOnly = false;
    private static boolean isRoomMuted = false;
    private static boolean isMobileRoom = false;
    private static boolean isHostLinked;
    private static String liveTitle = "";
    private static String liveCoverUrl = "";
    private static String liveUrl = "";
    private static String liveSubTitle = "";
    private static String liveExtra = "";
    private static boolean isTimeAdjusted = false;
    private static boolean isPkMode = false;
    private static boolean isRoomVisible = true;
    private static int quality = 0;
    private static LoveGroupTaskInfoResult loveGroupTask;
    private static List<StageStar> stageStars;
    private static List<Long> blockedIds;
    /**
     * Owner ids as strings in insertion order, capped at 30 entries by addRecentRoomId. resetState
     * does not clear it, so it carries over from one room to the next.
     */
    private static LinkedHashSet<String> recentRoomIds = new LinkedHashSet<>();
    private static boolean isCameraOn = false;
    private static List<GiftTrackInterface> giftTrackList = null;
    private static long giftCount = 0L;
    private static Boolean isCachedFlag = Boolean.FALSE;
    private static StarRoomInfo.RoomExtraInfo roomExtraInfo;
    private static int tabIndex = 0;
    private static long coinsTotal;
    private static long updateTime;
    private static long audienceCount = 0L;
    private static LoveGroupInfoResult loveGroupInfo;
    private static int roomStatus = -1;
    /**
     * -1 marks that getRoomStyle has not yet loaded the saved style from Preferences.
     */
    private static int roomStyle = -1;

    /**
     * Sends the stuck report with the current start time and last play duration on every call.
     * Unlike reportSensors, nothing stops it from repeating.
     */
    public static void reportPlayStats() {
        SensorsUtils.getCurrentInstance().reportVideoStuck(playStartTime, lastPlayDuration);
    }

    /**
     * Sends the first-load report once, then sets isSensorsReported so later calls do nothing
     * until resetSensorTimes clears the flag.
     */
    public static void reportSensors() {
        if (!isSensorsReported) {
            isSensorsReported = true;
            // When UserUtils.enableFlag is set, the third and fourth arguments both become
            // playStartTime instead of ijPlayerTime and zegoTime; the first argument picks one of
            // two fixed labels by the same flag.
            SensorsUtils.getCurrentInstance().reportVideoFirstLoad(UserUtils.enableFlag ? "ijplayer" : "zego",
                    playStartTime, UserUtils.enableFlag ? playStartTime : ijPlayerTime, UserUtils.enableFlag ?
                            playStartTime : zegoTime, publishTime, pullTime);
        }
    }

    /**
     * Restarts the clock that getElapsedTime measures from.
     */
    public static void resetStartTime() {
        startTime = System.currentTimeMillis();
    }


    /**
     * Creates an empty RoomExtraInfo on first use. resetState nulls the field and parseIntent
     * replaces it with the builder's object, so the instance returned can change between rooms.
     */
    public static StarRoomInfo.RoomExtraInfo getRoomExtraInfo() {
        if (roomExtraInfo == null) {
            roomExtraInfo = new StarRoomInfo.RoomExtraInfo();
        }
        return roomExtraInfo;
    }

    /**
     * Cache key for the PK data of a star, for example 1001 gives "1001_pk".
     */
    public static String getPkKey(long starId) {
        return starId + "_pk";
    }

    /**
     * Cache key for the stage data of a star, for example 1001 gives "1001_stage".
     */
    public static String getStageKey(long starId) {
        return starId + "_stage";
    }

    public static void setQuality(int qua) {
        quality = qua;
    }

    public static int getQuality() {
        return quality;
    }

    public static void setTimeAdjusted(boolean timeAdjusted) {
        isTimeAdjusted = timeAdjusted;
    }

    public static boolean isTimeAdjusted() {
        return isTimeAdjusted;
    }

    public static void setGiftTrackList(List<GiftTrackInterface> giftTrackList) {
        LiveCommonData.giftTrackList = giftTrackList;
    }

    public static List<GiftTrackInterface> getGiftTrackList() {
        return giftTrackList;
    }

    /**
     * Fallback used when no configured prefix matches. Video types 1, 8 and 5 have fixed
     * templates; type 1 gets an "_a" suffix when UserUtils.enableFlag is set, and any other type
     * yields an empty string. For example, starId "42" with type 7 returns "".
     */
    public static String buildManualUrl(String starId, int videoType) {
        String url = "";
        if (videoType == 1) {
            if (UserUtils.enableFlag) {
                url = "rtmp://pull-a.example/live/" + starId + "_a";
            } else {
                url = "rtmp://pull-a.example/live/" + starId;
            }
        } else if (videoType == 8) {
            url = "rtmp://pull-b.example/live/" + starId;
        } else if (videoType == 5) {
            url = "rtmp://pull-c.example/liveNew/" + starId;
        }
        // Logs "null" instead of an empty URL so that the unmatched case shows up in the log.
        LogUtils.debug("play_live", "手动拼接流地址 vtype = " + videoType + ",getCurStereamUrl:" + (TextUtils
                .isEmpty
                        (url) ? "null" : url));
        return url;
    }

    /**
     * Scans PropertiesUtils.getPullStreamPrefixList for an item whose v_type equals videoType and
     * appends starId to its value, with the "_a" suffix for type 1 when UserUtils.enableFlag is
     * set. For example, an item {v_type 5, value "P/"} with starId "7" and type 5 gives "P/7".
     * Only when no item matches does it fall back to buildManualUrl.
     */
    public static String buildFlintUrl(String starId, int videoType) {
        String streamUrl = "";
        boolean flag = false;
        for (PullStreamUrlFlint.ItemBeans itemBeans : PropertiesUtils.getPullStreamPrefixList()) {
            if (itemBeans.getV_type() == videoType) {
                flag = true;
                if (videoType == 1) {
                    if (UserUtils.enableFlag) {
                        streamUrl = itemBeans.getValue() + starId + "_a";
                    } else {
                        streamUrl = itemBeans.getValue() + starId;
                    }
                } else {
                    streamUrl = itemBeans.getValue() + starId;
                }
                // The first matching prefix wins; later items with the same v_type are ignored.
                break;
            }
        }
        if (flag) {
            LogUtils.debug("play_live", "Flint拼接流地址 vtype = " + videoType + ",getCurStereamUrl:" + (TextUtils
                    .isEmpty(streamUrl) ? "null" : streamUrl));
            return streamUrl;
        } else {
            return buildManualUrl(starId, videoType);
        }
    }

    public static String getStreamUrl(long starId, int videoType) {
        return buildFlintUrl(String.valueOf(starId), videoType);
    }

    /**
     * Updates the cached int and persists it under "room_style_model" with apply, so getRoomStyle
     * returns the same style in later sessions.
     */
    public static void setRoomStyle(RoomStyleType roomStyleType) {
        roomStyle = roomStyleType.getValue();
        Preferences.currentEditor().putInt("room_style_model", roomStyle).apply();
    }

    /**
     * The -1 sentinel triggers one Preferences read that defaults to BLACK; later calls use the
     * cached int, which setRoomStyle keeps in step with the stored value.
     */
    public static RoomStyleType getRoomStyle() {
        if (roomStyle == -1) {
            roomStyle = Preferences.getInt("room_style_model", RoomStyleType.BLACK.getValue());
        }
        return RoomStyleType.fromValue(roomStyle);
    }

    public static boolean isGiftOnly() {
        return isGiftOnly;
    }

    public static void setGiftOnly(boolean giftOnly) {
        isGiftOnly = giftOnly;
    }

    public static String getRoomDesc() {
        return roomDesc;
    }

    public static boolean isCountdownOn() {
        return isCountdownOn;
    }

    public static boolean isRoomFinished() {
        return isRoomFinished;
    }

    public static long getAudienceCount() {
        return audienceCount;
    }

    public static void setAudienceCount(long audienceCount) {
        LiveCommonData.audienceCount = audienceCount;
    }

    public static boolean isRoomDetached() {
        return isDetached;
    }

    public static void setRoomDetached(boolean detached) {
        isDetached = detached;
    }


    public static boolean isMicMuted() {
        return isMicMuted;
    }

    public static boolean isRoomMuted() {
        return isRoomMuted;
    }

    public static void setRoomMuted(boolean roomMuted) {
        isRoomMuted = roomMuted;
    }

    /**
     * Sets the type and recomputes screen. setRoomType(RoomType) leaves screen as it was.
     */
    public static void setRoomTypeAndApply(RoomType type) {
        roomType = type;
        applyScreenForType(type);
    }


    /**
     * Leaves screen untouched. Use setRoomTypeAndApply or setRoomType(int) when the layout has to
     * follow the new type.
     */
    public static void setRoomType(RoomType type) {
        roomType = type;
    }

    public static void setRoomType(int value) {
        roomType = RoomType.fromValue(value);
        applyScreenForType(roomType);
    }

    /**
     * MOBILE always gives SCREEN_FULL. Every other type, STAR included, goes through
     * resolveScreen, which depends on roomMode, so roomMode must be set before this runs. For
     * example, STAR with roomMode -100 gives SCREEN_FULL, and STAR with roomMode 1 gives
     * SCREEN_4_3.
     */
    public static void applyScreenForType(RoomType type) {
        if (type.equals(RoomType.STAR)) {
            screen = resolveScreen();
        } else if (type.equals(RoomType.MOBILE)) {
            screen = Screen.SCREEN_FULL;
        } else {
            screen = resolveScreen();
        }
    }

    /**
     * Also runs during class initialization. roomMode is still 0 at that point, so the initial
     * screen is SCREEN_4_3.
     */
    public static Screen resolveScreen() {
        Screen screen;
        if (roomMode == modeFullScreen) {
            screen = Screen.SCREEN_FULL;
        } else {
            screen = Screen.SCREEN_4_3;
        }
        return screen;
    }

    /**
     * A null type is replaced by STAR on first read, so callers always get a non-null type.
     */
    public static RoomType getRoomType() {
        if (roomType == null) {
            roomType = RoomType.STAR;
        }
        return roomType;
    }

    public static int getRoomMode() {
        return roomMode;
    }

    public static void setRoomMode(int mode) {
        roomMode = mode;
    }

    /**
     * True for roomMode in 1..modeLinkMic, which is 1, 2 or 3 with the default values. 0, -1, -100
     * and modeMusic (5) are all false.
     */
    public static boolean isExtendedMode() {
        int mode = roomMode;
        return mode > 0 && mode <= modeLinkMic;
    }

    /**
     * Builds a placeholder result that holds only the extension type (roomMode) and the user id
     * (starId), then runs it through updateStarInfo so the derived fields are set from it. The
     * cached object from getRoomStarResult is reused and its data replaced, so earlier references
     * to it see the empty data. For a non-mobile room the star nickname becomes null, which
     * getStarNickName turns into its fallback label.
     */
    public static void initEmptyRoomStar() {
        RoomStarResult roomStar = getRoomStarResult();
        RoomStarResult.Data data = new RoomStarResult.Data();
        roomStar.setData(data);
        RoomStarResult.Room room = new RoomStarResult.Room();
        data.setRoom(room);
        RoomStarResult.User user = new RoomStarResult.User();
        data.setUser(user);
        roomStar.getData().getRoom().setExtension_type(roomMode);
        roomStar.getData().getUser().setId(getStarId());
        updateStarInfo(roomStar);
    }


    public static boolean isFollowed() {
        return isFollowed;
    }

    public static boolean isShown() {
        return isShown;
    }

    public static void setShown(boolean shown) {
        isShown = shown;
    }

    public static boolean isMountEffectOn() {
        return isMountEffectOn;
    }

    /**
     * Comma-separated notice ids stored under "room_notice_ids" plus the user id. Returns "" when
     * nobody is logged in.
     */
    public static String getNoticeIds() {
        String result = "";
        if (UserUtils.isLoggedIn()) {
            result = Preferences.getString("room_notice_ids" + UserUtils.getUserId(), "");
        }
        return result;
    }

    /**
     * Splits the stored string on commas and drops empty pieces, so "3,,7" gives ["3", "7"]. There
     * is no login check here; the key is built from whatever UserUtils.getUserId returns.
     */
    private static ArrayList<String> loadNoticeIds() {
        ArrayList<String> list = new ArrayList<>();
        String noticeIDs = Preferences.getString("room_notice_ids" + UserUtils.getUserId(), "");
        if (!TextUtils.isEmpty(noticeIDs)) {
            String idss[] = noticeIDs.split(",");
            if (idss != null && idss.length > 0) {
                for (int i = 0; i < idss.length; i++) {
                    if (!TextUtils.isEmpty(idss[i])) {
                        list.add(idss[i]);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Does nothing when logged out or when the id is 0 or negative. A new id is appended at the
     * end and an existing one is skipped, so stored "3,7" plus 9 becomes "3,7,9", while adding 7
     * again writes nothing.
     */
    public static void addNoticeId(int liveNoticeId) {

        if (UserUtils.isLoggedIn()) {
            if (liveNoticeId <= 0) {
                return;
            }
            ArrayList<String> list = loadNoticeIds();
            if (!list.contains("" + liveNoticeId)) {
                list.add("" + liveNoticeId);
                saveNoticeIds(UserUtils.getUserId(), list);
            }
        }
    }

    /**
     * Empty ids are ignored, and nothing is written when the id is not stored.
     */
    public static void removeNoticeId(String liveNoticeId) {
        if (TextUtils.isEmpty(liveNoticeId)) {
            return;
        }
        ArrayList<String> list = loadNoticeIds();
        if (list.contains(liveNoticeId)) {
            list.remove(liveNoticeId);
            saveNoticeIds(UserUtils.getUserId(), list);
        }
    }

    /**
     * An empty list stores "" rather than removing the key. Otherwise the entries are joined with
     * commas and the trailing comma is dropped. commit writes synchronously, unlike setRoomStyle's
     * apply.
     */
    private static void saveNoticeIds(long userId, ArrayList<String> list) {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            Preferences.currentEditor().putString("room_notice_ids" + userId, "").commit();
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String value : list) {
            builder.append(value + ",");
        }
        // Ids from loadNoticeIds are non-empty, so the length is at least 2 here. A list holding
        // only an empty string would leave it at 1 and write nothing.
        if (builder.length() > 1) {
            Preferences.currentEditor().putString("room_notice_ids" + userId, builder.toString().substring(0, builder
                    .length() -
                    1)).commit();
        }
    }

    /**
     * resetState has to run first. Otherwise parseIntent's values would be mixed with leftovers of
     * the previous room, or wiped by the reset if it ran afterwards.
     */
    public static void initFromIntent(Intent intent) {
        resetState();
        parseIntent(intent);
    }

    /**
     * Takes every value from LiveIntentBuilder first. When the intent has a data Uri, its query
     * parameters then override room id, star id, level, live flag, nickname and followers count. A
     * missing or bad number makes the parse throw NumberFormatException, which falls back to the
     * builder value; the only exception is followersCount, which falls back to 0. The intent must
     * be non-null because getData is called on it.
     */
    public static void parseIntent(Intent intent) {
        LiveIntentBuilder builder = new LiveIntentBuilder(intent);
        long roomId = builder.getRoomId();
        long ownerId = builder.getStarId();
        int mode = builder.getLiveMode();
        String starPic = builder.getStarPic();
        String anchorName = builder.getAnchorNickName();
        String pic = "";
        // A null star picture becomes "" so the audience entries and setStarPicUrl below never get
        // null from this path.
        if (starPic == null) {
            starPic = "";
        }
        String builderPic = builder.getRoomCover();
        if (builderPic != null) {
            pic = builderPic;
        }
        // Set before applyScreenForType, because resolveScreen reads roomMode when picking the
        // layout.
        roomMode = builder.getExtensionType();
        isDetached = builder.isDetached();
        isRecording = builder.isRecording();
        isLinkOn = builder.isLinkOn();
        isGuestOn = builder.isGuestOn();
        isRemoteOn = builder.isRemoteOn();
        isMicMuted = builder.isMicMuted();
        isBeautyOn = builder.isBeautyOn();
        isFlashOn = builder.isFlashOn();
        roomType = RoomType.fromValue(builder.getRoomType());
        roomExtraInfo = builder.getRoomExtraInfo();
        applyScreenForType(roomType);
        // Derived from the raw room type 5, separately from the roomType enum. It is set here
        // because isMobileRoom() is read at the owner fallback, the audience entry and the star
        // picture below.
        isMobileRoom = builder.getRoomType() == 5;
        String nickName = builder.getStarNickName();
        int level = builder.getStarLevel();
        boolean live = builder.isLive();
        String cityName = builder.getStarLocation();
        int visitors = builder.getVisitorCount();
        followersCount = builder.getStarFollowersCount();
        // In a non-mobile room with no star id, the owner falls back to the room id. The Uri
        // parameters below can still override it.
        if (ownerId == 0L && !isMobileRoom()) {
            ownerId = roomId;
        }
        Uri data = intent.getData();
        if (data != null) {
            try {
                roomId = Long.parseLong(data.getQueryParameter("room_id"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                roomId = builder.getRoomId();
            }
            try {
                ownerId = Long.parseLong(data.getQueryParameter("star_id"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ownerId = builder.getStarId();
            }
            try {
                level = Integer.parseInt(data.getQueryParameter("star_level"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                level = builder.getStarLevel();
            }
            try {
                // A missing is_live parameter gives false, because "true".equals(null) is false.
                live = "true".equals(data.getQueryParameter("is_live"));
            } catch (Exception e) {
                e.printStackTrace();
                live = true;
            }
            // Replaces the nickname even when the parameter is absent, so a Uri without
            // star_nick_name leaves nickName null.
            nickName = data.getQueryParameter("star_nick_name");
            try {
                followersCount = Long.parseLong(data.getQueryParameter("star_followers_count"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                followersCount = 0L;
            }
        }
        // In a non-mobile room with a nickname, the star is added with the STAR role to both the
        // audience and friend lists, using the room id as its user id.
        if (roomId > 0L && !StringUtils.isEmpty(nickName) && !isMobileRoom()) {
            List<To> list = getAudienceList();
            VipType type = VipType.NONE;
            UserRole role = UserRole.STAR;
            AudienceUtils.addAudienceItem(list, roomId, nickName, starPic, type, role.getValue(), 0L, false);
            AudienceUtils.addAudienceItem(getFriendList(), roomId, nickName, starPic, type, role.getValue(), 0L, false);
        }
        // starId takes the room id while ownerId goes to roomOwnerId. setRoomOwnerId also records
        // the owner in recentRoomIds.
        setStarId(roomId);
        setAnchorNickName(anchorName);
        setPicUrl2(pic);
        setLive(live);
        setCity(cityName);
        setVisitorCount(visitors);
        setRoomOwnerId(ownerId);
        setStarNickName(nickName);
        setStarLevel(level);
        // Mobile rooms use the room cover as the star picture.
        setStarPicUrl(isMobileRoom() ? pic : starPic);
        setAppPicUrl(pic);
        setFollowersCount(followersCount);
        setLiveMode(mode);
        setGiftOnly(false);
        setBroadcastMarquee(Preferences.getBoolean("show_broadcast_marquee", true));
        setGiftMarquee(Preferences.getBoolean("show_gift_marquee", true));
        setTextMarquee(Preferences.getBoolean("show_text_marquee", true));
        // When no preference is saved, gift and mount effects default to on only where
        // SDKVersionUtils.hasLollipop() is true. The marquees default to on.
        setGiftEffectOn(Preferences.getBoolean("gift_effect_on", SDKVersionUtils.hasLollipop()));
        setMountEffectOn(Preferences.getBoolean("mount_effect_on", SDKVersionUtils.hasLollipop()));
        // Starts the elapsed-time clock at entry, because resetState left it at 0.
        startTime = System.currentTimeMillis();
    }

    /**
     * Resets per-room fields to defaults and clears seatList, audienceList and friendList in
     * place. It does not touch followersCount, city, anchorNickName, the marquee and effect flags
     * (parseIntent sets those), isPrivate, isMonitored, pendingCount, seatInfos, liveTag,
     * liveBadge, isHostLinked, isPkMode, isRoomVisible, stageStars, recentRoomIds, tabIndex,
     * coinsTotal, updateTime, audienceCount, roomStatus, roomStyle or the fields declared further
     * down.
     */
    public static void resetState() {
        // Reset the big-R room
        bigrResult = null;
        if (seatList != null) {
            seatList.clear();
        }
        roomExtraInfo = null;
        bigrId = 0L;
        isRoomReady = false;
        // roomMode becomes 0, not -1. 0 counts as default in isAudioOrDefaultMode and as normal in
        // isNormalMode, and is outside isExtendedMode.
        roomMode = 0;
        giftTrackList = null;
        giftCount = 0L;
        starId = 0L;
        picUrl = "";
        isLive = false;
        visitorCount = 0;
        startTime = 0L;
        roomOwnerId = 0L;
        starNickName = "";
        starLevel = 0;
        starPicUrl = "";
        appPicUrl = "";
        brokerRate = 0L;
        fansCount = 0L;
        guardCount = 0L;
        rankScore = 0L;
        isFollowed = false;
        isCountdownOn = false;
        isRoomFinished = false;
        isSeatLinked = false;
        isChatEnabled = false;
        isSeatLocked = false;
        isInterrupted = false;
        roomStarResult = null;
        audienceResult = null;
        currentTo = null;
        isAudioRoom = false;
        audienceList.clear();
        friendList.clear();
        roomTitle = "";
        roomType = RoomType.STAR;
        screen = Screen.SCREEN_4_3;
        liveMode = 0;
        lastGiftId = 0L;
        guardList = null;
        isRecording = false;
        isLinkOn = false;
        isGuestOn = false;
        isRemoteOn = false;
        isMicMuted = false;
        isBeautyOn = false;
        isFlashOn = false;
        isDetached = false;
        isRoomMuted = false;
        isMobileRoom = false;

        liveTitle = "";
        liveCoverUrl = "";
        liveUrl = "";
        liveSubTitle = "";
        liveExtra = "";
        isTimeAdjusted = false;

        isSoundEnabled = true;
        setQuality(0);
        setVoiceOnly(false);
        setSpeakerEnabled(true);
        loveGroupTask = null;
        loveDetail = null;
        isCameraOn = false;
        setRoomDesc("");
        setLastTotal(0L);
        setShown(false);

        //埋点状态重置
        resetSensorTimes();
        blockedIds = null;
        loveGuardResult = null;
        loveGroupInfo = null;

    }

    /**
     * Also clears the first-frame fields declared further down, so onFirstFrameShown records and
     * reports again for the next room.
     */
    private static void resetSensorTimes() {
        playStartTime = 0L;
        ijPlayerTime = 0L;
        zegoTime = 0L;
        pullTime = 0L;
        publishTime = 0L;
        lastPlayDuration = 0L;
        isSensorsReported = false;
        firstFrameTime = 0L;
        firstFrameReported = false;
    }

    /**
     * Both conditions are required: the owner id must equal the current user id, and the
     * isInterrupted flag must be set.
     */
    public static boolean isOwnerMe() {
        return roomOwnerId == UserUtils.getUserId() && isInterrupted();
    }

    public static boolean isStarRoom() {
        return roomType == RoomType.STAR;
    }

    public static boolean isInterrupted() {
        return isInterrupted;
    }

    public static boolean isMobileRoom() {
        return isMobileRoom;
    }

    public static void setMobileRoom(boolean mobileRoom) {
        isMobileRoom = mobileRoom;
    }

    /**
     * Creates an empty result on first use. After that, getters that check roomStarResult != null
     * read through it instead of the plain fields.
     */
    public static RoomStarResult getRoomStarResult() {
        if (roomStarResult == null) {
            roomStarResult = new RoomStarResult();
        }
        return roomStarResult;
    }

    /**
     * Copies the star profile from a server result into the plain fields and caches the result.
     * Mobile rooms keep the star id and nickname from the intent and write the cached starPicUrl
     * into the result; other rooms take both from the result. The owner id, pictures, city,
     * visitor count and broker rate always come from the result, and the star joins the audience
     * list unless the star is the current user.
     */
    public static void updateStarInfo(RoomStarResult starResult) {
        long starId = starResult.getData().getUser().getId();
        String starNickname = starResult.getData().getUser().getNickName();
        if (isMobileRoom()) {
            // Because the picture is written into the result first, the read below returns it, and
            // getStarPicUrl keeps returning the intent's picture for mobile rooms.
            starResult.getData().getUser().setPicUrl(LiveCommonData.starPicUrl);
        } else {
            setStarId(starId);
            setStarNickName(starNickname);
        }
        String starPicUrl = starResult.getData().getUser().getPicUrl();
        String roomAppPicUrl = starResult.getData().getRoom().getAppPicUrl();
        Location loc = starResult.getData().getRoom().getLocation();
        //房间瞬时人数
        setVisitorCount(starResult.getData().getRoom().getRealVisitorCount());
        setRoomOwnerId(starId);
        setPicUrl2(starPicUrl);
        setCity(resolveCity(loc));
        setStarPicUrl(starPicUrl);
        // A null or empty app picture from the server keeps the previous appPicUrl.
        if (roomAppPicUrl != null && !roomAppPicUrl.isEmpty()) {
            setAppPicUrl(roomAppPicUrl);
        }
        // This level is for the star's audience entry and comes from the total coins spent; it is
        // 0 without finance data.
        int userLevel = starResult.getData().getUser().getFinance() == null ? 0
                : (int) LevelUtils.getLevelInfo(starResult.getData().getUser().getFinance().getCoinSpendTotal()).getLevel();
        VipType vipType = starResult.getData().getUser().getVipType();
        long cuteNum = starResult.getData().getUser().getCuteNum();
        if (UserUtils.getUserId() != starId) {
            AudienceUtils.addAudience(getAudienceList(), starId, starNickname, cuteNum, starPicUrl, vipType, UserRole.STAR.getValue(), userLevel, false);
        }
        Finance finance = starResult.getData().getUser().getFinance();
        // The star level comes from the finance data and is 0 when finance is null.
        int tempStarLevel = 0;
        if (finance != null) {
            tempStarLevel = (int) LevelUtils.getStarLevelInfo(finance).getLevel();
        }
        // Compares against the previously cached result before it is replaced below; moving the
        // assignment above would compare the result with itself. For example, a cached level of 5
        // and a new level of 6 for the same star fires STAR_UPGRADE once.
        if (roomStarResult != null && roomStarResult.getData().getUser().getId() == starResult
                .getData().getUser().getId()) {
            if (tempStarLevel > LiveCommonData.starLevel) {
                LiveCommonData.starLevel = tempStarLevel;
                //通知房间可以显示升级提示
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.STAR_UPGRADE);
            }
        }
        LiveCommonData.roomStarResult = starResult;
        // Overwrites starLevel whether or not the check above ran, so a result without finance
        // data drops the level to 0.
        LiveCommonData.starLevel = tempStarLevel;
        long broker = starResult.getData().getUser().getStar().getBroker();
        setBrokerRate(broker);
    }

    public static AudienceListResult getAudienceResult() {
        if (audienceResult == null) {
            audienceResult = new AudienceListResult();
        }
        return audienceResult;
    }

    public static void setAudienceResult(AudienceListResult result) {
        audienceResult = result;
    }

    /**
     * A null location gives a fixed placeholder name; otherwise the location's own city is
     * returned, which may itself be null.
     */
    private static String resolveCity(Location loc) {
        String city;
        if (loc == null) {
            city = "西瓜星球";
        } else {
            city = loc.getCity();
        }
        return city;
    }

    /**
     * Float ratio of height to width. A 1080x2340 portrait screen gives 2.17 (true), 1080x1920
     * gives 1.78 (false), and any landscape size gives a ratio below 1 (false).
     */
    public static boolean isWideScreen() {
        return (float) DisplayUtils.getScreenHeight() / DisplayUtils.getScreenWidth() > 1.9f;
    }

    /**
     * Only the exact lowercase strings "ios" and "android" get phone icons. Null, empty, "pc" and
     * anything else, "iOS" for example, get the transparent drawable.
     */
    public static int getPlatformIcon(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return R.drawable.transparent;
        }
        if (platform.equals("pc")) {
            return R.drawable.transparent;
        }
        if (platform.equals("ios")) {
            return R.drawable.user_phone_ios;
        }
        if (platform.equals("android")) {
            return R.drawable.user_phone_android;
        }
        return R.drawable.transparent;
    }

    public static long getStarId() {
        return starId;
    }

    /**
     * Star rooms go through getStarNickName and its fallback label; other rooms return
     * anchorNickName as stored, which may be null.
     */
    public static String getDisplayName() {
        if (isStarRoom()) {
            return getStarNickName();
        } else {
            return anchorNickName;
        }

    }

    public static void setStarId(long starId) {
        LiveCommonData.starId = starId;

    }

    public static String getCity() {
        return city;
    }


    public static void setPicUrl2(String picUrl) {
        LiveCommonData.picUrl = picUrl;
    }

    /**
     * In star rooms the cached result's room picture is used whenever the result exists, even if
     * that picture is null. Other room types use the plain field.
     */
    public static String getPicUrl2() {
        String tempPicUrl = "";
        if (isStarRoom()) {
            if (roomStarResult != null) {
                tempPicUrl = roomStarResult.getData().getRoom().getPicUrl();
            } else {
                tempPicUrl = picUrl;
            }
        } else {
            tempPicUrl = picUrl;
        }
        return tempPicUrl;
    }

    /**
     * Only a null room app picture falls back to the field; an empty string from the result is
     * returned as is.
     */
    public static String getAppPicUrl2() {
        String tempPicUrl = "";
        if (roomStarResult == null) {
            tempPicUrl = appPicUrl;
        } else {
            String roomAppPicUrl = roomStarResult.getData().getRoom().getAppPicUrl();
            tempPicUrl = (roomAppPicUrl == null ? appPicUrl : roomAppPicUrl);

        }
        return tempPicUrl;
    }

    public static void setCity(String city) {
        LiveCommonData.city = city;
    }

    /**
     * Returns the stored count passed through APIConfig.computeRetryDelay; getApiVisitorCount
     * returns the raw number.
     */
    public static int getVisitorCount() {
        return APIConfig.computeRetryDelay(visitorCount);
    }

    public static int getApiVisitorCount() {
        return visitorCount;
    }

    public static void setVisitorCount(int visitorCount) {
        LiveCommonData.visitorCount = visitorCount;
    }

    /**
     * Converts the milliseconds since startTime to seconds. While startTime is 0, as resetState
     * leaves it, the result is the whole time since the epoch.
     */
    public static long getElapsedTime() {
        return TimeUtils.toSeconds(System.currentTimeMillis() - startTime);
    }

    public static long getStartTime() {
        return startTime;
    }

    public static long getOwnerId() {
        return roomOwnerId;
    }

    /**
     * Every owner change is also recorded in recentRoomIds.
     */
    public static void setRoomOwnerId(long roomOwnerId) {
        LiveCommonData.roomOwnerId = roomOwnerId;
        addRecentRoomId(roomOwnerId);
    }

    /**
     * LinkedHashSet keeps first-insertion order, and re-adding an existing id does not move it.
     * When a 31st distinct id arrives, the oldest entry is removed, so the size stays at 30 or
     * below.
     */
    public static void addRecentRoomId(long roomOwnerId) {
        recentRoomIds.add(String.valueOf(roomOwnerId));
        if (recentRoomIds.size() > 30) {
            // Drop the oldest entry
            Iterator<String> iterator = recentRoomIds.iterator();
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Joins ids oldest first and removes the final comma, so {"5", "9"} gives "5,9".
     */
    public static String getRecentRoomIds() {
        if (recentRoomIds.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String id : recentRoomIds) {
            builder.append(id);
            builder.append(",");
        }
        int length = builder.length();
        builder.delete(length - 1, length);
        return builder.toString();
    }

    public static boolean isPrivate() {
        return isPrivate;
    }

    public static void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public static boolean isBroadcastMarquee() {
        return isBroadcastMarquee;
    }

    public static void setBroadcastMarquee(boolean broadcastMarquee) {
        isBroadcastMarquee = broadcastMarquee;
    }

    /**
     * Only null is replaced by the fixed default label; an empty nickname is returned as is.
     */
    public static String getStarNickName() {
        String nickName = starNickName;
        return nickName == null ? "主播" : nickName;
    }

    /**
     * True when roomMode is modeLinkMic (3) and the selected tab index is 1.
     */
    public static boolean isSpecialTabOpen() {
        return roomMode == modeLinkMic && tabIndex == 1;
    }

    public static boolean isLoveGroupSpeaker() {
        return isExistLoveGroup() && isLoveMember() && isSpeakerEnabled();
    }

    public static void setStarNickName(String starNickName) {
        LiveCommonData.starNickName = starNickName;
    }

    public static int getStarLevel() {
        return starLevel;
    }

    public static void setStarLevel(int starLevel) {
        LiveCommonData.starLevel = starLevel;
    }

    public static void setGiftMarquee(boolean giftMarquee) {
        isGiftMarquee = giftMarquee;
    }

    public static boolean isGiftMarquee() {
        return isGiftMarquee;
    }

    public static void setTextMarquee(boolean textMarquee) {
        isTextMarquee = textMarquee;
    }

    public static boolean isTextMarquee() {
        return isTextMarquee;
    }

    public static void setLive(boolean live) {
        isLive = live;
    }

    public static boolean isLive() {
        return isLive;
    }

    public static void setGiftEffectOn(boolean effectOn) {
        isGiftEffectOn = effectOn;
    }

    public static void setMountEffectOn(boolean effectOn) {
        isMountEffectOn = effectOn;
    }

    public static boolean isGiftEffectOn() {
        return isGiftEffectOn;
    }

    /**
     * Prefers the cached result's user picture when it is non-null, and otherwise the plain field.
     */
    public static String getStarPicUrl() {
        String picUrl = "";
        if (roomStarResult != null && roomStarResult.getData().getUser().getPicUrl() != null) {
            picUrl = roomStarResult.getData().getUser().getPicUrl();
        } else {
            picUrl = starPicUrl;
        }
        return picUrl;
    }

    public static void setStarPicUrl(String url) {
        LiveCommonData.starPicUrl = url;
    }

    public static void setAppPicUrl(String url) {
        LiveCommonData.appPicUrl = url;
    }

    public static boolean isAudioOrDefaultMode() {
        // True only for roomMode -1 or 0, where 0 is the value resetState leaves.
        if (getRoomMode() == modeUnset || getRoomMode() == 0) {
            return true;
        }
        return false;
    }

    /**
     * True for any roomMode other than 1, 2 or 3, so 0, -1, -100 and 5 all count as normal.
     */
    public static boolean isNormalMode() {
        if (getRoomMode() != modeSpecial && getRoomMode() != modeLinkMic && getRoomMode() != modeStandard) {
            return true;
        }
        return false;
    }

    /**
     * True for roomMode 1 or 3 only.
     */
    public static boolean isStarOrMobileMode() {
        return getRoomMode() == modeStandard || getRoomMode() == modeLinkMic;
    }

    /**
     * Turns a big-R room result into a fresh RoomStarResult inside the cached object, sets the
     * owner and nickname, and refills seatList with pos0 to pos3 in that order. It does not go
     * through updateStarInfo, so starId, pictures, city and level keep their previous values.
     */
    public static void updateBigrRoom(BigrRoomItemResult result) {
        //获取大R的UID
        LiveCommonData.setRoomOwnerId(result.getBigr_id());
        LiveCommonData.setStarNickName(result.getBigr_nickname());
        bigrResult = result;

        //大R转换为RoomStarResult
        RoomStarResult starRoom = LiveCommonData.getRoomStarResult();
        RoomStarResult.Data data = new RoomStarResult.Data();
        //RoomStarResult.Data -  room  --->>  Room
        RoomStarResult.Room room = new RoomStarResult.Room();
        room.setRoomId(result.getRoom_id());
        room.setStarId(result.getBigr_id());
        room.setLive(result.isLive());
        //RoomStarResult--->>data  --->>  room
        data.setRoom(room);
        starRoom.setData(data);
        //RoomStarResult--->>data  --->>  User
        RoomStarResult.User user = new RoomStarResult.User();
        user.setNickName(result.getBigr_nickname());
        user.setId(result.getBigr_id());
        data.setUser(user);

        //清空大R麦位信息
        seatList.clear();
        BigrRoomItemResult.PosBean pos0 = result.getPos0();
        // Status 0 clears the display fields of seat 0. This changes the PosBean inside the
        // caller's result object.
        if (pos0.getStatus() == 0) {
            pos0.setFamily(null);
            pos0.setNickname("");
            pos0.setPic("");
        }
        seatList.add(pos0);
        seatList.add(result.getPos1());
        seatList.add(result.getPos2());
        seatList.add(result.getPos3());
    }

    public static BigrRoomItemResult getBigrResult() {
        return bigrResult;
    }

    public static boolean isAudioRoom() {
        return isAudioRoom;
    }

    public static void setAudioRoom(boolean audioRoom) {
        isAudioRoom = audioRoom;
    }

    public static List<BigrRoomItemResult.PosBean> getSeatList() {
        return seatList;
    }

    public static void setCurrentTo(To to) {
        currentTo = to;
    }

    public static To getCurrentTo() {
        return currentTo;
    }

    public static List<To> getAudienceList() {
        return audienceList;
    }

    public static List<To> getFriendList() {
        return friendList;
    }

    /**
     * True when the room is not live but its showing flag is set.
     */
    public static boolean isOfflineShowing(RoomListResult.Data data) {
        return !data.getIsLive() && data.isShowing();
    }

    public static void setBigrId(long bigrId) {
        LiveCommonData.bigrId = bigrId;
    }

    public static long getBigrId() {
        return bigrId;
    }

    /**
     * False when no big-R result is cached.
     */
    public static boolean isBigrOwner() {
        return getBigrResult() != null && getBigrResult().getBigr_id() == UserUtils.getUserId();
    }

    /**
     * True when the current user occupies any seat whose status is 7.
     */
    public static boolean isBigrSeatOwner() {
        boolean flag = false;
        if (seatList != null && seatList.size() > 0) {
            for (BigrRoomItemResult.PosBean bean : seatList) {
                if (bean.getUid() == UserUtils.getUserId() && bean.getStatus() == 7) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static void setSeatRevise(long userId, int position, int revise) {
    }

    /**
     * True when the id is in blockedIds or equals the current star id. The long is boxed to Long
     * for contains, and a null list leaves only the star check.
     */
    public static boolean isFiltered(long anchorId) {
        return (blockedIds != null && blockedIds.contains(anchorId)) || anchorId == getStarId();
    }

    public static void setBlockedIds(List<Long> list) {
        blockedIds = list;
    }

    public static void setLiveTag(String liveTag) {
        LiveCommonData.liveTag = liveTag;
    }

    public static String getLiveTag() {
        return liveTag;
    }

    public static void setLiveBadge(String liveBadge) {
        LiveCommonData.liveBadge = liveBadge;
    }

    public static String getLiveBadge() {
        return liveBadge;
    }

    public static boolean isFlashOn() {
        return isFlashOn;
    }

    public static void setFlashOn(boolean flashOn) {
        isFlashOn = flashOn;
    }

    public static boolean isBeautyOn() {
        return isBeautyOn;
    }

    public static void setBeautyOn(boolean beautyOn) {
        isBeautyOn = beautyOn;
    }

    public static boolean isRecording() {
        return isRecording;
    }

    public static void setRecording(boolean recording) {
        isRecording = recording;
    }

    public static void setInterrupted(boolean interrupted) {
        isInterrupted = interrupted;
    }

    public static void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public static boolean isVoiceOnly() {
        return isVoiceOnly;
    }

    public static void setVoiceOnly(boolean voiceOnly) {
        isVoiceOnly = voiceOnly;
    }

    public static boolean isSpeakerEnabled() {
        return isSpeakerEnabled;
    }

    public static void setSpeakerEnabled(boolean speakerEnabled) {
        isSpeakerEnabled = speakerEnabled;
    }

    public static boolean isLinkOn() {
        return isLinkOn;
    }

    public static void setLinkOn(boolean linkOn) {
        isLinkOn = linkOn;
    }

    public static boolean isGuestOn() {
        return isGuestOn;
    }

    public static void setGuestOn(boolean guestOn) {
        isGuestOn = guestOn;
    }

    public static boolean isRemoteOn() {
        return isRemoteOn;
    }

    public static void setRemoteOn(boolean remoteOn) {
        isRemoteOn = remoteOn;
    }

    public static void setMicMuted(boolean micMuted) {
        isMicMuted = micMuted;
    }

    public static boolean isCameraOn() {
        return isCameraOn;
    }

    public static void setCameraOn(boolean cameraOn) {
        isCameraOn = cameraOn;
    }

    public static void setRoomTitle(String roomTitle) {
        LiveCommonData.roomTitle = roomTitle;
    }

    public static String getRoomTitle() {
        return roomTitle;
    }


    public static boolean isSeatLinked() {
        return isSeatLinked;
    }

    public static void setSeatLinked(boolean seatLinked) {
        isSeatLinked = seatLinked;
    }

    public static List<StageStar> getStageStars() {
        return stageStars;
    }

    public static void setStageStars(List<StageStar> stageStars) {
        LiveCommonData.stageStars = stageStars;
    }

    public static boolean isExistLoveGroup() {
        // False while no love detail is set, as after resetState.
        return loveDetail != null && loveDetail.isExist_love_group();
    }

    public static boolean isLoveMember() {
        return loveDetail != null && loveDetail.isIs_member();
    }

    public static void setLoveDetail(LoveDetailResult loveDetail) {
        LiveCommonData.loveDetail = loveDetail;
    }

    public static LoveDetailResult getLoveDetail() {
        return loveDetail;
    }

    public static void setLoveGuardResult(LoveGuardResult loveGuardResult) {
        LiveCommonData.loveGuardResult = loveGuardResult;
    }

    /**
     * Creates an empty result on first use. After that call, needLoadLoveGroupInfo turns false and
     * getFanGroupInfo stops returning null.
     */
    public static LoveGuardResult getLoveGuardResult() {
        if (loveGuardResult == null) {
            loveGuardResult = new LoveGuardResult();
        }
        return loveGuardResult;
    }

    public static LoveGroupTaskInfoResult getLoveGroupTask() {
        return loveGroupTask;
    }

    public static void setLoveGroupTask(LoveGroupTaskInfoResult loveGroupTask) {
        LiveCommonData.loveGroupTask = loveGroupTask;
    }

    public static void setLoveGroupInfo(LoveGroupInfoResult result) {
        LiveCommonData.loveGroupInfo = result;
    }

    public static boolean isInLoveGroup() {
        return isExistLoveGroup() && isLoveMember();
    }

    public static LoveGroupInfoResult getLoveGroupInfo() {
        return loveGroupInfo;
    }

    /**
     * In extended modes (roomMode 1 to 3) returns the level of the first loveGroupInfo item whose
     * anchor id matches, and 0 if none does. In other modes returns the guard result's level
     * whatever anchorId is, and 0 when none is set.
     */
    public static int getLoveGroupLevel(long anchorId, int type) {
        int level = 0;
        if (isExtendedMode()) {
            LoveGroupInfoResult result = loveGroupInfo;
            if (result != null && !CheckUtils.isEmpty(result.getItems())) {
                for (LoveGroupInfoResult.LoveGroupInfo info : loveGroupInfo.getItems()) {
                    if (info.getAnchorId() == anchorId) {
                        return info.getLoveGroupLevel();
                    }
                }
            }
        } else {
            LoveGuardResult result = loveGuardResult;
            if (result != null) {
                level = result.getLove_group_level();
            }
        }
        return level;
    }

    public static int getTabIndex() {
        return tabIndex;
    }

    public static void setTabIndex(int tabIndex) {
        LiveCommonData.tabIndex = tabIndex;
    }

    public static boolean isMonitored() {
        return isMonitored;
    }

    public static void setMonitored(boolean monitored) {
        isMonitored = monitored;
    }

    /**
     * Copies the entry extras straight from the intent into a new Data, without LiveIntentBuilder
     * and without touching the static state. Absent extras default to 5 for video_type, -1 for
     * extension_type and 0 for room_type; a null intent gives an empty Data.
     */
    public static RoomListResult.Data parseRoomData(Intent intent) {

        RoomListResult.Data data = new RoomListResult.Data();
        if (intent == null) {
            return data;
        }
        boolean isLive = intent.getBooleanExtra("is_live", false);
        long roomId = intent.getLongExtra("room_id", 0L);
        long starId = intent.getLongExtra("star_id", 0L);
        String starNickName = intent.getStringExtra("star_nick_name");
        String starPicUrl = intent.getStringExtra("star_pic");
        int visitor = intent.getIntExtra("visitor_count_key", 0);
        int vType = intent.getIntExtra("video_type", 5);
        long followerCount = intent.getLongExtra("star_followers_count", 0L);
        int type = intent.getIntExtra("room_type", 0);
        String coverUrl = intent.getStringExtra("room_cover");
        int extension_type = intent.getIntExtra("extension_type", -1);
        boolean isShowNearEntry = intent.getBooleanExtra("near_entry", false);

        data.setIsLive(isLive);
        data.setId(roomId);
        data.setXyStarId(starId);
        data.setNickName(starNickName);
        data.setPicUrl(starPicUrl);
        data.setVisitorCount(visitor);
        data.setmVtype(vType);
        data.setFollowers(followerCount);
        data.setLiveType(type);
        data.setCoverUrl(coverUrl);
        data.setExtension_type(extension_type);
        data.setShowNearEntry(isShowNearEntry);
        return data;
    }

    public static long getCoinsTotal() {
        return coinsTotal;
    }

    public static void setCoinsTotal(long coinsTotal) {
        LiveCommonData.coinsTotal = coinsTotal;
    }

    public static long getUpdateTime() {
        return updateTime;
    }

    public static void setUpdateTime(long updateTime) {
        LiveCommonData.updateTime = updateTime;
    }

    public static void setRoomFinished(boolean roomFinished) {
        isRoomFinished = roomFinished;
    }

    public static boolean isPkMode() {
        return isPkMode;
    }

    public static void setPkMode(boolean pkMode) {
        isPkMode = pkMode;
    }

    public static int getRoomStatus() {
        return roomStatus;
    }

    public static void setRoomDesc(String roomDesc) {
        LiveCommonData.roomDesc = roomDesc;
    }

    public static void setCountdownOn(boolean countdownOn) {
        isCountdownOn = countdownOn;
    }

    public static boolean isChatEnabled() {
        return isChatEnabled;
    }

    public static void setChatEnabled(boolean chatEnabled) {
        isChatEnabled = chatEnabled;
    }

    public static boolean isRoomVisible() {
        return isRoomVisible;
    }

    public static void setRoomVisible(boolean roomVisible) {
        isRoomVisible = roomVisible;
    }

    public static String getLiveTitle() {
        return liveTitle;
    }

    public static void setLiveTitle(String liveTitle) {
        LiveCommonData.liveTitle = liveTitle;
    }

    public static String getLiveCoverUrl() {
        return liveCoverUrl;
    }

    public static void setLiveCoverUrl(String liveCoverUrl) {
        LiveCommonData.liveCoverUrl = liveCoverUrl;
    }

    public static String getLiveUrl() {
        return liveUrl;
    }

    public static void setLiveUrl(String liveUrl) {
        LiveCommonData.liveUrl = liveUrl;
    }

    public static String getLiveSubTitle() {
        return liveSubTitle;
    }

    public static void setLiveSubTitle(String liveSubTitle) {
        LiveCommonData.liveSubTitle = liveSubTitle;
    }

    public static String getLiveExtra() {
        return liveExtra;
    }

    public static void setLiveExtra(String liveExtra) {
        LiveCommonData.liveExtra = liveExtra;
    }

    public static int getLiveMode() {
        return liveMode;
    }

    public static void setLiveMode(int liveMode) {
        LiveCommonData.liveMode = liveMode;
    }

    public static Screen getScreen() {
        return screen;
    }

    public static boolean isMobileType() {
        return roomType == RoomType.MOBILE;
    }

    public static void setRoomStatus(int roomStatus) {
        LiveCommonData.roomStatus = roomStatus;
    }

    public static void setLastGiftId(long lastGiftId) {
        LiveCommonData.lastGiftId = lastGiftId;
    }

    public static long getLastGiftId() {
        return lastGiftId;
    }

    public static boolean isRoomReady() {
        return isRoomReady;
    }

    public static void setRoomReady(boolean roomReady) {
        isRoomReady = roomReady;
    }

    public static void setGuardList(GuardListResult result) {
        guardList = result;
    }

    public static GuardListResult getGuardList() {
        return guardList;
    }

    public static long getGiftCount() {
        return giftCount;
    }

    public static void setGiftCount(long giftCount) {
        LiveCommonData.giftCount = giftCount;
    }

    /**
     * True when the id matches any tracked gift target. Otherwise it falls back to comparing with
     * the room owner id, which also covers an empty or null list.
     */
    public static boolean isGiftTrackTarget(long id) {
        if (!CheckUtils.isEmpty(giftTrackList)) {
            for (GiftTrackInterface track : giftTrackList) {
                if (id == track.getGiftTrackId()) {
                    return true;
                }
            }
        }
        return id == getOwnerId();
    }

    public static long getFansCount() {
        return fansCount;
    }

    public static void setFansCount(long fansCount) {
        LiveCommonData.fansCount = fansCount;
    }

    public static long getGuardCount() {
        return guardCount;
    }

    public static void setGuardCount(long guardCount) {
        LiveCommonData.guardCount = guardCount;
    }

    public static long getRankScore() {
        return rankScore;
    }

    public static void setRankScore(long rankScore) {
        LiveCommonData.rankScore = rankScore;
    }

    public static long getLastTotal() {
        return lastTotal;
    }

    public static void setLastTotal(long lastTotal) {
        LiveCommonData.lastTotal = lastTotal;
    }

    public static long getBrokerRate() {
        return brokerRate;
    }

    public static void setBrokerRate(long brokerRate) {
        LiveCommonData.brokerRate = brokerRate;
    }

    public static long getFollowersCount() {
        return followersCount;
    }

    public static void setFollowersCount(long followersCount) {
        LiveCommonData.followersCount = followersCount;
    }

    public static void setSeatLocked(boolean seatLocked) {
        isSeatLocked = seatLocked;
    }

    public static boolean isSeatLocked() {
        return isSeatLocked;
    }

    public static void setAnchorNickName(String anchorNickName) {
        LiveCommonData.anchorNickName = anchorNickName;
    }


    public static boolean isHostLinked() {
        return isHostLinked;
    }

    public static void setHostLinked(boolean hostLinked) {
        isHostLinked = hostLinked;
    }

    /**
     * True when the current user sits in a seat marked as host; a null list or null entries give
     * false.
     */
    public static boolean isHostOnSeat() {
        if (getSeatInfos() != null) {
            for (Message.AudioRoomSeatInfo info : getSeatInfos()) {
                if (info != null && info.getUser() != null && info.getUser().getUser_id() == UserUtils.getUserId()) {
                    if (info.getUser().isHost())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same check as isHostOnSeat.
     */
    public static boolean hasHostSeat() {
        if (getSeatInfos() != null) {
            for (Message.AudioRoomSeatInfo info : getSeatInfos()) {
                if (info != null && info.getUser() != null && info.getUser().getUser_id() == UserUtils.getUserId()) {
                    if (info.getUser().isHost())
                        return true;
                }
            }
        }
        return false;
    }

    public static void setSeatInfos(List<Message.AudioRoomSeatInfo> seatInfos) {
        LiveCommonData.seatInfos = seatInfos;
    }

    public static List<Message.AudioRoomSeatInfo> getSeatInfos() {
        return seatInfos;
    }


    // ================================================================ 房间 id / 类型

    /** LiveRoomConfig.extensionType 取这个值时表示神豪（扩展）房间 */
    public static final int ROOM_EXTENSION_TYPE = 2;

    /** 官方（GM）直播间的直播类型值 */
    public static final int GM_ROOM_TYPE = 8;

    /** 送礼请求带上的页面标记，为空时按 SEND_GIFT */
    public static String pageTitle = "";

    /** 首帧显示的时间（毫秒）及是否已上报 */
    public static long firstFrameTime = 0L;
    public static boolean firstFrameReported = false;

    /**
     * Set from LiveIntentBuilder.getRoomType by readEntryExtras and compared with GM_ROOM_TYPE in
     * isGMRoom.
     */
    private static int liveType = 0;
    /**
     * Starts at defaultVideoType's value at class initialization; readEntryExtras resets it from
     * the "vtype" extra, with 5 as the default.
     */
    private static int vtype = defaultVideoType;
    private static boolean onMic;
    /**
     * -1 means no seat; updateMicState derives onMic from it.
     */
    private static int selfSeatNo = -1;
    private static boolean lianMai;
    private static boolean living;
    private static boolean selfLive;
    private static boolean followingStar;
    private static boolean newUser;
    private static boolean roomChanged;
    private static boolean followStateLoaded;
    private static boolean guardStateLoaded;
    private static boolean videoRoom = true;
    private static boolean pendingRedPacket;
    private static boolean officialNotice;
    private static String enterFrom = "";
    private static long enterRoomTime;
    private static long sendGiftCategoryId;
    private static String liveDuration = "";
    private static int realAudienceCount;
    private static long maxAudienceCount;
    private static long top1SpenderId;
    private static long top2SpenderId;
    private static long top3SpenderId;
    private static boolean joinGroupTipShown;

    public static int getLiveType() {
        return liveType;
    }

    public static void setLiveType(int type) {
        liveType = type;
    }

    /** 官方（GM）直播间 */
    public static boolean isGMRoom() {
        // Checks the entry room type first, then the cached result's room live type, with a null
        // check at each step, so it works before any server result exists.
        if (liveType == GM_ROOM_TYPE) {
            return true;
        }
        RoomStarResult.Data data = roomStarResult == null ? null : roomStarResult.getData();
        return data != null && data.getRoom() != null && data.getRoom().getLiveType() == GM_ROOM_TYPE;
    }

    public static int getVtype() {
        return vtype;
    }

    public static void setVtype(int type) {
        vtype = type;
    }

    public static boolean isHudongRoom() {
        return roomType == RoomType.INTERACTIVE;
    }

    public static boolean isHudongMode() {
        // True in interactive rooms, and also in any room type while roomMode is modeLinkMic.
        return isHudongRoom() || roomMode == modeLinkMic;
    }

    /** 多主播同屏（舞台、PK 或连麦模式） */
    public static boolean isMultiStarRoom() {
        // True for stage and PK room types, and for any type while roomMode is modeLinkMic.
        return roomType == RoomType.STAGE || roomType == RoomType.PK || roomMode == modeLinkMic;
    }

    public static boolean isBrokerRoom() {
        // Any broker rate above 0 counts; updateStarInfo sets it, and resetState clears it to 0.
        return brokerRate > 0;
    }

    public static boolean isSpecialLive() {
        return roomMode == modeSpecial;
    }

    public static boolean isFullScreen() {
        // Either condition is enough, so a MOBILE room, which applyScreenForType sets to
        // SCREEN_FULL, is full screen whatever roomMode is.
        return screen == Screen.SCREEN_FULL || roomMode == modeFullScreen;
    }

    /** 语音连麦只在语音房间里可用 */
    public static boolean isAudioChatUnsupported() {
        return !isAudioRoom();
    }

    /** 手机直播间不支持语音连麦 */
    public static boolean isAudioChatUnsupportedRoom() {
        return isMobileRoom();
    }

    /** 房间在特殊模式（神豪、舞台等扩展模式）下，踢人等管理操作交给服务端规则 */
    public static boolean isRoomModeActive() {
        // True for roomMode 2 or 3: inside isExtendedMode's range but not modeStandard.
        return isExtendedMode() && roomMode != modeStandard;
    }

    /** 官方直播间与舞台房间内不提供踢人/禁言 */
    public static boolean isManageDisabled() {
        // True for GM rooms, as isGMRoom decides, and for stage rooms.
        return isGMRoom() || roomType == RoomType.STAGE;
    }

    public static void setRoomChanged(boolean changed) {
        roomChanged = changed;
    }

    public static boolean isRoomChanged() {
        return roomChanged;
    }

    public static void setFollowStateLoaded(boolean loaded) {
        followStateLoaded = loaded;
    }

    public static boolean isFollowStateLoaded() {
        return followStateLoaded;
    }

    public static void setGuardStateLoaded(boolean loaded) {
        guardStateLoaded = loaded;
    }

    public static boolean isGuardStateLoaded() {
        return guardStateLoaded;
    }

    public static void setVideoRoom(boolean video) {
        videoRoom = video;
    }

    public static boolean isVideoRoom() {
        return videoRoom;
    }

    // ================================================================ 进房

    /** 按 intent 重新进入房间（清掉上一个房间的状态） */
    public static void initWithIntent(Intent intent) {
        // initFromIntent resets and parses first; the readers then overwrite liveType, vtype and
        // the page flags, which resetState does not touch. The intent must be non-null, because
        // parseIntent calls getData on it.
        initFromIntent(intent);
        readEntryExtras(intent);
        readPageExtras(intent);
    }

    /** 进房来源、待领红包、官方公告等入口参数 */
    private static void readEntryExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("enter_from");
        // A missing source becomes "", so the isFrom checks below compare against a non-null
        // value.
        enterFrom = from == null ? "" : from;
        pendingRedPacket = intent.getBooleanExtra("has_red_packet", false);
        officialNotice = intent.getBooleanExtra("has_official_notice", false);
        // Without the extra, newUser keeps its current value instead of resetting.
        newUser = intent.getBooleanExtra("new_user", newUser);
        vtype = intent.getIntExtra("vtype", defaultVideoType);
        liveType = new LiveIntentBuilder(intent).getRoomType();
        enterRoomTime = System.currentTimeMillis();
        // Cleared on every entry, so the join-group tip can be shown once per room.
        joinGroupTipShown = false;
    }

    public static boolean isFromPush() {
        return "push".equals(enterFrom);
    }

    public static boolean isFromNotify() {
        return "notify".equals(enterFrom);
    }

    public static boolean isFromScheme() {
        // True for both "scheme" and "h5" entries.
        return "scheme".equals(enterFrom) || "h5".equals(enterFrom);
    }

    public static boolean hasPendingRedPacket() {
        return pendingRedPacket;
    }

    public static void setPendingRedPacket(boolean pending) {
        pendingRedPacket = pending;
    }

    public static boolean hasOfficialNotice() {
        return officialNotice;
    }

    public static void setNewUser(boolean isNewUser) {
        newUser = isNewUser;
    }

    public static boolean isNewUser() {
        return newUser;
    }

    public static void setEnterRoomTime(long time) {
        enterRoomTime = time;
    }

    public static long getEnterRoomTime() {
        return enterRoomTime;
    }

    // ================================================================ 自己的身份 / 麦位

    /** 当前用户是这个房间的主播 */
    public static boolean isAnchor() {
        // A user id of 0 never matches; otherwise matching either the owner id or the star id is
        // enough.
        long self = UserUtils.getUserId();
        return self != 0 && (self == roomOwnerId || self == starId);
    }

    public static boolean isRoomStar(long userId) {
        return userId != 0 && (userId == roomOwnerId || userId == starId);
    }

    /** 当前用户是官方（运营）账号 */
    public static boolean isSelfPrivileged() {
        // Checks each step for null; a missing user info result or missing data gives false.
        return UserUtils.getUserInfoResult() != null && UserUtils.getUserInfoResult().getData() != null
                && UserUtils.getUserInfoResult().getData().getPrivType() == UserRole.OPERATER;
    }

    /** 当前用户正在开播 */
    public static void setIsStarLive(boolean live) {
        selfLive = live;
    }

    public static boolean isSelfLive() {
        return selfLive;
    }

    public static boolean isLiving() {
        return living;
    }

    public static void setLiving(boolean isLiving) {
        living = isLiving;
    }

    public static boolean isLianMai() {
        return lianMai;
    }

    public static void setLianMai(boolean isLianMai) {
        lianMai = isLianMai;
    }

    public static boolean isSelfOnMic() {
        return onMic;
    }

    public static void setSelfOnMic(boolean isOnMic) {
        onMic = isOnMic;
    }

    public static void setSelfSeatNo(int seatNo) {
        selfSeatNo = seatNo;
    }

    public static int getSelfSeatNo() {
        return selfSeatNo;
    }

    /** 按自己的麦位刷新在麦状态 */
    public static void updateMicState() {
        // Seat 0 or above means on mic, so seat 0 gives true and -1 gives false.
        onMic = selfSeatNo >= 0;
    }

    public static void setSendGiftCategoryId(long categoryId) {
        sendGiftCategoryId = categoryId;
    }

    public static long getSendGiftCategoryId() {
        return sendGiftCategoryId;
    }

    // ================================================================ 关注 / 守护 / 粉丝团

    public static void setFollowingStar(boolean following) {
        followingStar = following;
    }

    public static boolean isFollowingStar() {
        return followingStar;
    }

    public static String getLoveGroupName() {
        return loveGuardResult == null ? null : loveGuardResult.getName();
    }

    public static long getLoveGroupMemberCount() {
        // A missing guard result or a null member count both give 0.
        Long count = loveGuardResult == null ? null : loveGuardResult.getMembCount();
        return count == null ? 0L : count;
    }

    /** 还没有取到粉丝团信息 */
    public static boolean needLoadLoveGroupInfo() {
        return loveGuardResult == null;
    }

    /** 本房间的粉丝团信息（没有时为 null） */
    public static LoveGuardResult getFanGroupInfo() {
        return loveGuardResult;
    }

    /** 本次进房是否已提示过加入粉丝团 */
    public static boolean isJoinGroupTipShown() {
        return joinGroupTipShown;
    }

    public static void setJoinGroupTipShown(boolean shown) {
        joinGroupTipShown = shown;
    }

    /**
     * userId 在当前主播粉丝团中的等级。本地只知道自己的等级，其他用户为 0
     * （他们的等级随消息一起下发）。
     */
    public static int getGroupLevel(LoveGroupInfoResult members, int userId) {
        // Only the current user's own level is known here, so any other id, or 0, returns 0. The
        // int userId is widened to long for the comparison.
        if (userId == 0 || userId != UserUtils.getUserId()) {
            return 0;
        }
        return getLoveGroupLevel(starId, 0);
    }

    public static int getAnchorLoveLevel(long anchorId, int userId) {
        if (userId == 0 || userId != UserUtils.getUserId()) {
            return 0;
        }
        return getLoveGroupLevel(anchorId, 0);
    }

    // ================================================================ 主播资料

    public static String getStarCoverUrl() {
        return appPicUrl;
    }

    /** 主播等级（资料卡的等级位） */
    public static int getStarSignature() {
        return getStarLevel();
    }

    private static RoomStarResult.User starUser() {
        RoomStarResult.Data data = roomStarResult == null ? null : roomStarResult.getData();
        return data == null ? null : data.getUser();
    }

    public static int getStarVipLevel() {
        RoomStarResult.User user = starUser();
        // Uses the enum ordinal, so reordering VipType constants changes the number returned; a
        // missing user or VIP type gives 0.
        return user == null || user.getVipType() == null ? 0 : user.getVipType().ordinal();
    }

    public static long getStarBeanCount() {
        RoomStarResult.User user = starUser();
        // Gives 0 when there is no cached user or no finance data.
        return user == null || user.getFinance() == null ? 0L : user.getFinance().getBeanCountTotal();
    }

    public static String getStarLocation() {
        RoomStarResult.User user = starUser();
        String location = user == null ? null : user.getLocation();
        // Falls back to the city from updateStarInfo or parseIntent when the user's location is
        // null or empty.
        return TextUtils.isEmpty(location) ? getCity() : location;
    }

    // ================================================================ 观众 / 榜单

    public static void setRealAudienceCount(int count) {
        realAudienceCount = count;
    }

    public static int getRealAudienceCount() {
        return realAudienceCount;
    }

    public static long getMaxAudienceCount() {
        return maxAudienceCount;
    }

    public static void setMaxAudienceCount(long count) {
        maxAudienceCount = count;
    }

    public static void setTop1SpenderId(long id) {
        top1SpenderId = id;
    }

    public static void setTop2SpenderId(long id) {
        top2SpenderId = id;
    }

    public static void setTop3SpenderId(long id) {
        top3SpenderId = id;
    }

    /** 前三名贡献者（第 rank 名，1 到 3），没有时为 0 */
    public static long getTopSpenderId(int rank) {
        // Any rank outside 1 to 3 returns 0.
        return rank == 1 ? top1SpenderId : rank == 2 ? top2SpenderId : rank == 3 ? top3SpenderId : 0L;
    }

    public static void setLiveDuration(String duration) {
        // Null becomes "" so getLiveDuration never returns null.
        liveDuration = duration == null ? "" : duration;
    }

    public static String getLiveDuration() {
        return liveDuration;
    }

    public static boolean isShowLiveBadge() {
        return !TextUtils.isEmpty(getLiveBadge());
    }

    // ================================================================ 跑道 / 弹幕

    public static boolean isMarqueeHidden() {
        return !isGiftMarquee();
    }

    /** 贡献榜自动滚动（直播页在前台时） */
    public static boolean isAutoScroll() {
        return isRoomVisible();
    }

    // ================================================================ 首帧

    /** 首帧显示：记下时间并上报一次加载耗时 */
    public static void onFirstFrameShown() {
        // Keeps the first timestamp. The firstFrameReported flag limits the reportSensors call to
        // once per room, and resetSensorTimes clears both fields.
        if (firstFrameTime == 0L) {
            firstFrameTime = System.currentTimeMillis();
        }
        if (!firstFrameReported) {
            firstFrameReported = true;
            reportSensors();
        }
    }

    /** 还没有直播 id 时需要重新取主播信息 */
    public static boolean needCheckLiveId() {
        // True for every room except mobile rooms.
        return !isMobileRoom();
    }

    // ================================================================ 旧名字（与上面的方法相同）


    // ================================================================ 直播间页面使用的其他状态

    private static boolean previewMode;
    private static boolean replayMode;
    private static boolean nearEntry;
    private static boolean showFreeGiftPop;
    private static boolean showInputPending;
    private static boolean autoSelectGift;
    private static boolean showSignDialog;
    private static boolean showNewUserRedPacket;
    private static boolean imMessageSent;
    private static To privateChatTarget;
    private static boolean privateChatMode;
    private static long hostId;
    private static long anchorId;
    private static long chatRoomId;
    private static int audioSeatCount;
    private static Intent roomIntent;
    /**
     * Never null, because setStageMembers replaces null with a new empty list.
     */
    private static List<?> stageMembers = new ArrayList<Object>();

    /** 入口参数：预览、回放、附近入口，以及进房后要弹出的引导 */
    private static void readPageExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        LiveIntentBuilder builder = new LiveIntentBuilder(intent);
        previewMode = intent.getBooleanExtra("is_preview", false);
        replayMode = intent.getBooleanExtra("is_replay", false);
        nearEntry = builder.isNearEntry();
        showFreeGiftPop = builder.isShowFreeGift();
        showInputPending = builder.isShowChatInput();
        autoSelectGift = builder.isShowSendGift();
        showSignDialog = builder.isShowSignGift();
        showNewUserRedPacket = builder.isShowRedPacket();
        privateChatTarget = null;
        privateChatMode = false;
        imMessageSent = false;
    }

    /**
     * A null intent is stored, but readPageExtras returns early, so the page flags keep their
     * earlier values.
     */
    public static void setRoomIntent(Intent intent) {
        roomIntent = intent;
        readPageExtras(intent);
    }

    public static Intent getRoomIntent() {
        return roomIntent;
    }

    public static boolean isPreviewMode() {
        return previewMode;
    }

    public static boolean isReplayMode() {
        return replayMode;
    }

    /** 进房时加载历史聊天（预览和回放不加载） */
    public static boolean shouldLoadHistoryMessage() {
        // History loads only when the room is neither a preview nor a replay.
        return !previewMode && !replayMode;
    }

    public static boolean isShowFreeGiftPop() {
        return showFreeGiftPop;
    }

    public static void setShowFreeGiftPop(boolean show) {
        showFreeGiftPop = show;
    }

    public static boolean isShowInputPending() {
        return showInputPending;
    }

    public static void setShowInputPending(boolean show) {
        showInputPending = show;
    }

    public static boolean isAutoSelectGift() {
        return autoSelectGift;
    }

    public static void setAutoSelectGift(boolean select) {
        autoSelectGift = select;
    }

    public static boolean isShowSignDialog() {
        return showSignDialog;
    }

    public static boolean isShowNewUserRedPacket() {
        return showNewUserRedPacket;
    }

    public static void setImMessageSent(boolean sent) {
        imMessageSent = sent;
    }

    public static boolean isImMessageSent() {
        return imMessageSent;
    }

    // ---- 私聊对象

    public static void setPrivateChatTarget(To target) {
        privateChatTarget = target;
    }

    public static String getPrivateChatTargetName() {
        // An explicit private-chat target wins over currentTo; with neither set, the result is "".
        To to = privateChatTarget != null ? privateChatTarget : getCurrentTo();
        return to == null ? "" : to.getNickName();
    }

    public static void setPrivateChatMode(boolean mode) {
        privateChatMode = mode;
    }

    public static boolean isPrivateChatMode() {
        return privateChatMode;
    }

    public static To getChatTo() {
        // Uses the same precedence as getPrivateChatTargetName and may return null.
        return privateChatTarget != null ? privateChatTarget : getCurrentTo();
    }

    // ---- 房间 / 主持

    public static void setChatRoomId(long roomId) {
        chatRoomId = roomId;
    }

    public static long getChatRoomId() {
        return chatRoomId;
    }

    public static void setHostId(long id) {
        hostId = id;
    }

    public static long getHostId() {
        return hostId;
    }

    public static void setAnchorId(long id) {
        anchorId = id;
    }

    public static long getAnchorId() {
        return anchorId;
    }

    public static void setAudioSeatCount(int count) {
        audioSeatCount = count;
    }

    public static int getAudioSeatCount() {
        return audioSeatCount;
    }

    public static void setStageMembers(List<?> members) {
        stageMembers = members == null ? new ArrayList<Object>() : members;
    }

    public static List<?> getStageMembers() {
        return stageMembers;
    }

    public static void markRoomLoaded() {
        setRoomReady(true);
    }

    /** 多人同屏（连麦/派对模式或语音房） */
    public static boolean isMultiUserMode() {
        // True while roomMode is modeLinkMic or the room is an audio room.
        return roomMode == modeLinkMic || isAudioRoom();
    }

    /** 主播和官方账号发言不限字数 */
    public static boolean isInputUnlimited() {
        // True when the current user is the anchor, as isAnchor decides, or an operator account.
        return isAnchor() || isSelfPrivileged();
    }

    public static boolean isRedPacketHidden() {
        // Hidden exactly when PropertiesUtils reports red packets as disabled.
        return !PropertiesUtils.isRedPacketEnable();
    }

    /** 新手任务入口：自己开播和官方直播间不显示 */
    public static boolean isTaskEntranceEnabled() {
        // Shown only when the user is not broadcasting and the room is not a GM room.
        return !isSelfLive() && !isGMRoom();
    }

    public static boolean shouldHideTaskEntrance() {
        return !isTaskEntranceEnabled();
    }

    // ---- 长连接参数（CONNECT_SOCKET 的参数）

    /** 是否从"附近"入口进入 */
    public static boolean getSocketFlag() {
        // Returns the near-entry flag that readPageExtras took from LiveIntentBuilder.
        return nearEntry;
    }

    // ---- 其他名字

    public static long getBrokerId() {
        // Returns the broker rate value stored by updateStarInfo.
        return getBrokerRate();
    }
}
