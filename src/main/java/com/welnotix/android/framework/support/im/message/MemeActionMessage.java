/*
 * Models a clickable custom IM message made of eight strings: action, url, title, text, img,
 * pre_img, click_text and extra. The byte[] constructor reads them from a UTF-8 JSON object by
 * key, and encode writes them back under the same keys. The Parcel constructor and writeToParcel
 * move them through an Android Parcel in one fixed order. Nothing here interprets action or url;
 * they are carried as given.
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
 * 可点击跳转的活动消息：action 为跳转类型，url 为地址
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:MemeActionMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MemeActionMessage extends MessageContent {

    /**
     * Each field maps to a JSON key of the same name and is null until set or decoded.
     */
    private String action;
    private String url;
    private String title;
    private String text;
    private String img;
    private String pre_img;
    private String click_text;
    private String extra;

    public MemeActionMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    public MemeActionMessage(byte[] data) {
        try {
            // Malformed or null input throws here and is caught, leaving all eight fields null.
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("action")) {
                // A key whose value is not a string, such as a number or a nested object, is
                // stored as its text form.
                action = json.optString("action", null);
            }
            if (json.has("url")) {
                url = json.optString("url", null);
            }
            if (json.has("title")) {
                title = json.optString("title", null);
            }
            if (json.has("text")) {
                text = json.optString("text", null);
            }
            if (json.has("img")) {
                img = json.optString("img", null);
            }
            if (json.has("pre_img")) {
                pre_img = json.optString("pre_img", null);
            }
            if (json.has("click_text")) {
                click_text = json.optString("click_text", null);
            }
            if (json.has("extra")) {
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MemeActionMessage(Parcel in) {
        // All eight are strings read in the order action, url, title, text, img, pre_img,
        // click_text, extra. The Parcel holds no names, so inserting a field in only one of the
        // two methods shifts every later value.
        action = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
        text = ParcelUtils.readFromParcel(in);
        img = ParcelUtils.readFromParcel(in);
        pre_img = ParcelUtils.readFromParcel(in);
        click_text = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // put removes a key when its value is null, so the body lists only the fields that
            // hold a value.
            json.put("action", action);
            json.put("url", url);
            json.put("title", title);
            json.put("text", text);
            json.put("img", img);
            json.put("pre_img", pre_img);
            json.put("click_text", click_text);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bytes are UTF-8, matching the decoder, so non-ASCII titles and texts survive a round
        // trip.
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPre_img() {
        return pre_img;
    }

    public void setPre_img(String pre_img) {
        this.pre_img = pre_img;
    }

    public String getClick_text() {
        return click_text;
    }

    public void setClick_text(String click_text) {
        this.click_text = click_text;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, action);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, text);
        ParcelUtils.writeToParcel(dest, img);
        ParcelUtils.writeToParcel(dest, pre_img);
        ParcelUtils.writeToParcel(dest, click_text);
        ParcelUtils.writeToParcel(dest, extra);
    }

    /**
     * Android rebuilds the message from a Parcel through this field, which it finds by the name
     * CREATOR.
     */
    public static final Creator<MemeActionMessage> CREATOR = new Creator<MemeActionMessage>() {
        @Override
        public MemeActionMessage createFromParcel(Parcel source) {
            return new MemeActionMessage(source);
        }

        @Override
        public MemeActionMessage[] newArray(int size) {
            return new MemeActionMessage[size];
        }
    };
}
