/*
 * Represents a custom IM message with an image: text, img, integer width and height, and extra.
 * Its JSON body is UTF-8 text decoded by the byte[] constructor and produced by encode under the
 * same key names. Its Parcel form is written by writeToParcel and read back by the Parcel
 * constructor in the fixed order text, img, width, height, extra.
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
 * 图文消息
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:MemeStaticMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MemeStaticMessage extends MessageContent {

    private String text;
    private String img;
    /**
     * Both are 0 when unset or absent, so a decoded message with no size keys reports 0 by 0.
     */
    private int width;
    private int height;
    private String extra;

    public MemeStaticMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    public MemeStaticMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("text")) {
                text = json.optString("text", null);
            }
            if (json.has("img")) {
                img = json.optString("img", null);
            }
            if (json.has("width")) {
                // optInt coerces numeric strings and fractions, so "300" becomes 300 and 300.5
                // becomes 300. Values that cannot be read as a number give 0.
                width = json.optInt("width");
            }
            if (json.has("height")) {
                height = json.optInt("height");
            }
            if (json.has("extra")) {
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MemeStaticMessage(Parcel in) {
        text = ParcelUtils.readFromParcel(in);
        img = ParcelUtils.readFromParcel(in);
        // The ints must be read with readIntFromParcel at the same slots writeToParcel filled,
        // between img and extra.
        width = ParcelUtils.readIntFromParcel(in);
        height = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
            json.put("img", img);
            // width and height are always present in the body, even as 0, while put omits null
            // strings.
            json.put("width", width);
            json.put("height", height);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, text);
        ParcelUtils.writeToParcel(dest, img);
        ParcelUtils.writeToParcel(dest, width);
        ParcelUtils.writeToParcel(dest, height);
        ParcelUtils.writeToParcel(dest, extra);
    }

    /**
     * Android finds this field by the name CREATOR when recreating the message from a Parcel.
     */
    public static final Creator<MemeStaticMessage> CREATOR = new Creator<MemeStaticMessage>() {
        @Override
        public MemeStaticMessage createFromParcel(Parcel source) {
            return new MemeStaticMessage(source);
        }

        @Override
        public MemeStaticMessage[] newArray(int size) {
            return new MemeStaticMessage[size];
        }
    };
}
