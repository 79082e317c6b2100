/*
 * Gson-annotated payload types for instant-message events, each nested class extending BaseMessage
 * with its own Data type. Every getData override replaces a missing payload with an empty Data
 * stored in the inherited mData, so callers never get null from it. @SerializedName maps wire keys
 * such as content, priv, pic_url and ts onto fields whose Java names often differ from the keys.
 * SendMessage is the one type whose constructors build the payload and set the action
 * message.send. Some getters pass reference fields through ReflectUtils.getOrCreate; others return
 * the raw field, which can be null.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

/**
 * Im 消息数据类
 */

@SuppressWarnings({"UnusedDeclaration"})
public class IM {
    // Incoming chat message whose Data carries the sender under from, the text under content, plus
    // seconds and ts.
    public static class ReceiveMessage extends BaseMessage<ReceiveMessage.Data> {
        @Override
        public Data getData() {
            // The empty Data is stored in mData, not just returned, so the first call on a
            // payload-less message creates it once. Later calls and writes made through the
            // returned object then all reach the same instance that is sent or read.
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {
            @SerializedName("from")
            private From from;
            /**
             * The wire key content lands in the field message, so JSON {"content":"hi"} makes
             * getMessage() return "hi".
             */
            @SerializedName("content")
            private String message;
            @SerializedName("seconds")
            private int seconds;
            @SerializedName("ts")
            private long timeStamp;

            private boolean isAnonymousMsgFlag = false;

            public From getFrom() {
                // Reference fields go through ReflectUtils.getOrCreate together with their class;
                // the primitive seconds and timeStamp are returned directly and read 0 when
                // absent.
                return ReflectUtils.getOrCreate(from, From.class);
            }

            public void setFrom(From from) {
                this.from = from;
            }

            public String getMessage() {
                return ReflectUtils.getOrCreate(message, String.class);
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public int getSeconds() {
                return seconds;
            }

            public void setSeconds(int seconds) {
                this.seconds = seconds;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }

            public boolean isAnonymousMsgFlag() {
                return isAnonymousMsgFlag;
            }

            public void setAnonymousMsgFlag(boolean anonymousMsgFlag) {
                isAnonymousMsgFlag = anonymousMsgFlag;
            }
        }
    }

    public static class SendMessage extends BaseMessage<SendMessage.Data> {
        /**
         * Builds an outgoing message: the action is fixed to message.send and a fresh Data gets
         * the text and recipient id. seconds is left at its default 0.
         */
        public SendMessage(String message, long to) {
            super();
            setAction("message.send");
            Data data = new Data();
            data.setMessage(message);
            data.setTo(to);
            this.setData(data);
        }

        /**
         * Same as the two-argument form but also stores seconds; for example ("hi", 42, 5) gives
         * content "hi", to 42 and seconds 5.
         */
        public SendMessage(String message, long to, int seconds) {
            super();
            setAction("message.send");
            Data data = new Data();
            data.setMessage(message);
            data.setTo(to);
            data.setSeconds(seconds);
            this.setData(data);
        }

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        /**
         * Outgoing payload serialized under content, seconds and to. Unlike ReceiveMessage.Data it
         * has no sender or ts field.
         */
        public static class Data {
            @SerializedName("content")
            private String message;
            @SerializedName("seconds")
            private int seconds;
            @SerializedName("to")
            private long to;

            public String getMessage() {
                return ReflectUtils.getOrCreate(message, String.class);
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public int getSeconds() {
                return seconds;
            }

            public void setSeconds(int seconds) {
                this.seconds = seconds;
            }

            public long getTo() {
                return to;
            }

            public void setTo(long to) {
                this.to = to;
            }
        }
    }

    // Its Data declares the same keys and field types as FriendDeleteMessage.Data: finance, _id,
    // nick_name, pic, message, priv and ts.
    public static class FriendAcceptMessage extends BaseMessage<FriendAcceptMessage.Data> {

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {
            @SerializedName("finance")
            private Finance finance;

            public Finance getFinance() {
                // Only finance goes through ReflectUtils.getOrCreate here; the string getters
                // below return their fields as stored, so nickName, pic and msg can be null.
                return ReflectUtils.getOrCreate(finance, Finance.class);
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }

            @SerializedName("_id")
            private long id;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("pic")
            private String pic;
            /**
             * The key message maps to msg here, whereas ReceiveMessage reads its text from
             * content.
             */
            @SerializedName("message")
            private String msg;
            /**
             * priv is kept as the int type exactly as received; its meaning is not interpreted in
             * this class.
             */
            @SerializedName("priv")
            private int type;
            @SerializedName("ts")
            private long timeStamp;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }
        }
    }

    // Declared as its own type with the same field layout as FriendAcceptMessage.Data, so editing
    // one of the two classes does not change the other.
    public static class FriendDeleteMessage extends BaseMessage<FriendDeleteMessage.Data> {

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }

            return mData;
        }

        public static class Data {
            @SerializedName("finance")
            private Finance finance;

            public Finance getFinance() {
                return ReflectUtils.getOrCreate(finance, Finance.class);
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }

