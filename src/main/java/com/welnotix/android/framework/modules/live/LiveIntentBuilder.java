/*
 * Stores the parameters for opening a live room as extras on an Android Intent, and reads them
 * back. The builder wraps the Intent passed to its constructor and keeps no other state, so every
 * setter writes straight into that Intent's extras and every getter reads from it. Setters return
 * the builder so calls can be chained, and putLiveInfo and putLiveInfoWithExtension chain a batch
 * of them in one call. Each getter supplies its own default for a missing key, and those defaults
 * differ between keys.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Intent;

import com.welnotix.android.cloudapi.result.StarRoomInfo;

/**
 * 房间Intent参数
 */
public class LiveIntentBuilder {

    /**
     * Extra keys for the room parameters; each setter and its getter use the same constant, so
     * changing a string changes both sides together.
     */
    private static final String PARAMS_FROM_ROOM_ID = "from_room_id_key";
    private static final String PARAMS_IS_LIVE = "is_live";
    private static final String PARAMS_FROM_PRE_ROOM_ID = "pre_room_id";
    private static final String PARAMS_ROOM_COVER = "room_cover";
    private static final String PARAMS_ROOM_BUSS_INFO = "room_extra_info";
    private static final String PARAMS_ROOM_ID = "room_id";
    private static final String PARAMS_ROOM_NAME = "room_name";
    private static final String PARAMS_ROOM_TYPE = "room_type";
    private static final String PARAMS_SHOW_CHAT_INPUT = "show_chat_input";
    private static final String PARAMS_SHOW_FREE_GIFT = "show_free_gift";
    private static final String PARAMS_NEAR_ENTRY = "near_entry";
    private static final String PARAMS_SHOW_RED_PACKET = "show_red_packet";
    private static final String PARAMS_SHOW_SEND_GIFT = "show_send_gift";
    private static final String PARAMS_SHOW_SIGN_GIFT = "show_sign_gift";
    private static final String PARAMS_SHOW_SIGN_GIFT_DOUBLE_ICON = "show_sign_gift_double_icon";
    private static final String PARAMS_SHOW_WITH_NEW = "show_with_new";
    private static final String PARAMS_STAR_ID = "star_id";
    private static final String PARAMS_STAR_LEVEL = "star_level";
    private static final String PARAMS_STAR_LOCATION = "star_location";
    private static final String PARAMS_STAR_NICK_NAME = "star_nick_name";
    private static final String PARAMS_STAR_PIC = "star_pic";
    private static final String PARAMS_VIDEO_TYPE = "video_type";
    private static final String PARAMS_VISITOR_COUNT = "visitor_count_key";
    private static final String PARAMS_EXTENSION_TYPE = "extension_type";
    private static final String PARAMS_STAR_FOLLOWERS_COUNT = "star_followers_count";

    /**
     * The wrapped Intent itself, not a copy; it must be non-null, or the first setter or getter
     * throws NullPointerException.
     */
    private Intent intent;

    /**
     * Extras already on the given Intent stay readable through the getters, so the builder can be
     * used to read a received Intent as well as to fill a new one.
     */
    public LiveIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    /**
     * Like every setter here, a second call with the same key overwrites the earlier value instead
     * of adding a second one.
     */
    public LiveIntentBuilder setFromRoomIdKey(long fromRoomId) {
        this.intent.putExtra(PARAMS_FROM_ROOM_ID, fromRoomId);
        return this;
    }

    /**
     * The getter for this key defaults to true, not false, so it must be set explicitly to mark a
     * room as not live.
     */
    public LiveIntentBuilder setIsLive(boolean isLive) {
        this.intent.putExtra(PARAMS_IS_LIVE, isLive);
        return this;
    }

    public LiveIntentBuilder setPreRoomId(long preRoomId) {
        this.intent.putExtra(PARAMS_FROM_PRE_ROOM_ID, preRoomId);
        return this;
    }

