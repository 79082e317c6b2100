/*
 * Models one entry in a message list: a friend chat, star live, friend request or system message,
 * told apart by tag. It holds sender, preview text, audio, counters and live state, all filled in
 * through setters. Several String getters pass their field through ReflectUtils.getOrCreate
 * instead of returning it raw. equals and hashCode use only fid and ignore every other field, so
 * two entries with the same fid count as one in a HashSet or HashMap even when their tags or uids
 * differ.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

public class Conversation implements Serializable {

    /**
     * Keeping this value fixed lets serialized Conversation objects still deserialize after the
     * class gains or loses fields.
     */
    private static final long serialVersionUID = -2319165466906922113L;
    private long starLevel;// 星光等级
    private boolean isStarLiveMessage;
    /**
     * Tag values skip 4 to 7, so code that tests tag ranges or indexes arrays by tag must allow
     * for the gap.
     */
    public static final int TAG_FRIEND_CHAT = 1;// 好友私聊
    public static final int TAG_STAR_LIVE = 2;// 明星直播
    public static final int TAG_FRIEND_APPLY = 3;// 好友申请
    public static final int TAG_SYS_MSG = 8;// 系统通知
    public static final int TAG_SYS_OPERATION = 9;// 系统运营
    public static final int TAG_SYS_ACTIVITY = 10;// 活动消息推送
    private String groupName;// 群名
    private boolean isLive;// 是否开播
    /**
     * Counters start at 0 and messageState at true, so a Conversation built without setters reads
     * as having no unread messages, no totals, friendState 0 and message receiving enabled.
     */
    private int unReadCount = 0;// 未读消息数
    private long beanCount = 0;// 魅力总数
    private long spendCoin = 0;// 消费总数
    private int friendState = 0;// 好友状态
    private boolean messageState = true; // 好友消息接收状态
    /**
     * 历程Id
     */
    private long cid;
    /**
     * 直播Id
     */
    private long fid;
    /**
     * 明星Id
     */
    private long starId;
    /**
     * 标题
     */
    private String title;
    /**
     * 好友id
     */
    private long uid = -1;
    /**
     * 头像
     */
    private String pic;
    /**
     * 文字消息
     */
    private String message;
    /**
     * 语音时长
     */
    private int seconds;
    /**
     * 链接
     */
    private String linkUrl;
    /**
     * 语音
     */
    private String audioUrl;
    /**
     * 发送消息时间
     */
    private long timeStamp;
    /**
     * @see #TAG_FRIEND_CHAT
     * @see #TAG_STAR_LIVE
     * @see #TAG_FRIEND_APPLY
     * @see #TAG_SYS_MSG
     * @see #TAG_SYS_OPERATION
     * @see #TAG_SYS_ACTIVITY
     */
    private int tag;
    private int type;

    public void setSerialVersionUID(long serialVersionUID) {
    }

    public static int setTAG_SYS_ACTIVITY(int TAG_SYS_ACTIVITY) {
        return 10;
    }

    public void setTAG_SYS_MSG(int TAG_SYS_MSG) {
    }

    public void setTAG_SYS_OPERATION(int TAG_SYS_OPERATION) {
    }

    public void setTAG_FRIEND_CHAT(int TAG_FRIEND_CHAT) {
    }

    public void setTAG_STAR_LIVE(int TAG_STAR_LIVE) {
    }

    public void setTAG_FRIEND_APPLY(int TAG_FRIEND_APPLY) {
    }

    public String getAudioUrl() {
        return ReflectUtils.getOrCreate(audioUrl, String.class);
    }

    public long getBeanCount() {
        return beanCount;
    }

    public long getCid() {
        return cid;
    }

    public long getFid() {
        return fid;
    }

    public int getFriendState() {
        return friendState;
    }

    /**
     * fromName is declared at the bottom of the class, which makes no difference in Java; like
     * groupName, pic and audioUrl, it goes through ReflectUtils.getOrCreate.
     */
    public String getFromName() {
        return ReflectUtils.getOrCreate(fromName, String.class);
    }

    public String getGroupName() {
        return ReflectUtils.getOrCreate(groupName, String.class);
    }

    /**
     * linkUrl, message and title are returned raw and stay null until they are set.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMessage() {
        return message;
    }

    public boolean getMessageState() {
        return messageState;
    }

    public String getPic() {
        return ReflectUtils.getOrCreate(pic, String.class);
    }

    public int getSeconds() {
        return seconds;
    }

    public long getSpendCoin() {
        return spendCoin;
    }

    public long getStarId() {
        return starId;
    }

    public long getStarLevel() {
        return starLevel;
    }

    public int getTag() {
        return tag;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns -1 until setUid is called, so a conversation with no friend id is not mistaken for
     * uid 0.
     */
    public long getUid() {
        return uid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isStarLiveMessage() {
        return isStarLiveMessage;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setBeanCount(long beanCount) {
        this.beanCount = beanCount;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setFriendState(int friendState) {
        this.friendState = friendState;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageState(boolean messageState) {
        this.messageState = messageState;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setSpendCoin(long spendCoin) {
        this.spendCoin = spendCoin;
    }

    public void setStarId(long starId) {
        this.starId = starId;
    }

    /**
     * Writes the instance field, so each Conversation keeps its own value.
     */
    public void setStarLevel(long starLevel) {
        this.starLevel = starLevel;
    }

    /**
     * The setter is named setStarMessage and the getter isStarLiveMessage; both use the
     * isStarLiveMessage field.
     */
    public void setStarMessage(boolean isStarMessage) {
        this.isStarLiveMessage = isStarMessage;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Any Conversation subclass passes the instanceof test, so a subclass instance and a base
     * instance with the same fid compare equal in both directions.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }

        Conversation conversation = (Conversation) o;
        return fid == conversation.fid;
    }

    /**
     * Folds the 64-bit fid into an int by XOR-ing its high and low halves, as Long.hashCode does.
     * For example, fid 0x100000001 gives 1 ^ 1 = 0, and equal fids always hash alike, as equals
     * requires.
     */
    @Override
    public int hashCode() {
        return (int) (fid ^ (fid >>> 32));
    }


    private String fromName;

}
