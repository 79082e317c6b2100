/*
 * Groups the models for live-room socket messages and for chat-area lines assembled on the client.
 * Socket types either extend BaseMessage with their payload class as the type argument, declare
 * their own action and data fields, or map a payload object directly. Local tip types are built
 * through constructors and setters. Shared beans such as GroupInfo, SeatUserData,
 * PrivateInviteData, RedPacketData, OperateData and MasterMessage are embedded by several actions,
 * so changing one changes every message that uses it. Transient fields hold client-side state that
 * Gson skips and Java serialization drops.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.VipType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房间长连接（socket）推送消息，以及聊天区里由客户端拼出来的提示消息。
 * <p>
 * Each nested type is what one socket action parses into (Gson, from the whole message or from
 * its "data" object) or a local chat-line model built by the room code. Envelopes carry the
 * "action" and "data" keys; payload keys follow the server's snake_case names.
 */
public class Message {

    /**
     * 通用消息外壳：action + data。Same envelope as the top-level BaseMessage, nested here for the
     * callers that parse Message.BaseMessage with a TypeToken.
     */
    public static class BaseMessage<T> extends com.welnotix.android.cloudapi.data.BaseMessage<T> implements Serializable {
        /**
         * Declares Serializable on the shared envelope. Each message below that extends this
         * nested type is Serializable through it and only adds a serialVersionUID or its own
         * payload type.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 守护/真爱团信息
     */
    public static class GroupInfo implements Serializable {
        /**
         * Embedded by the enter-room and follow payloads, whose getters create an empty GroupInfo
         * when the key is missing. Such an instance reads guardType 0, groupLevel 0 and a null
         * name.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 守护类型，0 表示不是守护
         */
        @SerializedName("guard_type")
        private int guardType;
        /**
         * 真爱团等级
         */
        @SerializedName("group_level")
        private int groupLevel;
        /**
         * 真爱团名称
         */
        @SerializedName("group_name")
        private String groupName;

        /**
         * A guardType of 0 also comes from a GroupInfo created by those lazy getters, so 0 covers
         * both "not a guard" and "group_info not sent".
         */
        public int getGuardType() {
            return guardType;
        }

        /**
         * The setters let code build or adjust a GroupInfo outside parsing, including the empty
         * one a getter creates and stores.
         */
        public void setGuardType(int guardType) {
            this.guardType = guardType;
        }

        public int getGroupLevel() {
            return groupLevel;
        }

