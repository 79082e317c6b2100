/*
 * Represents a custom IM message with two integer fields, game_id and level, and four strings,
 * title, image, click_text and extra. It converts them between a UTF-8 JSON body and an Android
 * Parcel. Decoding from JSON picks each field by key name, while the Parcel form relies on a fixed
 * field order shared by the Parcel constructor and writeToParcel.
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
 * 游戏推荐消息
 * <p>
 * 消息体是以下字段组成的 JSON 对象。
 */
@MessageTag(value = "cus:GameNormalMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GameNormalMessage extends MessageContent {

    /**
     * Zero both when unset and when the key is absent or unreadable, so 0 cannot be told apart
     * from a missing id.
     */
    private int game_id;
    private String title;
    private String image;
    private String click_text;
    private int level;
    private String extra;

    public GameNormalMessage() {
    }

    /** 从消息体 JSON 解析；解析失败时各字段保持默认值 */
    public GameNormalMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            if (json.has("game_id")) {
                // optInt converts a numeric string such as "7" to 7 and returns 0 when the value
                // cannot be read as a number.
                game_id = json.optInt("game_id");
            }
            if (json.has("title")) {
                title = json.optString("title", null);
            }
            if (json.has("image")) {
                image = json.optString("image", null);
            }
            if (json.has("click_text")) {
                click_text = json.optString("click_text", null);
            }
            if (json.has("level")) {
                level = json.optInt("level");
            }
            if (json.has("extra")) {
                extra = json.optString("extra", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GameNormalMessage(Parcel in) {
        // Ints and strings are interleaved, so each read must use the matching typed helper at the
        // same position writeToParcel used: int, three strings, int, then a string.
        game_id = ParcelUtils.readIntFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
        image = ParcelUtils.readFromParcel(in);
        click_text = ParcelUtils.readFromParcel(in);
        level = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Primitive fields are always put, so game_id and level appear in every encoded body,
            // even as 0, while null strings are left out.
            json.put("game_id", game_id);
            json.put("title", title);
            json.put("image", image);
            json.put("click_text", click_text);
            json.put("level", level);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getClick_text() {
        return click_text;
    }

    public void setClick_text(String click_text) {
        this.click_text = click_text;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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
        // game_id and level are int, which selects the int overload of writeToParcel. Changing
        // either field's type also requires changing its read in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, game_id);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, image);
        ParcelUtils.writeToParcel(dest, click_text);
        ParcelUtils.writeToParcel(dest, level);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<GameNormalMessage> CREATOR = new Creator<GameNormalMessage>() {
        @Override
        public GameNormalMessage createFromParcel(Parcel source) {
            return new GameNormalMessage(source);
        }

        @Override
        public GameNormalMessage[] newArray(int size) {
            return new GameNormalMessage[size];
        }
    };
}
