/*
 * Wraps a custom IM message with three strings, title, data and extra, and converts them between a
 * UTF-8 JSON body and an Android Parcel. data is held and sent as a plain string. Nothing here
 * parses its contents, so any structure inside it is left to the code that reads getData.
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
 * 游戏解锁消息：data 为 GameNormalMessage 列表的 JSON
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:GameLimitMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GameLimitMessage extends MessageContent {

    private String title;
    private String data;
    private String extra;

    public GameLimitMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    public GameLimitMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("title")) {
                title = json.optString("title", null);
            }
            if (json.has("data")) {
                // The byte array parameter is also named data and shadows the field, so this is
                // required to reach the string field. If the body holds data as a nested JSON
                // array, optString returns its JSON text, and encode later writes that text back
                // as a string value.
                this.data = json.optString("data", null);
            }
            if (json.has("extra")) {
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GameLimitMessage(Parcel in) {
        // Reads title, data and extra in that order, matching writeToParcel. A new field has to be
        // added at the same position on both sides.
        title = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("data", data);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<GameLimitMessage> CREATOR = new Creator<GameLimitMessage>() {
        @Override
        public GameLimitMessage createFromParcel(Parcel source) {
            return new GameLimitMessage(source);
        }

        @Override
        public GameLimitMessage[] newArray(int size) {
            return new GameLimitMessage[size];
        }
    };
}
