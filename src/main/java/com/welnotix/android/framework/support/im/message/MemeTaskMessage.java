/*
 * Defines a custom IM message with five string fields that move in two forms: encode() writes them
 * as one UTF-8 JSON object and the byte[] constructor reads that object back, while writeToParcel
 * and the Parcel constructor carry the same fields through a Parcel in a fixed order. The JSON
 * keys are shared by both directions, so renaming a field means changing encode() and the byte[]
 * constructor together.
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
 * 任务消息
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:MemeTaskMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MemeTaskMessage extends MessageContent {

    private String title;
    private String text;
    private String url;
    private String url_text;
    private String extra;

    public MemeTaskMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    public MemeTaskMessage(byte[] data) {
        try {
            // Only this parse can fail. A null array also lands in the catch, because new String
            // throws on null, and the message then has every field null.
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("title")) {
                // A key missing from the body leaves the field null. A non-string value such as 5
                // is taken as its text, "5".
                title = json.optString("title", null);
            }
            if (json.has("text")) {
                text = json.optString("text", null);
            }
            if (json.has("url")) {
                url = json.optString("url", null);
            }
            if (json.has("url_text")) {
                url_text = json.optString("url_text", null);
            }
            if (json.has("extra")) {
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MemeTaskMessage(Parcel in) {
        // Reads in exactly the order writeToParcel writes: title, text, url, url_text, extra.
        // Reordering one side without the other shifts every later field.
        title = ParcelUtils.readFromParcel(in);
        text = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
        url_text = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Putting a null value removes the key, so unset fields are left out of the body and
            // come back null when decoded.
            json.put("title", title);
            json.put("text", text);
            json.put("url", url);
            json.put("url_text", url_text);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // UTF-8 here matches the charset the byte[] constructor decodes with.
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_text() {
        return url_text;
    }

    public void setUrl_text(String url_text) {
        this.url_text = url_text;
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
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, text);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, url_text);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<MemeTaskMessage> CREATOR = new Creator<MemeTaskMessage>() {
        @Override
        public MemeTaskMessage createFromParcel(Parcel source) {
            return new MemeTaskMessage(source);
        }

        @Override
        public MemeTaskMessage[] newArray(int size) {
            return new MemeTaskMessage[size];
        }
    };
}
