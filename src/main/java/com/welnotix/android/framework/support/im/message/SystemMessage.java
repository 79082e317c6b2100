/*
 * Encodes and decodes push content whose JSON may hold a user, mentionedInfo, content and extra,
 * using the user and mention helpers that MessageContent provides. encode adds each part only when
 * it is present and non-empty, and the byte[] constructor sets each part only when its key exists.
 * writeToParcel and the Parcel constructor carry six values in a fixed order, including the
 * destruct flag and time taken from MessageContent. A failed encode returns null, and a failed
 * decode logs the error and leaves the rest of the fields unset.
 */
package com.welnotix.android.framework.support.im.message;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "MMPush")
@DestructionTag(destructionFlag = 0)
public class SystemMessage extends MessageContent {
    private String content;
    /**
     * Protected rather than private, so subclasses can read and write it directly.
     */
    protected String extra;
    private static final String TAG = "SystemMessage";

    protected SystemMessage() {
    }

    public static SystemMessage obtain(long updateAdvanceTime, long sequence) {
        SystemMessage message = new SystemMessage();

        return message;
    }

    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {

            // The user is added only when user info has been set on the message.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

            if (getJsonMentionInfo() != null)
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());

            // TextUtils.isEmpty treats "" like null, so an empty content is left out and decodes
            // back as null.
            if (!TextUtils.isEmpty(getContent())) {
                jsonObj.put("content", getContent());
            }

            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.putOpt("extra", getExtra());

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        // Unlike the other message types here, a failed encoding gives callers null rather than an
        // empty array.
        return null;
    }

    public String getContent() {
        return this.content;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }

    public SystemMessage(byte[] data) {
        // Null input returns early with every field unset.
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }

        if (jsonStr == null) {
            Log.e(TAG, "jsonStr is null ");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("user")) {
                // getJSONObject throws if "user" is not an object, which jumps to the catch and
                // skips the mentionedInfo, content and extra keys that follow.
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(this.parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }

            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.getMentionedInfo());
        // The destruct flag goes over as an Integer 1 or 0, because the Parcel constructor reads
        // it back as an int compared with 1.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.isDestruct() ? 1 : 0));
        ParcelUtils.writeToParcel(dest, this.getDestructTime());
    }

    public String toString() {
        return "SystemMessage{content=\'" + this.content + '\'' + ", extra=\'" + this.extra + '\'';
    }

    /**
     * Reads the six values in the exact order writeToParcel writes them; any change in one must be
     * matched in the other, or values land in the wrong fields.
     */
    public SystemMessage(Parcel in) {

        this.setExtra(ParcelUtils.readFromParcel(in));
        this.setContent(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        this.setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        this.setDestruct(ParcelUtils.readIntFromParcel(in).intValue() == 1);
        this.setDestructTime(ParcelUtils.readLongFromParcel(in).longValue());
    }

    public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
}
