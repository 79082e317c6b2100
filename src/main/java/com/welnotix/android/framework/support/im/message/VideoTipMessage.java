/*
 * Video tip message carrying extra, userID, content, type, a repeat flag, otherContent and an
 * optional callUid, converted to and from flat UTF-8 JSON and a Parcel. obtain fills only the four
 * strings, so repeat, otherContent and callUid go through their setters. encode and the byte[]
 * constructor share key names, and writeToParcel and the Parcel constructor share a fixed order of
 * seven values. CREATOR builds instances from a Parcel, and errors are printed, never thrown.
 */
package com.welnotix.android.framework.support.im.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two flags are OR-ed together so both apply to this type.
 */
@MessageTag(value = "cus:VideoTipMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VideoTipMessage extends MessageContent {

    /**
     * 扩展
     */
    private String extra;
    private String userID;
    private String content;
    private String type;
    private boolean repeat; //是否循环播放
    private String otherContent;
    /**
     * A boxed Long so that "no call id" can be held as null; encode then omits the key.
     */
    private Long callUid;

    protected VideoTipMessage() {

    }

    /**
     * repeat stays false and otherContent and callUid stay null until their setters are called.
     */
    public static VideoTipMessage obtain(String extra, String userID, String content, String type) {
        VideoTipMessage message = new VideoTipMessage();
        message.setExtra(extra);
        message.setUserID(userID);
        message.setContent(content);
        message.setType(type);
        return message;
    }

    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("extra", this.extra);
            jsonObject.put("userID", this.userID);
            jsonObject.put("content", this.content);
            jsonObject.put("type", this.type);
            // A primitive boolean is always written, so "repeat":false appears even when the flag
            // was never set.
            jsonObject.put("repeat", this.repeat);
            jsonObject.put("otherContent", this.otherContent);
            // A null callUid removes the key, so decoding that payload leaves callUid null.
            jsonObject.put("callUid", this.callUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the byte conversion failed; callers get an empty array.
        return new byte[0];
    }

    public Long getCallUid() {
        return callUid;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getOtherContent() {
        return otherContent;
    }

    public String getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setCallUid(Long callUid) {
        this.callUid = callUid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "VideoTipMessage{" +
                "extra='" + extra + '\'' +
                ", userID='" + userID + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", repeat=" + repeat +
                ", callUid=" + callUid +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.getUserID());
        ParcelUtils.writeToParcel(dest, this.getContent());
        ParcelUtils.writeToParcel(dest, this.getType());
        // The flag is sent as 1 or 0, and the Parcel constructor treats only 1 as true.
        ParcelUtils.writeToParcel(dest, this.isRepeat() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, this.getOtherContent());
        // callUid is the last value, matching the final read in the Parcel constructor; all seven
        // positions must stay aligned.
        ParcelUtils.writeToParcel(dest, this.getCallUid());
    }

    public VideoTipMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setUserID(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setRepeat(ParcelUtils.readIntFromParcel(in) == 1);
        setOtherContent(ParcelUtils.readFromParcel(in));
        setCallUid(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * A key that is absent keeps its default: null strings, repeat false and callUid null.
     */
    public VideoTipMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("extra")) {
                    this.extra = jsonObject.optString("extra");
                }

                if (jsonObject.has("userID")) {
                    this.userID = jsonObject.optString("userID");
                }

                if (jsonObject.has("content")) {
                    this.content = jsonObject.optString("content");
                }

                if (jsonObject.has("type")) {
                    this.type = jsonObject.optString("type");
                }

                if (jsonObject.has("repeat")) {
                    // optBoolean accepts true or false, or the strings "true" and "false"; any
                    // other value gives false.
                    this.repeat = jsonObject.optBoolean("repeat");
                }

                if (jsonObject.has("otherContent")) {
                    this.otherContent = jsonObject.optString("otherContent");
                }

                if (jsonObject.has("callUid")) {
                    // optLong falls back to 0 for a value it cannot read as a number, so
                    // "callUid":"abc" sets callUid to 0 rather than null.
                    this.callUid = jsonObject.optLong("callUid");
                }

            } catch (Exception e) {
                // Invalid JSON fails before any field is read, so the object keeps all its
                // defaults.
                e.printStackTrace();
            }
        }


    }

    public static final Creator<VideoTipMessage> CREATOR = new Creator<VideoTipMessage>() {

        @Override
        public VideoTipMessage createFromParcel(Parcel source) {
            return new VideoTipMessage(source);
        }

        @Override
        public VideoTipMessage[] newArray(int size) {
            return new VideoTipMessage[size];
        }
    };


}
