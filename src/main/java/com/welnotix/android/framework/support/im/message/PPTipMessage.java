/*
 * Tip message holding three strings (extra, userID, content), built with obtain and converted to
 * and from a flat UTF-8 JSON object and a Parcel. encode and the byte[] constructor use the same
 * three key names. writeToParcel and the Parcel constructor use the same field order, and CREATOR
 * routes rebuilding through that constructor. Errors are printed, not thrown, so a bad payload
 * produces an object whose fields are still null.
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
 * Unlike the other tagged types here, this one uses the ISPERSISTED flag alone.
 */
@MessageTag(value = "MM:TipMsg", flag = MessageTag.ISPERSISTED)
public class PPTipMessage extends MessageContent {

    /**
     * 扩展
     */
    private String extra;
    private String userID;
    private String content;

    /**
     * Protected, so other code outside the package gets instances from obtain or the two decoding
     * constructors.
     */
    protected PPTipMessage() {

    }

    /**
     * Any argument may be null; encode then leaves that key out of the JSON.
     */
    public static PPTipMessage obtain(String extra, String userID, String content) {
        PPTipMessage message = new PPTipMessage();
        message.setExtra(extra);
        message.setUserID(userID);
        message.setContent(content);
        return message;
    }

    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so when only content is set the payload is
            // just {"content":"x"}.
            jsonObject.put("extra", this.extra);
            jsonObject.put("userID", this.userID);
            jsonObject.put("content", this.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if turning the string into bytes failed; callers get an empty array rather
        // than null.
        return new byte[0];
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getUserID() {
        return userID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "RoomMessageSayHello{" +
               " extra='" + extra + '\'' +
               ", userID='" + userID + '\'' +
               ", content='" + content + '\'' +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order extra, userID, content must match the reads in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.getUserID());
        ParcelUtils.writeToParcel(dest, this.getContent());
    }

    public PPTipMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setUserID(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
    }

    /**
     * A key missing from the JSON keeps its field null; a key that is present is read with
     * optString.
     */
    public PPTipMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // jsonStr is null only when decoding the bytes threw, as it does for null data.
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

            } catch (Exception e) {
                // Text that is not a JSON object fails in the JSONObject constructor, so every
                // field is still null here.
                e.printStackTrace();
            }
        }


    }

    public static final Creator<PPTipMessage> CREATOR = new Creator<PPTipMessage>() {

        @Override
        public PPTipMessage createFromParcel(Parcel source) {
            return new PPTipMessage(source);
        }

        @Override
        public PPTipMessage[] newArray(int size) {
            return new PPTipMessage[size];
        }
    };


}