    public LiveIntentBuilder setRoomCover(String roomCover) {
        this.intent.putExtra(PARAMS_ROOM_COVER, roomCover);
        return this;
    }

    /**
     * The getter reads this key back with getSerializableExtra and casts the result to
     * RoomExtraInfo.
     */
    public LiveIntentBuilder setRoomExtraInfo(StarRoomInfo.RoomExtraInfo bussInfo) {
        this.intent.putExtra(PARAMS_ROOM_BUSS_INFO, bussInfo);
        return this;
    }

    public LiveIntentBuilder setRoomId(long roomId) {
        this.intent.putExtra(PARAMS_ROOM_ID, roomId);
        return this;
    }

    public LiveIntentBuilder setRoomType(int roomType) {
        this.intent.putExtra(PARAMS_ROOM_TYPE, roomType);
        return this;
    }

    public LiveIntentBuilder setShowChatInput(boolean isShowChatInput) {
        this.intent.putExtra(PARAMS_SHOW_CHAT_INPUT, isShowChatInput);
        return this;
    }

    public LiveIntentBuilder setShowFreeGift(boolean isShowFreeGift) {
        this.intent.putExtra(PARAMS_SHOW_FREE_GIFT, isShowFreeGift);
        return this;
    }

    public LiveIntentBuilder setNearEntry(boolean isNearEntry) {
        this.intent.putExtra(PARAMS_NEAR_ENTRY, isNearEntry);
        return this;
    }

    public LiveIntentBuilder setShowRedPacket(boolean isShowRedPacket) {
        this.intent.putExtra(PARAMS_SHOW_RED_PACKET, isShowRedPacket);
        return this;
    }

    public LiveIntentBuilder setShowSendGift(boolean isShowSendGift) {
        this.intent.putExtra(PARAMS_SHOW_SEND_GIFT, isShowSendGift);
        return this;
    }

    public LiveIntentBuilder setShowSignGift(boolean isShowSignGift) {
        this.intent.putExtra(PARAMS_SHOW_SIGN_GIFT, isShowSignGift);
        return this;
    }

    public LiveIntentBuilder setShowSignGiftDoubleIcon(boolean isShowSignGiftDoubleIcon) {
        this.intent.putExtra(PARAMS_SHOW_SIGN_GIFT_DOUBLE_ICON, isShowSignGiftDoubleIcon);
        return this;
    }

    public LiveIntentBuilder setShowWithNew(boolean isShowWithNew) {
        this.intent.putExtra(PARAMS_SHOW_WITH_NEW, isShowWithNew);
        return this;
    }

    public LiveIntentBuilder setStarId(long starId) {
        this.intent.putExtra(PARAMS_STAR_ID, starId);
        return this;
    }

    public LiveIntentBuilder setStarLevel(int starLevel) {
        this.intent.putExtra(PARAMS_STAR_LEVEL, starLevel);
        return this;
    }

    public LiveIntentBuilder setStarLocation(String starLocation) {
        this.intent.putExtra(PARAMS_STAR_LOCATION, starLocation);
        return this;
    }

    public LiveIntentBuilder setStarNickName(String starNickName) {
        this.intent.putExtra(PARAMS_STAR_NICK_NAME, starNickName);
        return this;
    }

    public LiveIntentBuilder setStarPic(String starPic) {
        this.intent.putExtra(PARAMS_STAR_PIC, starPic);
        return this;
    }

    /**
     * Writes twelve extras in one chain; the order of calls does not matter because each key is
     * distinct. The extension type is not written here, so a value left by an earlier
     * putLiveInfoWithExtension on the same Intent stays in place.
     */
    public LiveIntentBuilder putLiveInfo(boolean isLive, long roomId, long starId,
                                         String starNickName, int starLevel, String starPic,
                                         String roomCover, int visitorCount,
                                         String starLocation, int videoType, int roomType, long followersCount) {
        return this.setIsLive(isLive)
                .setRoomId(roomId)
                .setStarId(starId)
                .setStarNickName(starNickName)
                .setStarLevel(starLevel)
                .setStarPic(starPic)
                .setRoomCover(roomCover)
                .setVisitorCount(visitorCount)
                .setStarLocation(starLocation)
                .setVideoType(videoType)
                .setRoomType(roomType)
                .setStarFollowersCount(followersCount);
    }