        public void setGroupLevel(int groupLevel) {
            this.groupLevel = groupLevel;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    // ---------------------------------------------------------------- 多人语音 / 语音房 / KTV

    /**
     * 多人语音连麦
     */
    public static class AudioManyChat implements Serializable {
        /**
         * Declares no fields; it only namespaces AudioUser, the seat-user bean reused by the
         * many-chat initiate message, voice-room seats and KTV seats.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 麦上用户
         */
        public static class AudioUser implements Serializable {
            /**
             * Gson fills each annotated field from a key equal to its name. The two emoji fields
             * are transient: Gson skips them and Java serialization drops them, so a freshly
             * parsed user starts with a null emoji name and index 0.
             */
            private static final long serialVersionUID = 1L;
            @SerializedName("user_id")
            private long user_id;
            @SerializedName("nick_name")
            private String nick_name;
            @SerializedName("pic_url")
            private String pic_url;
            @SerializedName("sex")
            private int sex;
            /**
             * 上麦时间
             */
            @SerializedName("start_timestamp")
            private long start_timestamp;
            /**
             * 收到的礼物价值
             */
            @SerializedName("vc")
            private long vc;
            /**
             * Parsed next to vc but with no setter, so only a new parse changes it, while vc can
             * also be changed through setVc.
             */
            @SerializedName("receive_gift_total")
            private long receive_gift_total;
            /**
             * 被主持/主播静音
             */
            @SerializedName("mute")
            private boolean mute;
            /**
             * 自己闭麦
             */
            @SerializedName("own_mute")
            private boolean own_mute;
            /**
             * 是否是房主/主持
             */
            @SerializedName("host")
            private boolean host;
            /**
             * 是否是签约艺人
             */
            @SerializedName("is_artists")
            private boolean is_artists;
            /**
             * 正在播放的麦位表情和帧序号，本地使用
             */
            private transient String emojiName;
            /**
             * Frame index for the emoji playing on this seat; it is paired with emojiName and
             * written only through setEmojiStatusIndex.
             */
            private transient int emojiStatusIndex;

            public long getUser_id() {
                return user_id;
            }

            /**
             * id, nickname and picture have setters, so a user object can be filled or corrected
             * locally. Sex, start time and the host and artist flags come only from parsing.
             */
            public void setUser_id(long user_id) {
                this.user_id = user_id;
            }

            public String getNick_name() {
                return nick_name;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public String getPic_url() {
                return pic_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }

            public int getSex() {
                return sex;
            }

            public long getStart_timestamp() {
                return start_timestamp;
            }

            public long getVc() {
                return vc;
            }

            public void setVc(long vc) {
                this.vc = vc;
            }

            public long getReceive_gift_total() {
                return receive_gift_total;
            }

            public boolean isMute() {
                return mute;
            }

            /**
             * mute and own_mute are separate flags with separate setters, so a seat can be muted
             * from either side or both, and checking only one of them misses the other case.
             */
            public void setMute(boolean mute) {
                this.mute = mute;
            }

            public boolean isOwn_mute() {
                return own_mute;
            }

            public void setOwn_mute(boolean own_mute) {
                this.own_mute = own_mute;
            }

            public boolean isHost() {
                return host;
            }

            public boolean isIs_artists() {
                return is_artists;
            }

            /**
             * Null until setEmojiName is called; being transient, it is null again on every user
             * parsed anew.
             */
            public String getEmojiName() {
                return emojiName;
            }

            public void setEmojiName(String emojiName) {
                this.emojiName = emojiName;
            }

            public int getEmojiStatusIndex() {
                return emojiStatusIndex;
            }

            public void setEmojiStatusIndex(int emojiStatusIndex) {
                this.emojiStatusIndex = emojiStatusIndex;
            }
        }
    }

    /**
     * 主播发起多人语音
     */
    public static class AudioManyChatInitiate extends BaseMessage<AudioManyChat.AudioUser> {
        /**
         * The action's data object parses straight into an AudioUser, with no wrapper in between.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 麦位用户和麦位号，多人语音和语音房操作消息共用
     */
    public static class SeatUserData implements Serializable {
        /**
         * Shared by AudioManyChatOper and AudioManyChatSpeak. A missing user_id or seat_no reads
         * as 0, the same as an explicit 0, so seat 0 cannot be told apart from an absent seat
         * number here.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("user_id")
        private long user_id;
        @SerializedName("seat_no")
        private int seat_no;

        public long getUser_id() {
            return user_id;
        }

        public int getSeat_no() {
            return seat_no;
        }
    }

    /**
     * 多人语音操作：many_chat.join / exit / close / kick / mute / un_mute
     */
    public static class AudioManyChatOper implements Serializable {
        /**
         * Parsed from the whole message: action names the operation among those listed above, and
         * data gives the user and seat it applies to.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        /**
         * The data key lands in mData, read through getmData; a message without data leaves it
         * null.
         */
        @SerializedName("data")
        private SeatUserData mData;

        public String getAction() {
            return action;
        }

        public SeatUserData getmData() {
            return mData;
        }
    }

    /**
     * 多人语音：正在说话的用户
     */
    public static class AudioManyChatSpeak implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The action is parsed but has no getter; only the seat data is read from this message.
         */
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private SeatUserData mData;

        public SeatUserData getmData() {
            return mData;
        }
    }

    /**
     * 语音房麦位
     */
    public static class AudioRoomSeatInfo implements Serializable {
        /**
         * seatNo and status have setters, so an existing entry can be updated in place. user has
         * none and changes only when the entry is parsed again.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("seat_no")
        private int seatNo;
        /**
         * 麦位状态：NONE 空闲，LOCK 锁定，OCCUPIED 有人，SINGING 演唱中（KTV）
         */
        @SerializedName("status")
        private String status;
        /**
         * Null when the user key is absent; there is no empty fallback, unlike getmSeatInfo in
         * ChatRoomOperData.
         */
        @SerializedName("user")
        private AudioManyChat.AudioUser user;
        /**
         * 绑定该麦位的列表 ViewHolder，本地使用
         */
        private transient Object mViewHoldTarget;

        public int getSeatNo() {
            return seatNo;
        }

        public void setSeatNo(int seatNo) {
            this.seatNo = seatNo;
        }

        /**
         * The raw status string, null when absent; it is compared as text against the values in
         * the field note.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public AudioManyChat.AudioUser getUser() {
            return user;
        }

        /**
         * The getter and setter names differ (getViewHoldTarget, setmViewHoldTarget) but share the
         * field. Typing it as Object keeps view classes out of this data bean. Being transient,
         * the holder is never parsed and is dropped by Java serialization.
         */
        public Object getViewHoldTarget() {
            return mViewHoldTarget;
        }

        public void setmViewHoldTarget(Object viewHoldTarget) {
            this.mViewHoldTarget = viewHoldTarget;
        }
    }

    /**
     * 语音房 / KTV 房的麦位操作内容
     */
    public static class ChatRoomOperData implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("seat_no")
        private int seat_no;
        @SerializedName("seat_info")
        private SeatInfo mSeatInfo;

        public int getSeat_no() {
            return seat_no;
        }

        /**
         * Never returns null. When seat_info is absent, a new empty SeatInfo is returned on every
         * call without being stored, so getmSeatUser on it gives null and anything kept on it is
         * lost.
         */
        public SeatInfo getmSeatInfo() {
            return mSeatInfo == null ? new SeatInfo() : mSeatInfo;
        }

        /**
         * Wraps only the user under seat_info.user; the seat number sits one level up in
         * ChatRoomOperData.
         */
        public static class SeatInfo implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("user")
            private AudioManyChat.AudioUser mSeatUser;

            public AudioManyChat.AudioUser getmSeatUser() {
                return mSeatUser;
            }
        }
    }

    /**
     * 语音房麦位操作：chat_room.join / exit / close / kick / mute / un_mute / own_mute /
     * own_un_mute / lock / un_lock / take_down / on / off / receive_gift
     */
    public static class AudioRoomChatOper implements Serializable {
        /**
         * Same fields as KtvRoomChatOper, both carrying ChatRoomOperData; only the class differs,
         * so the room kind follows from which class a message is parsed into.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private ChatRoomOperData mData;

        public String getAction() {
            return action;
        }

        public ChatRoomOperData getmData() {
            return mData;
        }
    }

    /**
     * KTV 房麦位操作，内容同语音房
     */
    public static class KtvRoomChatOper implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private ChatRoomOperData mData;

        public String getAction() {
            return action;
        }

        public ChatRoomOperData getmData() {
            return mData;
        }
    }

    /**
     * KTV 房开关
     */
    public static class KtvRoomOnOff implements Serializable {
        /**
         * Carries only the action string; setAction allows building or reusing one locally.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }

    /**
     * KTV 点歌列表变化
     */
    public static class KtvRoomOperSong implements Serializable {
        /**
         * Only the action is parsed; Gson skips any other keys in the message.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;

        public String getAction() {
            return action;
        }
    }

    /**
     * 麦位表情
     */
    public static class ChatRoomSeatFace implements Serializable {
        /**
         * Parsed from the whole message, with the payload under data; getmData returns null when
         * it is absent.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        /**
         * The emoji name and status index describe what to show on seat_no, while content, from
         * and from_user_level describe the sender. Every field is read-only.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("seat_no")
            private int seat_no;
            @SerializedName("emoji_name")
            private String emoji_name;
            @SerializedName("status_index")
            private int status_index;
            @SerializedName("content")
            private String content;
            @SerializedName("from")
            private From from;
            /**
             * Read from its own from_user_level key rather than from the From object.
             */
            @SerializedName("from_user_level")
            private int fromUserLevel;

            public int getSeat_no() {
                return seat_no;
            }

            public String getEmoji_name() {
                return emoji_name;
            }

            public int getStatus_index() {
                return status_index;
            }

            public String getContent() {
                return content;
            }

            public From getFrom() {
                return from;
            }

            public int getFromUserLevel() {
                return fromUserLevel;
            }
        }
    }

    /**
     * 私密语音邀请内容
     */
    public static class PrivateInviteData implements Serializable {
        /**
         * Shared by four messages (invite, agree, official stop and star invite), each exposing it
         * through getmData. Fields a given message does not send stay null or 0.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("invite_id")
        private String invite_id;
        @SerializedName("user_id")
        private long user_id;
        @SerializedName("nick_name")
        private String nick_name;
        /**
         * 邀请失效时间（毫秒时间戳）
         */
        @SerializedName("timeout")
        private long timeout;
        /**
         * Free text, null unless the sender includes a reason.
         */
        @SerializedName("reason")
        private String reason;

        public String getInvite_id() {
            return invite_id;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        /**
         * A millisecond timestamp per the field note. A missing key leaves 0, so a check such as
         * timeout < System.currentTimeMillis() counts that invite as already expired.
         */
        public long getTimeout() {
            return timeout;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * 私密语音邀请
     */
    public static class AudioRoomPrivateInvite implements Serializable {
        /**
         * Each of the four wrappers here parses the whole message and keeps only its data object
         * as PrivateInviteData; their action strings are not stored.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private PrivateInviteData mData;

        public PrivateInviteData getmData() {
            return mData;
        }
    }

    /**
     * 私密语音邀请被接受
     */
    public static class AudioRoomPrivateInviteAgree implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private PrivateInviteData mData;

        public PrivateInviteData getmData() {
            return mData;
        }
    }

    /**
     * 私密语音被官方终止
     */
    public static class AudioRoomPrivateOfficialStop implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private PrivateInviteData mData;

        public PrivateInviteData getmData() {
            return mData;
        }
    }

    /**
     * 主播邀请用户上麦（语音房）
     */
    public static class StarInviteInAudioRoom implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private PrivateInviteData mData;

        public PrivateInviteData getmData() {
            return mData;
        }
    }

    // ---------------------------------------------------------------- 礼物 / 聊天 / 进场

    /**
     * 消息里的礼物
     */
    public static class Gift implements Serializable {
        /**
         * The gift as embedded in messages, a separate class from GiftListResult.Gift, which the
         * gift list uses.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("_id")
        private long id;
        @SerializedName("name")
        private String name;
        /**
         * Number of gifts in this send, as a long. No total is stored: for count 10 and coinPrice
         * 50, the 500 spent is left for the caller to multiply.
         */
        @SerializedName("count")
        private long count;
        /**
         * 1 表示普通礼物（可在礼物列表里查到）
         */
        @SerializedName("gift_type")
        private int giftType;
        /**
         * 单价（柠檬）
         */
        @SerializedName("coin_price")
        private long coinPrice;
        /**
         * 礼物图片地址
         */
        @SerializedName("img_url")
        private String imgURL;

        public long getId() {
            return id;
        }

        /**
         * Only id and count have setters, so these two alone can be rewritten after parsing.
         */
        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public int getGiftType() {
            return giftType;
        }

        public long getCoinPrice() {
            return coinPrice;
        }

        public String getImgURL() {
            return imgURL;
        }
    }

    /**
     * 送礼消息
     */
    public static class SendGiftModel extends BaseMessage<SendGiftModel.Data> {
        private static final long serialVersionUID = 1L;

        /**
         * Sender, receiver and gift of one send, plus extras for lucky gifts, award gifts and
         * linked rooms. from, to, winCoin and roomId have setters; the others are read-only.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("from")
            private From from;
            @SerializedName("to")
            private To to;
            @SerializedName("gift")
            private Gift gift;
            /**
             * 送礼人财富等级
             */
            @SerializedName("level")
            private long level;
            /**
             * 神秘人送礼
             */
            @SerializedName("is_hidden")
            private boolean hidden;
            /**
             * 幸运礼物中奖倍数
             */
            @SerializedName("win_coin")
            private int[] winCoin;
            /**
             * 开出的奖励礼物
             */
            @SerializedName("award_gift")
            private ArrayList<AwardGift> awardGift;
            /**
             * This room's id; setRoomId can overwrite it, while companion_room_id has no setter.
             */
            @SerializedName("room_id")
            private long roomId;
            /**
             * 连麦/PK 时对方的房间
             */
            @SerializedName("companion_room_id")
            private long companion_room_id;

            public From getFrom() {
                return from;
            }

            public void setFrom(From from) {
                this.from = from;
            }

            public To getTo() {
                return to;
            }

            public void setTo(To to) {
                this.to = to;
            }

            public Gift getGift() {
                return gift;
            }

            public long getLevel() {
                return level;
            }

            /**
             * False when is_hidden is absent, so a missing flag shows the sender normally.
             */
            public boolean isHidden() {
                return hidden;
            }

            /**
             * Returns the stored array itself, not a copy; null when win_coin is absent.
             */
            public int[] getWinCoin() {
                return winCoin;
            }

            public void setWinCoin(int[] winCoin) {
                this.winCoin = winCoin;
            }

            public void setRoomId(long roomId) {
                this.roomId = roomId;
            }

            /**
             * Returns the parsed list itself, null when award_gift is absent; there is no empty
             * fallback.
             */
            public ArrayList<AwardGift> getAwardGift() {
                return awardGift;
            }

            public long getRoomId() {
                return roomId;
            }

            /**
             * 0 when companion_room_id is absent, which callers cannot tell apart from a real 0.
             */
            public long getCompanion_room_id() {
                return companion_room_id;
            }

            /**
             * 奖励礼物
             */
            public static class AwardGift implements Serializable {
                /**
                 * The getter names (getAwardGiftId, getAwardGiftCount) differ from the keys
                 * gift_id and count.
                 */
                private static final long serialVersionUID = 1L;
                @SerializedName("gift_id")
                private long gift_id;
                @SerializedName("count")
                private long count;

                public long getAwardGiftId() {
                    return gift_id;
                }

                public long getAwardGiftCount() {
                    return count;
                }
            }
        }
    }

    /**
     * 全麦送礼（语音房）
     */
    public static class SendAllMicGiftModel extends BaseMessage<SendAllMicGiftModel.Data> {
        /**
         * Envelope for a gift sent to every seat at once; data carries the sender, the gift and
         * the per-seat count.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("user")
            private User user;
            @SerializedName("gift")
            private Gift gift;
            /**
             * 每个麦位的礼物个数，十进制字符串
             */
            @SerializedName("count")
            private String count;

            public User getUser() {
                return user;
            }

            public Gift getGift() {
                return gift;
            }

            /**
             * The count comes as a string: "3" has to be parsed, for example with Long.parseLong
             * to 3, and a null or non-numeric value makes that call throw NumberFormatException.
             */
            public String getCount() {
                return count;
            }

            /**
             * Reads nickname without an underscore, unlike the nick_name key most other beans here
             * use.
             */
            public static class User implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("nickname")
                private String nickname;
                @SerializedName("pic")
                private String pic;

                public String getNickname() {
                    return nickname;
                }

                public String getPic() {
                    return pic;
                }
            }
        }
    }

    /**
     * 房间聊天消息
     */
    public static class ReceiveModel implements Serializable {
        /**
         * A room chat line. The JSON key private cannot be a Java field name, so it is read into
         * privateMessage. isIMSend is transient and only ever set locally.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("from")
        private From from;
        @SerializedName("to")
        private To to;
        @SerializedName("content")
        private String content;
        /**
         * 发言人财富等级
         */
        @SerializedName("level")
        private long level;
        /**
         * 升级提示消息
         */
        @SerializedName("level_up")
        private boolean levelUp;
        @SerializedName("redirect_url")
        private String redirectUrl;
        /**
         * 私聊（悄悄话）
         */
        @SerializedName("private")
        private boolean privateMessage;
        /**
         * The room the line belongs to; setRoomId lets local code stamp it on a line it builds.
         */
        @SerializedName("room_id")
        private long roomId;
        /**
         * 聊天气泡框
         */
        @SerializedName("chat_frame")
        private int chatFrame;
        @SerializedName("message_id")
        private String messageId;
        /**
         * 消息通道，例如 "rongyun"
         */
        @SerializedName("server_type")
        private String serverType;
        /**
         * 本地通过 IM 发出的消息
         */
        private transient boolean isIMSend;

