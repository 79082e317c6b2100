/*
 * Defines a two-field custom IM message, content and extra. encode() writes them as a UTF-8 JSON
 * object and the byte[] constructor reads it back, while writeToParcel and the Parcel constructor
 * move the same two fields through a Parcel, content first.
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
 * 个人资料卡消息：extra 为资料（JSON）
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:PPPersonalCardMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PPPersonalCardMessage extends MessageContent {

    private String content;
    private String extra;

    public PPPersonalCardMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    public PPPersonalCardMessage(byte[] data) {
        try {
            // Any parse error, or a null array, is caught and leaves both fields null.
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("content")) {
                content = json.optString("content", null);
            }
            if (json.has("extra")) {
                // extra is kept as a string. If the body holds a nested object under extra,
                // optString returns that object's JSON text, so readers parse it themselves.
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PPPersonalCardMessage(Parcel in) {
        // Same order as writeToParcel: content, then extra.
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null field is left out of the body, because put with a null value removes the key.
            json.put("content", content);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Decoded with the same UTF-8 charset in the byte[] constructor.
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<PPPersonalCardMessage> CREATOR = new Creator<PPPersonalCardMessage>() {
        @Override
        public PPPersonalCardMessage createFromParcel(Parcel source) {
            return new PPPersonalCardMessage(source);
        }

        @Override
        public PPPersonalCardMessage[] newArray(int size) {
            return new PPPersonalCardMessage[size];
        }
    };
}