    /**
     * Same twelve extras as putLiveInfo plus extension_type, so getExtensionType returns the given
     * value instead of its default of -1.
     */
    public LiveIntentBuilder putLiveInfoWithExtension(boolean isLive, long roomId, long starId,
                                                      String starNickName, int starLevel, String starPic,
                                                      String roomCover, int visitorCount,
                                                      String starLocation, int videoType, int roomType, long followersCount, int extensionType) {
        return this.setIsLive(isLive)
                .setRoomId(roomId)
                .setStarId(starId)
                .setStarNickName(starNickName)
                .setStarLevel(starLevel)
                .setStarPic(starPic)
                .setRoomCover(roomCover)
                .setVisitorCount(visitorCount)
                .setStarLocation(starLocation)
                .setVideoType(videoType)
                .setRoomType(roomType)
                .setExtensionType(extensionType)
                .setStarFollowersCount(followersCount);
    }

    /**
     * Stored as an int; getVideoType returns 0 when the key is absent.
     */
    public LiveIntentBuilder setVideoType(int videoType) {
        this.intent.putExtra(PARAMS_VIDEO_TYPE, videoType);
        return this;
    }

    /**
     * Stored as an int, so reading it with getLongExtra instead of getIntExtra would not find the
     * value and would return the default.
     */
    public LiveIntentBuilder setVisitorCount(int visitorCount) {
        this.intent.putExtra(PARAMS_VISITOR_COUNT, visitorCount);
        return this;
    }

    /**
     * Writes a newly constructed RoomExtraInfo, so afterwards getRoomExtraInfo returns that
     * default object instead of null.
     */
    public void resetRoomExtraInfo() {
        this.setRoomExtraInfo(new StarRoomInfo.RoomExtraInfo());
    }

    /**
     * Defaults to -1 rather than 0, so a caller can tell a missing extension type from one set to
     * 0; for example, after putLiveInfo alone this returns -1.
     */
    public int getExtensionType() {
        return intent.getIntExtra(PARAMS_EXTENSION_TYPE, -1);
    }

    /**
     * The value must have been stored as a long, as setStarFollowersCount does;
     * Intent.getLongExtra returns the default 0 when the key holds another type, such as an int.
     */
    public long getStarFollowersCount() {
        return intent.getLongExtra(PARAMS_STAR_FOLLOWERS_COUNT, 0);
    }

    /**
     * Returns the same Intent the builder writes into, so setters called after this still change
     * the returned object.
     */
    public Intent getIntent() {
        return this.intent;
    }

    /**
     * Defaults to true when the key is absent, unlike the other boolean getters here, which
     * default to false.
     */
    public boolean isLive() {
        return this.intent.getBooleanExtra(PARAMS_IS_LIVE, true);
    }

    public int getVisitorCount() {
        // Returns 0 both when the key is absent and when the count was set to 0.
        return this.intent.getIntExtra(PARAMS_VISITOR_COUNT, 0);
    }

    public String getRoomCover() {
        // Returns null when no cover was written; the string getters in this class all have no
        // default.
        return this.intent.getStringExtra(PARAMS_ROOM_COVER);
    }

    /**
     * Returns null when the key is absent; if the key holds some other Serializable type, the cast
     * throws ClassCastException.
     */
    public StarRoomInfo.RoomExtraInfo getRoomExtraInfo() {
        Object serializable = this.intent.getSerializableExtra(PARAMS_ROOM_BUSS_INFO);
        return serializable == null ? null : (StarRoomInfo.RoomExtraInfo) serializable;
    }