            @SerializedName("_id")
            private long id;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("pic")
            private String pic;
            @SerializedName("message")
            private String msg;
            @SerializedName("priv")
            private int type;
            @SerializedName("ts")
            private long timeStamp;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }
        }
    }

    // Friend-request event whose payload differs from the accept and delete ones in finance type,
    // avatar key and accessors.
    public static class FriendApplyMessage extends BaseMessage<FriendApplyMessage.Data> {

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {

            /**
             * Uses Message.ManagerAddModel.Data.User.Finance rather than the Finance type of the
             * accept and delete payloads.
             */
            @SerializedName("finance")
            private Message.ManagerAddModel.Data.User.Finance finance;


            public Message.ManagerAddModel.Data.User.Finance getFinance() {
                // Returns the raw field, so a payload without finance yields null here, unlike the
                // accept and delete getters.
                return finance;
            }

            public void setFinance(Message.ManagerAddModel.Data.User.Finance finance) {
                this.finance = finance;
            }

            @SerializedName("_id")
            private long mId;
            @SerializedName("nick_name")
            private String mNickName;
            /**
             * The avatar comes from pic_url here, not from pic as in the accept and delete
             * payloads.
             */
            @SerializedName("pic_url")
            private String pic;
            @SerializedName("priv")
            private int type;
            @SerializedName("ts")
            private long timeStamp;

            /**
             * id, nickname, pic and timestamp have getters only; type is the single field here
             * that also has a setter.
             */
            public long getId() {
                return mId;
            }

            public String getNickName() {
                // nickname and pic go through ReflectUtils.getOrCreate, while the primitive id and
                // timestamp simply read 0 when their keys are absent.
                return ReflectUtils.getOrCreate(mNickName, String.class);
            }

            public String getPic() {
                return ReflectUtils.getOrCreate(pic, String.class);
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public long getTimeStamp() {
                return timeStamp;
            }
        }
    }

    // Live-start notice whose payload nests the broadcaster as a Star object next to title, image
    // and ts.
    public static class SysLiveOpenMessage extends BaseMessage<SysLiveOpenMessage.Data> {

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }

            return mData;
        }

        /**
         * Broadcaster details under the star key; pic and cover come from the separate keys pic
         * and pic_url.
         */
        public static class Star {
            @SerializedName("_id")
            private long starId;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("pic")
            private String pic;
            @SerializedName("pic_url")
            private String cover;
            @SerializedName("priv")
            private int type;
            /**
             * mm_no is read as a long number distinct from the _id stored in starId.
             */
            @SerializedName("mm_no")
            private long mmNo;
            @SerializedName("finance")
            private Finance finance;

            public long getStarId() {
                return starId;
            }

            public void setStarId(long starId) {
                this.starId = starId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public long getMmNo() {
                return mmNo;
            }

            public void setMmNo(long mmNo) {
                this.mmNo = mmNo;
            }

            public Finance getFinance() {
                // Returns finance as stored, so it is null when the key is missing.
                return finance;
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }
        }

        public static class Data {
            @SerializedName("star")
            private Star star;
            @SerializedName("ts")
            private long timeStamp;
            @SerializedName("title")
            private String title;
            /**
             * This cover comes from the key image and is separate from Star's cover, which comes
             * from pic_url.
             */
            @SerializedName("image")
            private String cover;

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public Star getStar() {
                // A missing star yields a new Star on each call that is not stored back. Values
                // set on that object are therefore lost, and its fields read as 0 or null.
                return star == null ? new Star() : star;
            }

            public void setStar(Star star) {
                this.star = star;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    // System notice whose Data can be filled from JSON or built through its public constructor.
    public static class NotifySysMessage extends BaseMessage<NotifySysMessage.Data> {

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {

            @SerializedName("etime")
            private long mEtime;
            @SerializedName("id")
            private int id;

            @SerializedName("ts")
            private long mTimeStamp;

            /**
             * Field and accessor keep the wire spelling, so the getter is is_room_show() and the
             * setter is setIs_room_show.
             */
            @SerializedName("is_room_show")
            private boolean is_room_show;

            @SerializedName("image")
            private String mImgUrl;
            @SerializedName("link")
            private String mLink;
            @SerializedName("title")
            private String mTitle;
            @SerializedName("content")
            private String mContent;
            /**
             * text and content are separate keys kept in separate fields; getText and getContent
             * never fall back to each other.
             */
            @SerializedName("text")
            private String mText;

            public long getEtime() {
                return mEtime;
            }

            public int getId() {
                return id;
            }

            public String getImgUrl() {
                return mImgUrl;
            }

            public String getLink() {
                return mLink;
            }

            public String getText() {
                return mText;
            }

            public long getTimeStamp() {
                return mTimeStamp;
            }

            public String getTitle() {
                return mTitle;
            }

            public boolean is_room_show() {
                return is_room_show;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_room_show(boolean is_room_show) {
                this.is_room_show = is_room_show;
            }

            public void setText(String text) {
                this.mText = text;
            }

            /**
             * The private no-arg constructor is what getData uses for an empty payload. Gson can
             * also instantiate a class through a no-arg constructor whatever its visibility.
             */
            private Data() {
            }

            /**
             * Sets image, link, title, content and ts; etime, id, is_room_show and text stay 0,
             * false or null until set. content has no setter, so it is filled only here or by
             * deserialization.
             */
            public Data(String imgUrl, String link, String mTitle, String content, long timeStamp) {
                this.mImgUrl = imgUrl;
                this.mLink = link;
                this.mTitle = mTitle;
                this.mContent = content;
                this.mTimeStamp = timeStamp;
            }

            public String getContent() {
                return mContent;
            }
        }
    }

}
