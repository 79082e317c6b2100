/*
 * Carries a gift sent in a private chat as a custom IM message: a long giftId, an int giftCount,
 * and content and extra strings, converted between a UTF-8 JSON body and an Android Parcel. obtain
 * builds an outgoing message from just the id and count. The byte[] constructor and the Parcel
 * constructor rebuild it from the forms that encode and writeToParcel produce.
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
 * 私信礼物消息
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:GiftMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    private long giftId;
    private int giftCount;
    private String content;
    private String extra;

    public GiftMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    /** 私聊送出的礼物消息 */
    public static GiftMessage obtain(long giftId, long giftCount) {
        // content and extra are left null here, so encode writes only giftId and giftCount into
        // the body.
        GiftMessage message = new GiftMessage();
        message.setGiftId(giftId);
        // The long count is narrowed with an int cast, which keeps only its low 32 bits; a count
        // of 5 stays 5.
        message.setGiftCount((int) giftCount);
        return message;
    }

    public GiftMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("giftId")) {
                // optLong keeps the full 64-bit id when the value is a JSON integer, and gives 0
                // when the value cannot be read as a number.
                giftId = json.optLong("giftId");
            }
            if (json.has("giftCount")) {
                giftCount = json.optInt("giftCount");
            }
            if (json.has("content")) {
                content = json.optString("content", null);
            }
            if (json.has("extra")) {
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GiftMessage(Parcel in) {
        // The long read comes first, then the int, then two strings, mirroring writeToParcel. The
        // typed helpers must match the field types at each position.
        giftId = ParcelUtils.readLongFromParcel(in);
        giftCount = ParcelUtils.readIntFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("giftId", giftId);
            json.put("giftCount", giftCount);
            json.put("content", content);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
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
        // giftId is a long, so this call resolves to the long overload, which readLongFromParcel
        // pairs with.
        ParcelUtils.writeToParcel(dest, giftId);
        ParcelUtils.writeToParcel(dest, giftCount);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<GiftMessage> CREATOR = new Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel source) {
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };
}