    public long getRoomId() {
        // Returns 0 when no room id was written, so callers cannot tell an unset id from an id of
        // 0.
        return this.intent.getLongExtra(PARAMS_ROOM_ID, 0);
    }

    /**
     * Reads room_name with no default, so this returns null unless the Intent already carries that
     * extra.
     */
    public String getRoomName() {
        return this.intent.getStringExtra(PARAMS_ROOM_NAME);
    }

    /**
     * The room type is an int whose default is 0, so an Intent without room_type reads the same as
     * one set to 0.
     */
    public int getRoomType() {
        return this.intent.getIntExtra(PARAMS_ROOM_TYPE, 0);
    }

    public boolean isShowChatInput() {
        // The show and entry flags from here to isShowWithNew all default to false when their key
        // is absent.
        return this.intent.getBooleanExtra(PARAMS_SHOW_CHAT_INPUT, false);
    }

    public boolean isShowFreeGift() {
        return this.intent.getBooleanExtra(PARAMS_SHOW_FREE_GIFT, false);
    }

    public boolean isNearEntry() {
        return this.intent.getBooleanExtra(PARAMS_NEAR_ENTRY, false);
    }

    public boolean isShowRedPacket() {
        return this.intent.getBooleanExtra(PARAMS_SHOW_RED_PACKET, false);
    }

    public boolean isShowSendGift() {
        return this.intent.getBooleanExtra(PARAMS_SHOW_SEND_GIFT, false);
    }

    public boolean isShowSignGift() {
        return this.intent.getBooleanExtra(PARAMS_SHOW_SIGN_GIFT, false);
    }

    public boolean isShowSignGiftDoubleIcon() {
        return this.intent.getBooleanExtra(PARAMS_SHOW_SIGN_GIFT_DOUBLE_ICON, false);
    }

    public boolean isShowWithNew() {
        return this.intent.getBooleanExtra(PARAMS_SHOW_WITH_NEW, false);
    }

    public long getStarId() {
        // The star id, level and video type getters all default to 0 for a missing key.
        return this.intent.getLongExtra(PARAMS_STAR_ID, 0);
    }

    public int getStarLevel() {
        return this.intent.getIntExtra(PARAMS_STAR_LEVEL, 0);
    }

    public String getStarLocation() {
        return this.intent.getStringExtra(PARAMS_STAR_LOCATION);
    }

    public String getStarNickName() {
        return this.intent.getStringExtra(PARAMS_STAR_NICK_NAME);
    }

    public String getStarPic() {
        return this.intent.getStringExtra(PARAMS_STAR_PIC);
    }

    public int getVideoType() {
        return this.intent.getIntExtra(PARAMS_VIDEO_TYPE, 0);
    }

    /**
     * Only putLiveInfoWithExtension calls this among the batch methods; otherwise it must be
     * called directly for the value to differ from -1.
     */
    public LiveIntentBuilder setExtensionType(int extensionType) {
        this.intent.putExtra(PARAMS_EXTENSION_TYPE, extensionType);
        return this;
    }

    /**
     * Stored as a long so that getStarFollowersCount, which reads with getLongExtra, finds it.
     */
    public LiveIntentBuilder setStarFollowersCount(long followersCount) {
        this.intent.putExtra(PARAMS_STAR_FOLLOWERS_COUNT, followersCount);
        return this;
    }

    // ---------------------------------------------------------------- 进房时的其他参数

    private static final String PARAMS_LIVE_MODE = "live_mode";
    /**
     * Keys for the second group of parameters; each has a setter and a getter on the same wrapped
     * Intent, the same as the first group.
     */
    private static final String PARAMS_ANCHOR_NICK_NAME = "anchor_nick_name";
    private static final String PARAMS_DETACHED = "is_detached";
    private static final String PARAMS_RECORDING = "is_recording";
    private static final String PARAMS_LINK_ON = "is_link_on";
    private static final String PARAMS_GUEST_ON = "is_guest_on";
    private static final String PARAMS_REMOTE_ON = "is_remote_on";
    private static final String PARAMS_MIC_MUTED = "is_mic_muted";
    private static final String PARAMS_BEAUTY_ON = "is_beauty_on";
    private static final String PARAMS_FLASH_ON = "is_flash_on";

