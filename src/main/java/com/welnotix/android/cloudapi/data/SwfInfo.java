/*
 * Holds what is needed to play one item: source url, local save path, a tag that picks its kind,
 * and optional sender and receiver names and head urls, a caption text, priority, play time, a
 * festival message and a play area. Six constructors each set url, savePath and tag plus a
 * different subset of the rest, and every other field keeps its declared default. extraObj and
 * most other fields can be changed afterwards through setters.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SwfInfo {
    /**
     * These constants are public static but not final, so any code can reassign them and every
     * reader then sees the new value; no tag constant here is 0 or 1.
     */
    public static int TAG_GIFT        = 2;
    public static int TAG_ENTER_ROOM  = 3;
    public static int TAG_PREVIEW     = 4;

    /**
     * PRIORITY_ONE and PRIORITY_MIDDLE both equal 1, so a priority of 1 matches either name;
     * PRIORITY_LOW is 0, which is also the default of the priority field.
     */
    public static int PRIORITY_LOW    = 0;
    public static int PRIORITY_MIDDLE = 1;
    public static int PRIORITY_HEIGHT = 2;
    public static int PRIORITY_ONE    = 1;

    /**
     * GIFT_PLAY_AREA_FULL is 0, the default of giftPlayArea, so only the last constructor or
     * setGiftPlayArea can select a half area.
     */
    public static int GIFT_PLAY_AREA_BOTTOM_HALF = 2;
    public static int GIFT_PLAY_AREA_TOP_HALF = 1;
    public static int GIFT_PLAY_AREA_FULL = 0;

    private String url;
    /**
     * No constructor sets extraObj; it stays null until setExtraObj is called, and its getter
     * returns the same reference.
     */
    private Object extraObj;
    private String savePath;
    private String nickName;
    private String enterInfo;
    private String mountName;
    private int tag;
    /**
     * vapText starts as an empty string, so every constructor except the third leaves it non-null;
     * the third stores whatever it is passed, null included.
     */
    private String vapText = "";
    private String fromHeadUrl;
    private String toHeadUrl;
    private String fromNickName;
    private String toNickName;
    private boolean vapStar;
    private boolean vapUser;
    private int priority = 0;
    /**
     * festivalFlash has no setter; only the fifth constructor fills it, and every other instance
     * returns null from getFestivalFlashMessage.
     */
    private Message.LiveFestivalFlash festivalFlash;
    /**
     * playTime is a long but setPlayTime takes an int, so only the fifth constructor can store a
     * value outside the int range.
     */
    private long playTime = 0;
    private int giftPlayArea = 0;


    public SwfInfo(String url, String savePath, String nickName, String enterInfo, String mountName, int tag) {
        this.url = url;
        this.savePath = savePath;
        this.nickName = nickName;
        this.enterInfo = enterInfo;
        this.mountName = mountName;
        this.tag = tag;
    }

    public SwfInfo(String url, String savePath, String nickName, String enterInfo, String mountName, int tag, String fromHeadUrl, String toHeadUrl, String fromNickName, String toNickName, boolean vapStar, boolean vapUser) {
        this.url = url;
        this.savePath = savePath;
        this.nickName = nickName;
        this.enterInfo = enterInfo;
        this.mountName = mountName;
        this.tag = tag;
        this.fromHeadUrl = fromHeadUrl;
        this.toHeadUrl = toHeadUrl;
        this.fromNickName = fromNickName;
        this.toNickName = toNickName;
        this.vapStar = vapStar;
        this.vapUser = vapUser;
    }

    /**
     * Unlike the first two constructors, this one leaves nickName, enterInfo and mountName null.
     */
    public SwfInfo(String url, String savePath, int tag, String fromHeadUrl, String toHeadUrl, String fromNickName, String toNickName, boolean vapStar, boolean vapUser,String vapText) {
        this.url = url;
        this.savePath = savePath;
        this.tag = tag;
        this.fromHeadUrl = fromHeadUrl;
        this.toHeadUrl = toHeadUrl;
        this.fromNickName = fromNickName;
        this.toNickName = toNickName;
        this.vapStar = vapStar;
        this.vapUser = vapUser;
        this.vapText = vapText;

    }

    /**
     * Shortest form: only url, savePath and tag are set, and every other field keeps its default.
     */
    public SwfInfo(String url, String savePath, int tag) {
        this.url = url;
        this.savePath = savePath;
        this.tag = tag;
    }
    public SwfInfo(String url, String savePath, int tag,int priority,long playTime,Message.LiveFestivalFlash festivalFlash) {
        this.url = url;
        this.savePath = savePath;
        this.tag = tag;
        this.priority = priority;
        this.playTime = playTime;
        this.festivalFlash = festivalFlash;
    }
    public SwfInfo(String url, String savePath, int tag,int giftPlayArea) {
        this.url = url;
        this.savePath = savePath;
        this.tag = tag;
        this.giftPlayArea = giftPlayArea;
    }

    /**
     * The url, path and name getters go through ReflectUtils.getOrCreate, while the from/to head URL
     * and nickname getters return their fields as stored.
     */
    public String getEnterInfo() {
        return ReflectUtils.getOrCreate(enterInfo, String.class);
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public Message.LiveFestivalFlash getFestivalFlashMessage() {
        return festivalFlash;
    }

    public String getFromHeadUrl() {
        return fromHeadUrl;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public int getGiftPlayArea() {
        return giftPlayArea;
    }

    public String getMountName() {
        return ReflectUtils.getOrCreate(mountName, String.class);
    }

    public String getNickName() {
        return ReflectUtils.getOrCreate(nickName, String.class);
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getPriority() {
        return priority;
    }

    public String getSavePath() {
        return ReflectUtils.getOrCreate(savePath, String.class);
    }

    public int getTag() {
        return tag;
    }

    public String getToHeadUrl() {
        return toHeadUrl;
    }

    public String getToNickName() {
        return toNickName;
    }

    public String getUrl() {
        return ReflectUtils.getOrCreate(url, String.class);
    }

    public String getVapText() {
        return vapText;
    }

    public boolean isVapStar() {
        return vapStar;
    }

    public boolean isVapUser() {
        return vapUser;
    }

    public void setEnterInfo(String enterInfo) {
        this.enterInfo = enterInfo;
    }

    public void setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }

    public void setFromHeadUrl(String fromHeadUrl) {
        this.fromHeadUrl = fromHeadUrl;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public void setGiftPlayArea(int giftPlayArea) {
        this.giftPlayArea = giftPlayArea;
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setToHeadUrl(String toHeadUrl) {
        this.toHeadUrl = toHeadUrl;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVapStar(boolean vapStar) {
        this.vapStar = vapStar;
    }

    public void setVapText(String vapText) {
        this.vapText = vapText;
    }

    public void setVapUser(boolean vapUser) {
        this.vapUser = vapUser;
    }
}