        /**
         * 机器人陪聊消息 (the robot's line this message answers), sent as robot_msg
         */
        @SerializedName("robot_msg")
        private String robotMsg;

        /**
         * Read from robot_msg, the same key that SendModel.Msg writes from mRobotMsg.
         */
        public String getRobotMsg() {
            return robotMsg;
        }

        public void setRobotMsg(String robotMsg) {
            this.robotMsg = robotMsg;
        }

        public From getFrom() {
            return from;
        }

        public void setFrom(From from) {
            this.from = from;
        }

        public To getTo() {
            return to;
        }

        public void setTo(To to) {
            this.to = to;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getLevel() {
            return level;
        }

        public void setLevel(long level) {
            this.level = level;
        }

        public boolean isLevelUp() {
            return levelUp;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        /**
         * False when the private key is absent, so a line is public unless the server marks it.
         */
        public boolean isPrivateMessage() {
            return privateMessage;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public int getChatFrame() {
            return chatFrame;
        }

        /**
         * messageId and serverType both have setters, so they can be filled on a line built
         * locally.
         */
        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getServerType() {
            return serverType;
        }

        public void setServerType(String serverType) {
            this.serverType = serverType;
        }

        /**
         * Transient: false after every parse and lost on Java serialization; only setIMSend raises
         * it.
         */
        public boolean isIMSend() {
            return isIMSend;
        }

        public void setIMSend(boolean IMSend) {
            isIMSend = IMSend;
        }
    }

    /**
     * 发出的聊天消息
     */
    public static class SendModel implements Serializable {
        /**
         * Outgoing chat payload built by the client and serialized by Gson. msg nests the content
         * and its settings, and userId sits beside it at the top level.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("msg")
        private Msg msg;
        /**
         * 私聊对象
         */
        @SerializedName("user_id")
        private long userId;

        public Msg getMsg() {
            return msg;
        }

        public void setMsg(Msg msg) {
            this.msg = msg;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        /**
         * Every field has a setter, so the caller assembles the whole message before it is
         * serialized.
         */
        public static class Msg implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("content")
            private String content;
            @SerializedName("server_type")
            private String serverType;
            @SerializedName("level")
            private long level;
            @SerializedName("level_up")
            private boolean levelUp;
            @SerializedName("nick_name")
            private String nickName;
            /**
             * Left null unless setVoice is called; Voice carries a URL and a duration.
             */
            @SerializedName("voice")
            private Voice voice;
            @SerializedName("chat_frame")
            private int chatFrame;
            /**
             * Created with the object, so getTo stays non-null unless setTo(null) is called.
             */
            @SerializedName("to")
            private To to = new To(); // 公聊时为空接收者（publishMessage 读它）
            /**
             * 机器人消息
             */
            @SerializedName("robot_msg")
            private String mRobotMsg;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getServerType() {
                return serverType;
            }

            public void setServerType(String serverType) {
                this.serverType = serverType;
            }

            public long getLevel() {
                return level;
            }

            public void setLevel(long level) {
                this.level = level;
            }

            public boolean isLevelUp() {
                return levelUp;
            }

            public void setLevelUp(boolean levelUp) {
                this.levelUp = levelUp;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public Voice getVoice() {
                return voice;
            }

            public void setVoice(Voice voice) {
                this.voice = voice;
            }

            public int getChatFrame() {
                return chatFrame;
            }

            public void setChatFrame(int chatFrame) {
                this.chatFrame = chatFrame;
            }

            public To getTo() {
                return to;
            }

            public void setTo(To to) {
                this.to = to;
            }

            /**
             * Serialized under robot_msg, the key ReceiveModel reads into robotMsg.
             */
            public String getmRobotMsg() {
                return mRobotMsg;
            }

            public void setmRobotMsg(String robotMsg) {
                this.mRobotMsg = robotMsg;
            }

            /**
             * 语音消息
             */
            public static class Voice implements Serializable {
                /**
                 * A voice clip as a URL and an int duration, both settable.
                 */
                private static final long serialVersionUID = 1L;
                @SerializedName("url")
                private String url;
                @SerializedName("duration")
                private int duration;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public int getDuration() {
                    return duration;
                }

                public void setDuration(int duration) {
                    this.duration = duration;
                }
            }
        }
    }

    /**
     * 用户进入直播间
     */
    public static class EnterRoomModel extends BaseMessage<EnterRoomModel.Data> {
        /**
         * merge is transient, so every parsed message starts with it false, and setMerge is the
         * only way to raise it.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 低等级用户的进场会合并显示，本地使用
         */
        private transient boolean merge;

        public boolean isMerge() {
            return merge;
        }

        public void setMerge(boolean merge) {
            this.merge = merge;
        }

        /**
         * The entering user's profile, decorations and client details, flat under data. Every
         * field is read-only after parsing; only getGroupInfo writes, by storing an empty
         * GroupInfo.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * The user id comes from _id, and priv below is read into userType.
             */
            @SerializedName("_id")
            private long userId;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("pic")
            private String userPic;
            @SerializedName("priv")
            private int userType;
            /**
             * Raw VIP number; getVipType maps it to VipType.
             */
            @SerializedName("vip")
            private int vip;
            @SerializedName("m_vip")
            private int mVip;
            /**
             * mm_no is read into cuteNum, the same name ChatUserInfo uses.
             */
            @SerializedName("mm_no")
            private long cuteNum;
            /**
             * 累计消费，用来算财富等级
             */
            @SerializedName("spend")
            private long spend;
            @SerializedName("level")
            private long level;
            @SerializedName("medal_list")
            private int[] medalList;
            /**
             * Family and noble reuse the Family bean and ChatUserInfo.NobleInfo; both stay null
             * when absent, with no fallback.
             */
            @SerializedName("family")
            private Family family;
            @SerializedName("noble")
            private ChatUserInfo.NobleInfo noble;
            @SerializedName("group_info")
            private GroupInfo groupInfo;
            @SerializedName("decorator")
            private Decorator decorator;
            /**
             * 进场名片文字和底图
             */
            @SerializedName("enter_room_name")
            private String enterRoomName;
            @SerializedName("enter_room_name_bg")
            private String enterRoomNameBg;
            /**
             * 1 表示神秘人进场
             */
            @SerializedName("is_hidding")
            private int vipHidingFlag;
            /**
             * Two separate new-user flags, one per key. Nothing ties them together, so both, one
             * or neither may be set.
             */
            @SerializedName("is_48h_user")
            private boolean is48NewUser;
            @SerializedName("is_24_hr_new_user")
            private boolean mIs24NewUser;
            /**
             * Guild fields are copied as received: three ints and a name.
             */
            @SerializedName("broker_grade")
            private int broker_grade;
            @SerializedName("guild_priv")
            private int guild_priv;
            @SerializedName("guild_name")
            private String guild_name;
            @SerializedName("guild_identity")
            private int guild_identity;
            /**
             * 客户端平台标识
             */
            @SerializedName("s")
            private String s;
            /**
             * 进场来源，见 EnterFromValue
             */
            @SerializedName("enter_from")
            private String enter_from;
            @SerializedName("car_name")
            private String carName;
            @SerializedName("mount_id")
            private long mountId;
            @SerializedName("is_guard")
            private boolean guard;
            /**
             * guard_car is read into guardCardId; like mountId, it is a long that stays 0 when
             * absent.
             */
            @SerializedName("guard_car")
            private long guardCardId;
            /**
             * Platform, model, OS, app version and channel are kept as strings, each null when
             * absent.
             */
            @SerializedName("platform")
            private String platform;
            @SerializedName("model")
            private String model;
            @SerializedName("os")
            private String os;
            @SerializedName("app_version")
            private String appVersion;
            @SerializedName("channel")
            private String channel;

            public long getUserId() {
                return userId;
            }

            public String getName() {
                return nickName;
            }

            public String getUserPic() {
                return userPic;
            }

            public int getUserType() {
                return userType;
            }

            public int getVip() {
                return vip;
            }

            /**
             * An unknown vip value reads as NONE.
             */
            public VipType getVipType() {
                // Scans VipType.values() for the constant whose getValue equals vip. vip 2 gives
                // SUPER_VIP, while a value outside 0 to 2, such as 5, ends the loop and returns
                // NONE.
                for (VipType type : VipType.values()) {
                    if (type.getValue() == vip) {
                        return type;
                    }
                }
                return VipType.NONE;
            }

            public int getMVip() {
                return mVip;
            }

            public long getCuteNum() {
                return cuteNum;
            }

            public long getSpend() {
                return spend;
            }

            public long getLevel() {
                return level;
            }

            public int[] getMedalList() {
                return medalList;
            }

            public Family getFamily() {
                return family;
            }

            public ChatUserInfo.NobleInfo getNoble() {
                return noble;
            }

            /**
             * Never null, so callers can read the guard and group levels directly.
             */
            public GroupInfo getGroupInfo() {
                // The empty GroupInfo is stored, so later calls return the same object and values
                // written through its setters persist.
                if (groupInfo == null) {
                    groupInfo = new GroupInfo();
                }
                return groupInfo;
            }

            public Decorator getDecorator() {
                // Unlike getGroupInfo, the empty Decorator is not stored. When decorator is
                // absent, every call returns a new object and changes to it are lost.
                return decorator == null ? new Decorator() : decorator;
            }

            public String getEnterRoomName() {
                return enterRoomName;
            }

            public String getEnterRoomNameBg() {
                return enterRoomNameBg;
            }

            /**
             * Raw int, not a boolean; the field note defines the value 1.
             */
            public int getVipHidingFlag() {
                return vipHidingFlag;
            }

            public boolean isIs48NewUser() {
                return is48NewUser;
            }

            public boolean ismIs24NewUser() {
                return mIs24NewUser;
            }

            public int getBroker_grade() {
                return broker_grade;
            }

            public int getGuild_priv() {
                return guild_priv;
            }

            public String getGuild_name() {
                return guild_name;
            }

            public int getGuild_identity() {
                return guild_identity;
            }

            public String getS() {
                return s;
            }

            public String getEnter_from() {
                // Returns "" rather than null, so callers can call equals on the result directly;
                // the field itself stays null.
                return enter_from == null ? "" : enter_from;
            }

            public String getCarName() {
                return carName;
            }

            public long getMountId() {
                return mountId;
            }

            public boolean isGuard() {
                return guard;
            }

            public long getGuardCardId() {
                return guardCardId;
            }

            public String getPlatform() {
                return platform;
            }

            public String getModel() {
                return model;
            }

            public String getOs() {
                return os;
            }

            public String getAppVersion() {
                return appVersion;
            }

            public String getChannel() {
                return channel;
            }
        }
    }

    /**
     * 弹幕
     */
    public static class BarrageMessage extends BaseMessage<BarrageMessage.Data> {
        /**
         * Envelope for a barrage; data carries its type, text, sender and target.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * 弹幕类型，见 BarrageMenu.BarrageType
             */
            @SerializedName("type")
            private int type;
            @SerializedName("content")
            private String content;
            /**
             * from and to are read into fromUser and toUser, reached through getFromUser and
             * getToUser.
             */
            @SerializedName("from")
            private From fromUser;
            @SerializedName("to")
            private To toUser;

            public int getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public From getFromUser() {
                return fromUser;
            }

            public To getToUser() {
                return toUser;
            }
        }
    }

    // ---------------------------------------------------------------- 公屏提示 / 关注 / 分享 / 广播

    /**
     * 关注主播
     */
    public static class FollowMessageModel extends BaseMessage<FollowMessageModel.FollowData> {
        /**
         * The envelope's type argument is FollowData. NotifyData is nested here but is also the
         * payload of ShareMessageModel.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 关注、分享消息里的用户
         */
        public static class NotifyData implements Serializable {
            /**
             * vip is public as well as having accessors, so it can be read or written directly;
             * both paths touch the same field.
             */
            private static final long serialVersionUID = 1L;
            @SerializedName("_id")
            private long mId;
            @SerializedName("nick_name")
            private String mNickName;
            @SerializedName("pic")
            private String pic;
            /**
             * 非 0 表示 VIP
             */
            @SerializedName("vip")
            public int vip;
            @SerializedName("finance")
            private Finance finance;
            @SerializedName("group_info")
            private GroupInfo groupInfo;

            public long getId() {
                return mId;
            }

            /**
             * The setter names (setmId, setmNickName) do not match the getters (getId,
             * getNickName), but they touch the same fields.
             */
            public void setmId(long id) {
                this.mId = id;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setmNickName(String nickName) {
                this.mNickName = nickName;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            /**
             * Raw int. The field note treats any non-zero value as VIP, so 1 and 2 both count, and
             * an absent key gives 0.
             */
            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public Finance getFinance() {
                return finance;
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }

            /**
             * Same lazy default as EnterRoomModel.Data: the empty GroupInfo is created once and
             * kept.
             */
            public GroupInfo getGroupInfo() {
                if (groupInfo == null) {
                    groupInfo = new GroupInfo();
                }
                return groupInfo;
            }
        }

        /**
         * Carries flat follower fields and, for stage rooms, also the user and star objects plus
         * stage_room_id. The two sets are parsed independently, and nothing here checks that they
         * agree.
         */
        public static class FollowData implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("_id")
            private long id;
            @SerializedName("nick_name")
            private String mNickName;
            @SerializedName("pic")
            private String pic;
            /**
             * vip is an int and finance the shared Finance bean, as in NotifyData; a missing key
             * gives 0 or null.
             */
            @SerializedName("vip")
            private int vip;
            @SerializedName("finance")
            private Finance finance;
            @SerializedName("is_24_hr_new_user")
            private boolean mIs24NewUser;
            /**
             * 舞台房里关注的是台上的其他主播时，大于 0
             */
            @SerializedName("stage_room_id")
            private long stage_room_id;
            /**
             * 关注人（舞台房）
             */
            @SerializedName("user")
            private NotifyData user;
            /**
             * 被关注的主播（舞台房）
             */
            @SerializedName("star")
            private NotifyData star;

            public long getId() {
                return id;
            }

            public String getmNickName() {
                return mNickName;
            }

            public String getPic() {
                return pic;
            }

            public int getVip() {
                return vip;
            }

            public Finance getFinance() {
                return finance;
            }

            public boolean ismIs24NewUser() {
                return mIs24NewUser;
            }

            public long getStage_room_id() {
                return stage_room_id;
            }

            /**
             * Null when the key is absent; unlike groupInfo inside NotifyData, there is no empty
             * fallback.
             */
            public NotifyData getUser() {
                return user;
            }

            public NotifyData getStar() {
                return star;
            }
        }
    }

    /**
     * 分享直播间
     */
    public static class ShareMessageModel extends BaseMessage<FollowMessageModel.NotifyData> {
        /**
         * Reuses NotifyData as its payload type, so a share parses the same keys as a stage-room
         * follower or star.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 全站广播
     */
    public static class BroadCastModel extends BaseMessage<BroadCastModel.Data> {
        private static final long serialVersionUID = 1L;

        /**
         * One broadcast line with sender, message text and target room; the room type stays a raw
         * int until read.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("from")
            private From from;
            @SerializedName("message")
            private String message;
            @SerializedName("room_id")
            private long roomId;
            @SerializedName("room_type")
            private int roomType;
            @SerializedName("room_name")
            private String roomName;
            @SerializedName("star_name")
            private String starName;

            public From getFrom() {
                return from;
            }

            public String getMessage() {
                return message;
            }

            public long getRoomId() {
                return roomId;
            }

            /**
             * Converts through RoomType.fromValue on every call; the result for an unknown number
             * is decided there.
             */
            public RoomType getRoomType() {
                return RoomType.fromValue(roomType);
            }

            public String getRoomName() {
                return roomName;
            }

            public String getStarName() {
                return starName;
            }
        }
    }

    /**
     * 周星跑道：week_star.marquee / weekstar.live
     */
    public static class WeekStarMarquee extends BaseMessage<WeekStarMarquee.Data> {
        private static final long serialVersionUID = 1L;

        /**
         * The data holds a user with only a nickname and a star with a nickname and room_id;
         * either is null when its key is absent.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("user")
            private User user;
            @SerializedName("star")
            private Star star;

            public User getUser() {
                return user;
            }

            public Star getStar() {
                return star;
            }

            public static class User implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("nick_name")
                private String nickName;

                public String getNickName() {
                    return nickName;
                }
            }

            public static class Star implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("nick_name")
                private String nickName;
                @SerializedName("room_id")
                private long roomId;

                public String getNickName() {
                    return nickName;
                }

                public long getRoomId() {
                    return roomId;
                }
            }
        }
    }

    /**
     * 游戏中奖提示（本地拼出的公屏消息）
     */
    public static class GameTipString implements Serializable {
        /**
         * Built from ready text; from stays null unless setFrom is called, and there is no
         * no-argument constructor.
         */
        private static final long serialVersionUID = 1L;
        private String gameTipString;
        private From from;

        public GameTipString(String gameTipString) {
            this.gameTipString = gameTipString;
        }

        public String getGameTipString() {
            return gameTipString;
        }

        public From getFrom() {
            return from;
        }

        public void setFrom(From from) {
            this.from = from;
        }
    }

    /**
     * 送礼提示（本地拼出的公屏消息）
     */
    public static class GiftTipString implements Serializable {
        /**
         * Built with the tip text; the picture URL and sender are added through setters and stay
         * null until then.
         */
        private static final long serialVersionUID = 1L;
        private String giftTipString;
        private String giftPicUrl;
        private From from;

        public GiftTipString(String giftTipString) {
            this.giftTipString = giftTipString;
        }

        public String getGiftTipString() {
            return giftTipString;
        }

        public void setGiftTipString(String giftTipString) {
            this.giftTipString = giftTipString;
        }

        public String getGiftPicUrl() {
            return giftPicUrl;
        }

        public void setGiftPicUrl(String giftPicUrl) {
            this.giftPicUrl = giftPicUrl;
        }

        public From getFrom() {
            return from;
        }

        public void setFrom(From from) {
            this.from = from;
        }
    }

    /**
     * 加入真爱团提示（本地拼出的公屏消息）
     */
    public static class JoinGroupTipString implements Serializable {
        /**
         * Holds one ready-made string, fixed at construction with no setter.
         */
        private static final long serialVersionUID = 1L;
        private String mShowTipString;

        public JoinGroupTipString(String showTipString) {
            this.mShowTipString = showTipString;
        }

        public String getmShowTipString() {
            return mShowTipString;
        }
    }

    /**
     * 抢到红包提示（本地拼出的公屏消息）
     */
    public static class DrawRedPacketSuccessMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        private String message;

        /**
         * Stores its argument unchanged as the whole message text.
         */
        public DrawRedPacketSuccessMessage(String nickName) {
            this.message = nickName;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 有人发红包提示（本地拼出的公屏消息）
     */
    public static class SendRedPacketFromSomeoneMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        private From from;
        /**
         * 红包个数
         */
        private long redPacketTotal;
        /**
         * 红包金额
         */
        private long money;
        /**
         * 红包名称（礼物名）
         */
        private String redPacketName;

        /**
         * All four values are fixed here; the class has no setters.
         */
        public SendRedPacketFromSomeoneMessage(From from, long redPacketTotal, long money, String redPacketName) {
            this.from = from;
            this.redPacketTotal = redPacketTotal;
            this.money = money;
            this.redPacketName = redPacketName;
        }

        public From getFrom() {
            return from;
        }

        public long getRedPacketTotal() {
            return redPacketTotal;
        }

        public long getMoney() {
            return money;
        }

        public String getRedPacketName() {
            return redPacketName;
        }
    }

    /**
     * PK 中为主播助力的提示（本地拼出的公屏消息）
     */
    public static class SendGiftForPKMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        private String nickName;
        private long juice;

        /**
         * Name and juice are fixed at construction; juice is a long.
         */
        public SendGiftForPKMessage(String nickName, long juice) {
            this.nickName = nickName;
            this.juice = juice;
        }

        public String getNickName() {
            return nickName;
        }

        public long getJuice() {
            return juice;
        }
    }

    /**
     * 主播对用户的私信提示
     */
    public static class PrivateMessageFromStarToUser implements Serializable {
        /**
         * Parsed with a single message key and no action or data envelope.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }

    // ---------------------------------------------------------------- 连麦 / PK

    /**
     * 连麦邀请：lian_mai_v2.invite
     */
    public static class LianMaiInvite implements Serializable {
        /**
         * Parsed from the whole message; data holds the inviting star, the invite id and the game
         * settings.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private Data mData;

        public String getAction() {
            return action;
        }

        public Data getmData() {
            return mData;
        }

        @Override
        public String toString() {
            // Prints the action and Data's own toString, which shows only the id, the star id and
            // the game.
            return "LianMaiInvite{action='" + action + "', data=" + mData + '}';
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("lian_mai_id")
            private String lian_mai_id;
            /**
             * 发起邀请的主播
             */
            @SerializedName("star_id")
            private long star_id;
            @SerializedName("nick_name")
            private String nick_name;
            @SerializedName("pic_url")
            private String pic_url;
            /**
             * 是否有惩罚环节
             */
            @SerializedName("need_punish")
            private boolean need_punish;
            /**
             * 是否有话题
             */
            @SerializedName("need_topic")
            private boolean need_topic;
            /**
             * 连麦玩法，例如 "TIMING_PK"
             */
            @SerializedName("game")
            private String game;

            public String getLian_mai_id() {
                return lian_mai_id;
            }

            public long getStar_id() {
                return star_id;
            }

            public String getNick_name() {
                return nick_name;
            }

            public String getPic_url() {
                return pic_url;
            }

            public boolean isNeed_punish() {
                return need_punish;
            }

            public boolean isNeed_topic() {
                return need_topic;
            }

            /**
             * Returns "" for a missing game, so getGame().equals("TIMING_PK") is simply false for
             * an invite without a game, where a null would throw.
             */
            public String getGame() {
                return game == null ? "" : game;
            }

            @Override
            public String toString() {
                // Leaves out the nickname, the picture and the punish and topic flags.
                return "Data{lian_mai_id='" + lian_mai_id + "', star_id=" + star_id + ", game='" + game + "'}";
            }
        }
    }

    /**
     * 连麦邀请被取消：lian_mai_v2.cancel
     */
    public static class LianMaiCancel extends BaseMessage<LianMaiInvite.Data> {
        /**
         * Cancel and refuse both reuse LianMaiInvite.Data, so they parse the same keys as an
         * invite.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 连麦邀请被拒绝：lian_mai_v2.all_refuse
     */
    public static class LianMaiRefuse extends BaseMessage<LianMaiInvite.Data> {
        /**
         * Parses the same payload type as LianMaiCancel; only the class tells the two apart.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 对方同意连麦：lian_mai_v2.agree
     */
    public static class LianMaiAgree implements Serializable {
        /**
         * Only the data object is parsed; the action is not stored.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("user_id")
            private long user_id;
            @SerializedName("lian_mai_id")
            private String lian_mai_id;

            public long getUser_id() {
                return user_id;
            }

            public String getLian_mai_id() {
                return lian_mai_id;
            }
        }
    }

    /**
     * 连麦开始：lian_mai_v2.start
     */
    public static class LianMaiStart implements Serializable, LianMaiStreamInfo {
        /**
         * Implements LianMaiStreamInfo by reaching into data.pull_urls. single_streams sits at the
         * top level of the message, beside action and data.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private Data mData;
        /**
         * PK 双流时两位主播各自的流
         */
        @SerializedName("single_streams")
        private List<com.welnotix.android.cloudapi.result.RoomStarResult.SignalPkStream> single_streams;

        public Data getmData() {
            return mData;
        }

        /**
         * Null when single_streams is absent; there is no empty-list fallback.
         */
        public List<com.welnotix.android.cloudapi.result.RoomStarResult.SignalPkStream> getSingle_streams() {
            return single_streams;
        }

        @Override
        public String get_rtmp_url() {
            // Checks data first and pull_urls second and returns null if either is missing, so a
            // start without addresses yields null rather than a NullPointerException.
            return mData == null || mData.getPull_urls() == null ? null : mData.getPull_urls().getRtmp_url();
        }

        @Override
        public String get_flv_url() {
            // Same null checks as get_rtmp_url, reading flv_url instead.
            return mData == null || mData.getPull_urls() == null ? null : mData.getPull_urls().getFlv_url();
        }

        @Override
        public String get_stream_id() {
            // The stream id sits directly in data, so only data needs the null check.
            return mData == null ? null : mData.getStream_id();
        }

        @Override
        public String toString() {
            // Prints the action and Data's toString, which shows only lian_mai_id and the stream
            // id, not the URLs.
            return "LianMaiStart{action='" + action + "', data=" + mData + '}';
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("lian_mai_id")
            private String lian_mai_id;
            @SerializedName("stream_id")
            private String stream_id;
            @SerializedName("pull_urls")
            private PullUrls pull_urls;

            public String getLian_mai_id() {
                return lian_mai_id;
            }

            public String getStream_id() {
                return stream_id;
            }

            public PullUrls getPull_urls() {
                return pull_urls;
            }

            @Override
            public String toString() {
                return "Data{lian_mai_id='" + lian_mai_id + "', stream_id='" + stream_id + "'}";
            }

            /**
             * 拉流地址
             */
            public static class PullUrls implements Serializable {
                /**
                 * hls_url is parsed but not offered through LianMaiStreamInfo, which exposes only
                 * the rtmp and flv addresses.
                 */
                private static final long serialVersionUID = 1L;
                @SerializedName("rtmp_url")
                private String rtmp_url;
                @SerializedName("hls_url")
                private String hls_url;
                @SerializedName("flv_url")
                private String flv_url;

                public String getRtmp_url() {
                    return rtmp_url;
                }

                public String getHls_url() {
                    return hls_url;
                }

                public String getFlv_url() {
                    return flv_url;
                }
            }
        }
    }

    /**
     * 连麦结束：lian_mai_v2.stop
     */
    public static class LianMaiStop implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private Data mData;

        /**
         * Null when the stop message has no data; toString below guards against that case.
         */
        public Data getmData() {
            return mData;
        }

        @Override
        public String toString() {
            // Reads stop_star_id straight from the nested Data, which the outer class may do, and
            // prints 0 when data is missing.
            return "LianMaiStop{action='" + action + "', stop_star_id=" + (mData == null ? 0 : mData.stop_star_id) + '}';
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * 结束连麦的主播
             */
            @SerializedName("stop_star_id")
            private long stop_star_id;

            public long getStop_star_id() {
                return stop_star_id;
            }
        }
    }

    /**
     * 限时 PK 阶段变化：lian_mai_v2.timing_pk.stage_change
     */
    public static class LianMaiTimePkStage implements Serializable {
        /**
         * Every field has a setter, so a stage can be built or adjusted locally as well as parsed.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private Data mData;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public Data getmData() {
            return mData;
        }

        public void setmData(Data data) {
            this.mData = data;
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * 阶段：1 准备，2 PK 中，3 惩罚，4 结束
             */
            @SerializedName("stage")
            private int stage;
            @SerializedName("name")
            private String name;
            /**
             * 本阶段时长（秒）
             */
            @SerializedName("duration")
            private long duration;
            /**
             * 获胜的主播，平局时两位都在
             */
            @SerializedName("top")
            private List<Long> mTopList;

            /**
             * One of the four stages in the field note; a missing key leaves 0, which matches none
             * of them.
             */
            public int getStage() {
                return stage;
            }

            public void setStage(int stage) {
                this.stage = stage;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * A long count of seconds per the field note: 300 means a five-minute stage.
             */
            public long getDuration() {
                return duration;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }

            /**
             * Creates and stores an empty list when top is absent, so callers can test the size or
             * iterate without a null check.
             */
            public List<Long> getmTopList() {
                if (mTopList == null) {
                    mTopList = new ArrayList<>();
                }
                return mTopList;
            }

            /**
             * Storing null is allowed; the next getmTopList call then creates a fresh empty list.
             */
            public void setmTopList(List<Long> topList) {
                this.mTopList = topList;
            }
        }
    }

    /**
     * 限时 PK 双方贡献榜，按主播 id（字符串）分组
     */
    public static class LianMaiPkRank implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private HashMap<String, ArrayList<com.welnotix.android.cloudapi.result.LianMaiRankResult.User>> mData;

        /**
         * Creates and stores an empty map when data is absent. Keys are strings, so look-ups must
         * use String.valueOf(starId): a Long key never matches, and get returns null.
         */
        public HashMap<String, ArrayList<com.welnotix.android.cloudapi.result.LianMaiRankResult.User>> getmData() {
            if (mData == null) {
                mData = new HashMap<>();
            }
            return mData;
        }
    }

    /**
     * 限时 PK 双方柠檬数，按 PK id（字符串）分组
     */
    public static class LianMaiTimePkSndGift implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private HashMap<String, Double> mData;

        /**
         * Same lazy empty map as LianMaiPkRank, keyed by string. Values are Double, so 1200
         * arrives as 1200.0 and callers convert it, for example with longValue().
         */
        public HashMap<String, Double> getmData() {
            if (mData == null) {
                mData = new HashMap<>();
            }
            return mData;
        }
    }

    /**
     * 限时 PK 绝地反击（斩首）：timing_pk_emergency.start / end / success，由 data 对象解析
     */
    public static class DeHead implements Serializable {
        /**
         * fall_behind has a setter and lian_mai_id does not, so only the side can be changed
         * locally.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("lian_mai_id")
        private String lian_mai_id;
        /**
         * 落后的一方
         */
        @SerializedName("fall_behind")
        private long fall_behind;

        public String getLian_mai_id() {
            return lian_mai_id;
        }

        public long getFall_behind() {
            return fall_behind;
        }

        public void setFall_behind(long fall_behind) {
            this.fall_behind = fall_behind;
        }
    }

    /**
     * 连麦 V3 中的用户状态：邀请 / 断开
     */
    public static class LianMaiInviteV3 implements Serializable {
        /**
         * user is the shared LianmaiV3UserInfo, null when absent; type is kept as the raw string.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 见 LianMaiV3ManagerKt 的 getInviteType / getCancelType / getStarType / getUserType /
         * getHeartType
         */
        @SerializedName("type")
        private String type;
        @SerializedName("user")
        private com.welnotix.android.cloudapi.result.LianmaiV3UserInfo user;

        public String getType() {
            return type;
        }

        public com.welnotix.android.cloudapi.result.LianmaiV3UserInfo getUser() {
            return user;
        }
    }

    /**
     * 连麦 V3：主播同意 / 拒绝
     */
    public static class LianMaiResultV3 implements Serializable {
        /**
         * Carries only the user; no field here records whether the request was agreed or refused.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("user")
        private com.welnotix.android.cloudapi.result.LianmaiV3UserInfo user;

        public com.welnotix.android.cloudapi.result.LianmaiV3UserInfo getUser() {
            return user;
        }
    }

    /**
     * 连麦 V3：混流开始 / 结束
     */
    public static class LianMaiMixFlowV3 implements Serializable, LianMaiStreamInfo {
        /**
         * Stream addresses sit at the top level of this payload, unlike LianMaiStart, which nests
         * them under data.pull_urls. Each getter returns its field as is, null when absent.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("user")
        private com.welnotix.android.cloudapi.result.LianmaiV3UserInfo user;
        @SerializedName("stream_id")
        private String stream_id;

        public com.welnotix.android.cloudapi.result.LianmaiV3UserInfo getUser() {
            return user;
        }

        /**
         * 混流拉流地址
         */
        @SerializedName("rtmp_url")
        private String rtmp_url;
        @SerializedName("flv_url")
        private String flv_url;

        @Override
        public String get_rtmp_url() {
            return rtmp_url;
        }

        @Override
        public String get_flv_url() {
            return flv_url;
        }

        @Override
        public String get_stream_id() {
            return stream_id;
        }
    }

    /**
     * 随机匹配中的房间
     */
    public static class MatchRoom implements Serializable {
        /**
         * The room id key is roomid without an underscore, unlike room_id elsewhere in this file.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("roomid")
        private long roomid;
        @SerializedName("nick_name")
        private String nick_name;
        @SerializedName("pic")
        private String pic;

        public long getRoomid() {
            return roomid;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPic() {
            return pic;
        }
    }

    /**
     * 随机匹配结果的内容
     */
    public static class MatchData implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * first_room is read into firstRoom, while second_room keeps its key as the field name;
         * both are null when absent.
         */
        @SerializedName("first_room")
        private MatchRoom firstRoom;
        @SerializedName("second_room")
        private MatchRoom second_room;
        /**
         * 匹配类型，见 Constants.LianMaiType
         */
        @SerializedName("match_type")
        private String match_type;

        public MatchRoom getFirstRoom() {
            return firstRoom;
        }

        public MatchRoom getSecond_room() {
            return second_room;
        }

        public String getMatch_type() {
            return match_type;
        }
    }

    /**
     * 连麦随机匹配
     */
    public static class LianmaiMatchMessage implements Serializable {
        /**
         * Parsed from the whole message: the action plus a MatchData under data.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("action")
        private String action;
        @SerializedName("data")
        private MatchData mData;

        public String getAction() {
            return action;
        }

        public MatchData getmData() {
            return mData;
        }
    }

    /**
     * 年度盛典 PK 匹配
     */
    public static class YearEndMatchMessage extends LianmaiMatchMessage {
        /**
         * Inherits every field and accessor and adds nothing, so it parses exactly like
         * LianmaiMatchMessage.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * PK 进度（助力柠檬汁）
     */
    public static class PkProgressNotifyMessage extends BaseMessage<PkProgressNotifyMessage.Data> {
        private static final long serialVersionUID = 1L;

        /**
         * Four values copied as parsed, with nothing derived here; all are read-only.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("inc_juice")
            private long incJuice;
            @SerializedName("inc_star_id")
            private long incStarId;
            @SerializedName("remain_total_juice")
            private long remainTotalJuice;

            public String getNickName() {
                return nickName;
            }

            public long getIncJuice() {
                return incJuice;
            }

            public long getIncStarId() {
                return incStarId;
            }

            public long getRemainTotalJuice() {
                return remainTotalJuice;
            }
        }
    }

    /**
     * PK 游戏伤害
     */
    public static class BattleDamage extends BaseMessage<BattleDamage.Data> {
        /**
         * Data carries one int damage value, 0 when absent.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("damage")
            private int damage;

            public int getDamage() {
                return damage;
            }
        }
    }

    /**
     * PK 游戏奖励
     */
    public static class BattleAward extends BaseMessage<BattleAward.Data> {
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("room_id")
            private long room_id;
            /**
             * "GIFT" 为礼物，否则为柠檬
             */
            @SerializedName("type")
            private String type;
            /**
             * The gift id is a String here, unlike the long gift ids in other payloads; count and
             * lemon are longs.
             */
            @SerializedName("gift_id")
            private String gift_id;
            @SerializedName("count")
            private long count;
            @SerializedName("lemon")
            private long lemon;

            public long getRoom_id() {
                return room_id;
            }

            /**
             * Returns "" for a missing type, so "GIFT".equals(getType()) is false and, per the
             * field note, the award counts as lemon.
             */
            public String getType() {
                return type == null ? "" : type;
            }

            public String getGift_id() {
                return gift_id;
            }

            public long getCount() {
                return count;
            }

            public long getLemon() {
                return lemon;
            }
        }
    }

    /**
     * 官方直播间切换主播
     */
    public static class GMLiveMsg implements Serializable {
        /**
         * Parsed from the whole message; only star_id under data is kept.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("star_id")
            private long star_id;

            public long getStar_id() {
                return star_id;
            }
        }
    }

    // ---------------------------------------------------------------- 房间管理 / 红包 / 活动 / 神豪

    /**
     * 踢人 / 禁言消息内容
     */
    public static class OperateData implements Serializable {
        /**
         * Payload of KickModel. minute is a long, and the names stay null when absent.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("from_name")
        private String fromName;
        @SerializedName("to_name")
        private String toName;
        /**
         * 时长（分钟）
         */
        @SerializedName("minute")
        private long minute;

        public String getFromName() {
            return fromName;
        }

        public String getToName() {
            return toName;
        }

        public long getMinute() {
            return minute;
        }
    }

    /**
     * 踢出房间
     */
    public static class KickModel extends BaseMessage<OperateData> {
        /**
         * The type argument OperateData is shared, so a change to OperateData changes this message
         * too.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 禁言
     */
    public static class ShutUpModel extends BaseMessage<ShutUpModel.Data> {
        /**
         * Has its own Data instead of OperateData because the duration key here is time, not
         * minute.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("from_name")
            private String fromName;
            @SerializedName("to_name")
            private String toName;
            /**
             * 禁言时长（分钟）
             */
            @SerializedName("time")
            private long time;

            public String getFromName() {
                return fromName;
            }

            public String getToName() {
                return toName;
            }

            public long getTime() {
                return time;
            }
        }
    }

    /**
     * 全房间禁言
     */
    public static class ShutupRoom extends BaseMessage<ShutupRoom.Data> {
        private static final long serialVersionUID = 1L;

        /**
         * Inside ShutupRoom, the simple name From means the nested ShutupRoom.From, which shadows
         * the From type used elsewhere. So data.from is parsed with only the _id, nick_name and
         * finance keys.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("from")
            private From from;
            /**
             * 禁言剩余时长
             */
            @SerializedName("ttl")
            private long ttl;

            public From getFrom() {
                return from;
            }

            public long getTtl() {
                return ttl;
            }
        }

        /**
         * 操作人
         */
        public static class From implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("_id")
            private long id;
            @SerializedName("nick_name")
            private String nickname;
            @SerializedName("finance")
            private Finance finance;

            public long getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public Finance getFinance() {
                // Returns a new empty Finance on each call when finance is absent; it is not
                // stored.
                return finance == null ? new Finance() : finance;
            }
        }
    }

    /**
     * 添加房管
     */
    public static class ManagerAddModel extends BaseMessage<ManagerAddModel.Data> {
        /**
         * data.user carries an id, a nickname and its own nested Finance.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("user")
            private User user;

            public User getUser() {
                return user;
            }

            public static class User implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("_id")
                private long id;
                @SerializedName("nick_name")
                private String nickName;
                @SerializedName("finance")
                private Finance finance;

                public long getId() {
                    return id;
                }

                public String getNickName() {
                    return nickName;
                }

                public Finance getFinance() {
                    return finance;
                }

                /**
                 * 用户财富信息
                 */
                public static class Finance implements Serializable {
                    /**
                     * Inside User, the name Finance means this nested class, which holds only
                     * coin_spend_total and shadows the package Finance bean.
                     */
                    private static final long serialVersionUID = 1L;
                    @SerializedName("coin_spend_total")
                    private long coin_spend_total;

                    public long getCoin_spend_total() {
                        return coin_spend_total;
                    }
                }
            }
        }
    }

    /**
     * 删除房管
     */
    public static class ManagerDelModel extends BaseMessage<ManagerDelModel.Data> {
        /**
         * Data holds only the nickname, null when absent.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("nick_name")
            private String nickName;

            public String getNickName() {
                return nickName;
            }
        }
    }

    /**
     * 系统消息
     */
    public static class SystemMessageModel extends BaseMessage<SystemMessageModel.Data> {
        /**
         * Data holds one message string, null when absent.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("message")
            private String message;

            public String getMessage() {
                return message;
            }
        }
    }

    /**
     * 分享奖励经验
     */
    public static class ShareAwards extends BaseMessage<ShareAwards.Data> {
        /**
         * Data pairs a name with an int exp.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("name")
            private String name;
            @SerializedName("exp")
            private int exp;

            public String getName() {
                return name;
            }

            public int getExp() {
                return exp;
            }
        }
    }

    /**
     * 购买守护
     */
    public static class GuardBuyModel extends BaseMessage<GuardBuyModel.Data> {
        /**
         * from and to are the shared From and To types, null when absent.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("from")
            private From from;
            /**
             * 被守护的主播
             */
            @SerializedName("to")
            private To to;

            public From getFrom() {
                return from;
            }

            public To getTo() {
                return to;
            }
        }
    }

    /**
     * 黑洞吞噬（遮盖直播画面）
     */
    public static class Spoof extends BaseMessage<Spoof.Data> {
        /**
         * Data holds only a name.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("name")
            private String name;

            public String getName() {
                return name;
            }
        }
    }

    /**
     * 真爱团任务完成 / 升级
     */
    public static class LoveGroupTaskMessage extends BaseMessage<LoveGroupTaskMessage.Data> {
        /**
         * Data gives a nickname and an int level, 0 when absent.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("level")
            private int level;

            public String getNickName() {
                return nickName;
            }

            public int getLevel() {
                return level;
            }
        }
    }

    /**
     * 红包消息里的用户 / 红包信息
     */
    public static class RedPacketData implements Serializable {
        /**
         * Shared by the five red-packet envelopes below, of which RedPacketYearGiftRemainInfo adds
         * one field of its own. Fields a given action does not send stay null or 0.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("packet_id")
        private String packetId;
        @SerializedName("user_id")
        private long userId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("from")
        private From from;
        @SerializedName("gift_id")
        private long giftId;
        /**
         * 红包金额
         */
        @SerializedName("price")
        private long price;
        /**
         * 红包个数 / 抢到的个数
         */
        @SerializedName("count")
        private long count;
        /**
         * 剩余个数
         */
        @SerializedName("remaining")
        private long remaining;

        public String getPacketId() {
            return packetId;
        }

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public From getFrom() {
            return from;
        }

        public long getGiftId() {
            return giftId;
        }

        public long getPrice() {
            return price;
        }

        public long getCount() {
            return count;
        }

        public long getRemaining() {
            return remaining;
        }
    }

    /**
     * 有人发红包
     */
    public static class RedPacketGiftInfo extends BaseMessage<RedPacketData> {
        /**
         * This and the next three envelopes differ only in class, and each uses RedPacketData as
         * its payload type.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 有人抢到红包
     */
    public static class DrawRedPacketGiftInfo extends BaseMessage<RedPacketData> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 主播红包
     */
    public static class RedPacketStarGiftInfo extends BaseMessage<RedPacketData> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 主播红包剩余个数
     */
    public static class RedPacketStarGiftRemainInfo extends BaseMessage<RedPacketData> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 年度红包剩余个数
     */
    public static class RedPacketYearGiftRemainInfo extends BaseMessage<RedPacketData> {
        private static final long serialVersionUID = 1L;
        /**
         * Read from the envelope's top level, beside action and data, not from inside data.
         */
        @SerializedName("surplus_count")
        private int surplus_count;

        public int getSurplus_count() {
            return surplus_count;
        }
    }

    /**
     * 幸运宝箱剩余个数
     */
    public static class LuckyBoxCountInfo implements Serializable {
        /**
         * Parsed from the whole message, keeping box_id and an int remaining under data.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("box_id")
            private String box_id;
            @SerializedName("remaining")
            private int remaining;

            public String getBox_id() {
                return box_id;
            }

            public int getRemaining() {
                return remaining;
            }
        }
    }

    /**
     * 中秋活动：宝箱进度与红包倒计时
     */
    public static class MidAutumnGiftInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("box")
        private BoxBean box;
        @SerializedName("info")
        private InfoBean info;

        /**
         * box and info are null when absent; neither getter substitutes an empty object.
         */
        public BoxBean getBox() {
            return box;
        }

        public InfoBean getInfo() {
            return info;
        }

        /**
         * All four box values are ints read as given; progress is left to the caller.
         */
        public static class BoxBean implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("remain")
            private int remain;
            @SerializedName("total")
            private int total;
            @SerializedName("delta")
            private int delta;
            @SerializedName("countdown")
            private int countdown;

            public int getRemain() {
                return remain;
            }

            public int getTotal() {
                return total;
            }

            public int getDelta() {
                return delta;
            }

            public int getCountdown() {
                return countdown;
            }
        }

        public static class InfoBean implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * 活动阶段，2 为进行中
             */
            @SerializedName("stage")
            private int stage;
            /**
             * 宝箱等级，最高 5
             */
            @SerializedName("level")
            private int level;

            public int getStage() {
                return stage;
            }

            public int getLevel() {
                return level;
            }
        }

        public static class RedpacketBean implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("countdown")
            private int countdown;

            public int getCountdown() {
                return countdown;
            }
        }
    }

    /**
     * 节日充值奖励
     */
    public static class FestivalPayTip implements Serializable {
        /**
         * Holds one long total and no envelope fields.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("total")
        private long total;

        public long getTotal() {
            return total;
        }
    }

    /**
     * 节日全屏动画
     */
    public static class LiveFestivalFlash implements Serializable {
        /**
         * Declares no fields, so parsing it keeps nothing from the payload.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 主播幸运转盘中奖
     */
    public static class StarCashWheel implements Serializable {
        /**
         * A nickname and a long count, read from the nickname and count keys.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("count")
        private long count;

        public String getNickname() {
            return nickname;
        }

        public long getCount() {
            return count;
        }
    }

    /**
     * H5 活动礼物状态（新手任务入口）
     */
    public static class JsActiveGiftInfo implements Serializable {
        /**
         * status and newuser are public and also have getters, so both paths read the same fields;
         * toString prints both.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("status")
        public boolean status;
        @SerializedName("newuser")
        public boolean newuser;

        public boolean isStatus() {
            return status;
        }

        public boolean isNewuser() {
            return newuser;
        }

        @Override
        public String toString() {
            return "JsActiveGiftInfo{status=" + status + ", newuser=" + newuser + '}';
        }
    }

    /**
     * 游戏电视奖励
     */
    public static class MessageGameTvAward extends BaseMessage<MessageGameTvAward.Data> {
        /**
         * Data carries one int award_num.
         */
        private static final long serialVersionUID = 1L;

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("award_num")
            private int award_num;

            public int getAward_num() {
                return award_num;
            }
        }
    }

    /**
     * 房间私信（本地库里的行）
     */
    public static class MessageEntity implements Serializable {
        /**
         * Declares no fields here.
         */
        private static final long serialVersionUID = 1L;
    }

    // ---------------------------------------------------------------- 师徒

    /**
     * 师徒邀请 / 接受 / 推荐的内容
     */
    public static class MasterMessage implements Serializable {
        /**
         * Shared base of MasterInvite, MasterAccept and MasterRecommend; all fields are read-only,
         * with gm_room a boolean and room_id a long.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("inviter_id")
        private long inviter_id;
        @SerializedName("inviter_name")
        private String inviter_name;
        @SerializedName("invitee_id")
        private long invitee_id;
        @SerializedName("invitee_name")
        private String invitee_name;
        @SerializedName("room_id")
        private long room_id;
        @SerializedName("gm_room")
        private boolean gm_room;
        /**
         * 弹窗倒计时（秒）
         */
        @SerializedName("countdown")
        private int countdown;

        public long getInviter_id() {
            return inviter_id;
        }

        public String getInviter_name() {
            return inviter_name;
        }

        public long getInvitee_id() {
            return invitee_id;
        }

        public String getInvitee_name() {
            return invitee_name;
        }

        public long getRoom_id() {
            return room_id;
        }

        public boolean isGm_room() {
            return gm_room;
        }

        public int getCountdown() {
            return countdown;
        }
    }

    /**
     * Adds nothing; the separate type only tells invite, accept and recommend apart where they are
     * parsed.
     */
    public static class MasterInvite extends MasterMessage {
        private static final long serialVersionUID = 1L;
    }

    public static class MasterAccept extends MasterMessage {
        private static final long serialVersionUID = 1L;
    }

    public static class MasterRecommend extends MasterMessage {
        private static final long serialVersionUID = 1L;
    }

    // ---------------------------------------------------------------- 强吻

    /**
     * 强吻
     */
    public static class ForceKissBean implements Serializable {
        /**
         * Gson fills the four JSON fields. currentTime is transient, so it is 0 after parsing
         * until setCurrentTime stamps it, and Java serialization drops it.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("coin_spend_total")
        private long coin_spend_total;
        /**
         * 剩余秒数
         */
        @SerializedName("expires_sec")
        private int expires_sec;
        @SerializedName("status")
        private int status;
        /**
         * 收到时的本地时间，本地使用
         */
        private transient long currentTime;

        public String getNickname() {
            return nickname;
        }

        /**
         * Each JSON field has a setter, so a received bean can be updated in place.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getCoin_spend_total() {
            return coin_spend_total;
        }

        public void setCoin_spend_total(long coin_spend_total) {
            this.coin_spend_total = coin_spend_total;
        }

        public int getExpires_sec() {
            return expires_sec;
        }

        public void setExpires_sec(int expires_sec) {
            this.expires_sec = expires_sec;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
        }
    }

    /**
     * The kiss bean sits two levels down, under data_d and then force_kiss; either level may be
     * null.
     */
    public static class ForceKissMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("data_d")
        private DataDBean data_d;

        public DataDBean getData_d() {
            return data_d;
        }

        public void setData_d(DataDBean data_d) {
            this.data_d = data_d;
        }

        public static class DataDBean implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("force_kiss")
            private ForceKissBean force_kiss;

            public ForceKissBean getForce_kiss() {
                return force_kiss;
            }

            public void setForce_kiss(ForceKissBean force_kiss) {
                this.force_kiss = force_kiss;
            }
        }
    }

    // ---------------------------------------------------------------- 群雄逐鹿 / 打怪

    /**
     * 群雄 PK 的一方
     */
    public static class QunXiongUser implements Serializable {
        /**
         * One side's entry, with an id, a name, a picture and an int score.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("_id")
        private long _id;
        @SerializedName("nick_name")
        private String nick_name;
        @SerializedName("pic")
        private String pic;
        @SerializedName("score")
        private int score;

        public long get_id() {
            return _id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPic() {
            return pic;
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * 群雄逐鹿 PK 进度
     */
    public static class MessageQunXiongPk implements Serializable {
        /**
         * pos is one user and neg a list. pos_score and neg_score are separate keys from each
         * QunXiongUser's score.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 守方（主播）
         */
        @SerializedName("pos")
        private QunXiongUser pos;
        /**
         * 攻方（用户）
         */
        @SerializedName("neg")
        private List<QunXiongUser> neg;
        @SerializedName("pos_score")
        private int pos_score;
        @SerializedName("neg_score")
        private int neg_score;
        /**
         * 剩余时间（秒）
         */
        @SerializedName("remaining")
        private long remaining;

        public QunXiongUser getPos() {
            return pos;
        }

        /**
         * Null when neg is absent; there is no empty-list fallback.
         */
        public List<QunXiongUser> getNeg() {
            return neg;
        }

        public int getPos_score() {
            return pos_score;
        }

        public int getNeg_score() {
            return neg_score;
        }

        public long getRemaining() {
            return remaining;
        }
    }

    /**
     * 群雄道具数量
     */
    public static class QunXiongProps implements Serializable {
        /**
         * Three int prop counts, 0 when absent.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("blood_bottle")
        private int bloodBottle;
        @SerializedName("bow_and_arrow")
        private int bowAndArrow;
        @SerializedName("coin")
        private int coin;

        public int getBloodBottle() {
            return bloodBottle;
        }

        public int getBowAndArrow() {
            return bowAndArrow;
        }

        public int getCoin() {
            return coin;
        }
    }

    /**
     * 群雄送礼获得的道具
     */
    public static class MessageQunXiongGift implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("props")
        private QunXiongProps props;
        /**
         * 暴击获得的道具
         */
        @SerializedName("critical")
        private QunXiongProps critical;

        /**
         * Returns a new empty QunXiongProps when props is absent, without storing it, so every
         * count reads 0. getCritical below has no such fallback and can return null.
         */
        public QunXiongProps getProps() {
            return props == null ? new QunXiongProps() : props;
        }

        public QunXiongProps getCritical() {
            return critical;
        }
    }

    /**
     * 群雄 PK 结束奖励
     */
    public static class MessageQunXiongPkAward implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 0 为获胜方奖励
         */
        @SerializedName("type")
        private int type;
        @SerializedName("props")
        private QunXiongProps props;

        public int getType() {
            return type;
        }

        /**
         * Same unstored empty fallback as MessageQunXiongGift.getProps.
         */
        public QunXiongProps getProps() {
            return props == null ? new QunXiongProps() : props;
        }
    }

    /**
     * 打怪伤害榜
     */
    public static class RanksData implements Serializable {
        /**
         * ranks stays null when absent; getRanks has no fallback.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("ranks")
        private List<RanksBean> ranks;

        public List<RanksBean> getRanks() {
            return ranks;
        }

        public static class RanksBean implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("uid")
            private long uid;
            @SerializedName("nickname")
            private String nickname;
            @SerializedName("rank")
            private int rank;
            @SerializedName("damage")
            private long damage;

            public long getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public int getRank() {
                return rank;
            }

            public long getDamage() {
                return damage;
            }
        }
    }

    /**
     * 打怪结束前十名奖励
     */
    public static class TopTenRankBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 下一只怪出现的倒计时（秒）
         */
        @SerializedName("next_monster_countdown")
        private long next_monster_countdown;
        /**
         * 最后一击
         */
        @SerializedName("final_attack_info")
        private FinalAttackInfo finalAttackInfo;
        @SerializedName("items")
        private List<ItemsBean> items;

        public long getNext_monster_countdown() {
            return next_monster_countdown;
        }

        public FinalAttackInfo getFinalAttackInfo() {
            return finalAttackInfo;
        }

        /**
         * Creates and stores an empty list when items is absent, so the same list is returned
         * afterwards.
         */
        public List<ItemsBean> getItems() {
            if (items == null) {
                items = new ArrayList<>();
            }
            return items;
        }

        /**
         * award is a single ItemsBean.AwardsBean, while ItemsBean holds a list of them.
         */
        public static class FinalAttackInfo implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("uid")
            private long uid;
            @SerializedName("nickname")
            private String nickname;
            @SerializedName("avatar")
            private String avatar;
            @SerializedName("award")
            private ItemsBean.AwardsBean award;

            public long getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public ItemsBean.AwardsBean getAward() {
                return award;
            }
        }

        /**
         * uid, nickname, avatar and rank have setters, so an entry can also be built locally.
         */
        public static class ItemsBean implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("uid")
            private long uid;
            @SerializedName("nickname")
            private String nickname;
            @SerializedName("avatar")
            private String avatar;
            /**
             * 名次，-1 表示最后一击
             */
            @SerializedName("rank")
            private int rank;
            /**
             * awards starts as an empty ArrayList, and Gson replaces it when the awards key is
             * present; getAwards returns the list itself.
             */
            @SerializedName("awards")
            private List<AwardsBean> awards = new ArrayList<>();

            public long getUid() {
                return uid;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public List<AwardsBean> getAwards() {
                return awards;
            }

            /**
             * gift_id and count have setters; type is read-only.
             */
            public static class AwardsBean implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("gift_id")
                private long gift_id;
                @SerializedName("count")
                private long count;
                /**
                 * "gift" 礼物，"coupon" 优惠券，"fragment" 碎片
                 */
                @SerializedName("type")
                private String type;

                public long getGift_id() {
                    return gift_id;
                }

                public void setGift_id(long gift_id) {
                    this.gift_id = gift_id;
                }

                public long getCount() {
                    return count;
                }

                public void setCount(long count) {
                    this.count = count;
                }

                public String getType() {
                    return type;
                }
            }
        }
    }

    // ---------------------------------------------------------------- 神豪厅

    /**
     * 神豪厅邀请上麦
     */
    public static class BigrInviteInfo implements Serializable {
        /**
         * Invite to a seat: room, bigr_nickname, invited user and seat position, plus the duration
         * and invite_type ints, all read-only.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("room_id")
        private long room_id;
        @SerializedName("bigr_nickname")
        private String bigr_nickname;
        @SerializedName("invite_user_id")
        private long invite_user_id;
        @SerializedName("pos")
        private int pos;
        /**
         * 邀请有效时长（秒）
         */
        @SerializedName("duration")
        private int duration;
        /**
         * 邀请类型：1 视频互动，其它为语音连麦
         */
        @SerializedName("invite_type")
        private int invite_type;

        public long getRoom_id() {
            return room_id;
        }

        public String getBigr_nickname() {
            return bigr_nickname;
        }

        /**
         * Compare with 1 per the field note. Any other value, including 0 when the key is absent,
         * means the other invite kind.
         */
        public int getInvite_type() {
            return invite_type;
        }

        public long getInvite_user_id() {
            return invite_user_id;
        }

        public int getPos() {
            return pos;
        }

        public int getDuration() {
            return duration;
        }
    }

    /**
     * 神豪厅麦位上线
     */
    public static class BigrOnLiveNotify implements Serializable {
        /**
         * user is a BigrRoomItemResult.PosBean, null when absent; pos is the int seat position.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("room_id")
        private long room_id;
        @SerializedName("bigr_nickname")
        private String bigr_nickname;
        @SerializedName("pos")
        private int pos;
        @SerializedName("user")
        private com.welnotix.android.cloudapi.result.BigrRoomItemResult.PosBean user;

        public long getRoom_id() {
            return room_id;
        }

        public String getBigr_nickname() {
            return bigr_nickname;
        }

        public int getPos() {
            return pos;
        }

        public com.welnotix.android.cloudapi.result.BigrRoomItemResult.PosBean getUser() {
            return user;
        }
    }

    /**
     * 神豪厅麦位断开
     */
    public static class BigrBreakNotify implements Serializable {
        /**
         * type is declared after the getters but is parsed like any other field, since field order
         * does not matter to Gson.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("pos")
        private int pos;
        @SerializedName("user")
        private com.welnotix.android.cloudapi.result.BigrRoomItemResult.PosBean user;

        public int getPos() {
            return pos;
        }

        public com.welnotix.android.cloudapi.result.BigrRoomItemResult.PosBean getUser() {
            return user;
        }

        /**
         * 断开方: "bigr" when the owner cut the seat, "system" for a network drop
         */
        @SerializedName("type")
        private String type;

        /**
         * Null when type is absent, which matches neither value named in the field note.
         */
        public String getType() {
            return type;
        }
    }

    /**
     * 神豪厅名称 / 签名修改，type 见 ShenHaoRoomConfig
     */
    public static class ShenHaoModifyInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("type")
        private String type;
        @SerializedName("desc")
        private String desc;

        public String getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 被挤出神豪推荐位
     */
    public static class ShenhaoKickout implements Serializable {
        /**
         * Parsed from the whole message; only room_id under data is kept.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("room_id")
            private long room_id;

            public long getRoom_id() {
                return room_id;
            }
        }
    }

    /**
     * 神豪推荐位刷新（特权推荐 / 送礼上推荐位）
     */
    public static class ShenhaoRefreshData implements Serializable {
        /**
         * Parsed from the whole message, with the payload under data.
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        /**
         * recom_type is a long, and from and to are the nested User. old_room_id, gift_id and
         * gift_count are longs that stay 0 when absent.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * 1 为特权推荐，其他为送礼
             */
            @SerializedName("recom_type")
            private long recom_type;
            @SerializedName("from")
            private User from;
            @SerializedName("to")
            private User to;
            @SerializedName("old_room_id")
            private long old_room_id;
            @SerializedName("gift_id")
            private long gift_id;
            @SerializedName("gift_count")
            private long gift_count;

            public long getRecom_type() {
                return recom_type;
            }

            public User getFrom() {
                return from;
            }

            public User getTo() {
                return to;
            }

            public long getOld_room_id() {
                return old_room_id;
            }

            public long getGift_id() {
                return gift_id;
            }

            public long getGift_count() {
                return gift_count;
            }

            /**
             * vip is a long here, unlike the int vip in other user beans of this file; hide is a
             * boolean, false when absent.
             */
            public static class User implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("_id")
                private long id;
                @SerializedName("nickname")
                private String nickname;
                @SerializedName("vip")
                private long vip;
                /**
                 * 神秘人
                 */
                @SerializedName("hide")
                private boolean hide;

                public long getId() {
                    return id;
                }

                public String getNickname() {
                    return nickname;
                }

                public long getVip() {
                    return vip;
                }

                public boolean isHide() {
                    return hide;
                }
            }
        }
    }
}