    /**
     * The live mode is an int with a default of 0 when it is read back.
     */
    public LiveIntentBuilder setLiveMode(int liveMode) {
        this.intent.putExtra(PARAMS_LIVE_MODE, liveMode);
        return this;
    }

    /**
     * Returns 0 when no mode was written, the same as an explicit mode of 0.
     */
    public int getLiveMode() {
        return this.intent.getIntExtra(PARAMS_LIVE_MODE, 0);
    }

    /**
     * Stores the name under anchor_nick_name, a key separate from the star_nick_name key used by
     * setStarNickName.
     */
    public LiveIntentBuilder setAnchorNickName(String name) {
        this.intent.putExtra(PARAMS_ANCHOR_NICK_NAME, name);
        return this;
    }

    /**
     * Returns null when no anchor name was written.
     */
    public String getAnchorNickName() {
        return this.intent.getStringExtra(PARAMS_ANCHOR_NICK_NAME);
    }

    /** 开播端的状态开关，未写入时为 false */
    public LiveIntentBuilder setDetached(boolean value) {
        this.intent.putExtra(PARAMS_DETACHED, value);
        return this;
    }

    public boolean isDetached() {
        return this.intent.getBooleanExtra(PARAMS_DETACHED, false);
    }

    /**
     * The recording, link, guest, remote, mic, beauty and flash flags below follow the same
     * pattern as setDetached: each writes a boolean under its own key and its getter returns false
     * when the key is absent.
     */
    public LiveIntentBuilder setRecording(boolean value) {
        this.intent.putExtra(PARAMS_RECORDING, value);
        return this;
    }

    public boolean isRecording() {
        return this.intent.getBooleanExtra(PARAMS_RECORDING, false);
    }

    public LiveIntentBuilder setLinkOn(boolean value) {
        this.intent.putExtra(PARAMS_LINK_ON, value);
        return this;
    }

    public boolean isLinkOn() {
        return this.intent.getBooleanExtra(PARAMS_LINK_ON, false);
    }

    public LiveIntentBuilder setGuestOn(boolean value) {
        this.intent.putExtra(PARAMS_GUEST_ON, value);
        return this;
    }

    public boolean isGuestOn() {
        return this.intent.getBooleanExtra(PARAMS_GUEST_ON, false);
    }

    public LiveIntentBuilder setRemoteOn(boolean value) {
        this.intent.putExtra(PARAMS_REMOTE_ON, value);
        return this;
    }

    public boolean isRemoteOn() {
        return this.intent.getBooleanExtra(PARAMS_REMOTE_ON, false);
    }

    public LiveIntentBuilder setMicMuted(boolean value) {
        this.intent.putExtra(PARAMS_MIC_MUTED, value);
        return this;
    }

    public boolean isMicMuted() {
        return this.intent.getBooleanExtra(PARAMS_MIC_MUTED, false);
    }

    public LiveIntentBuilder setBeautyOn(boolean value) {
        this.intent.putExtra(PARAMS_BEAUTY_ON, value);
        return this;
    }

    public boolean isBeautyOn() {
        return this.intent.getBooleanExtra(PARAMS_BEAUTY_ON, false);
    }

    public LiveIntentBuilder setFlashOn(boolean value) {
        this.intent.putExtra(PARAMS_FLASH_ON, value);
        return this;
    }

    /**
     * Like the other flags in this group, an Intent that never had setFlashOn called reads as
     * false.
     */
    public boolean isFlashOn() {
        return this.intent.getBooleanExtra(PARAMS_FLASH_ON, false);
    }
}
