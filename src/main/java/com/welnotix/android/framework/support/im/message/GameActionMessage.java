/*
 * Carries a custom instant-messaging message for a game action: display text, a title, a click
 * label and URL, a free-form extra string and a numeric game id, plus the sender info and mentions
 * inherited from MessageContent. The byte-array constructor and encode convert it to and from a
 * UTF-8 JSON object with matching keys. writeToParcel and the Parcel constructor, reached through
 * CREATOR, move it between processes. Each pair must stay in step: a field added to one side has
 * to be added to the other with the same key or in the same position.
 */
package com.welnotix.android.framework.support.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.welnotix.android.sdk.lib.util.LogUtils;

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

/**
 * Registers the type under the object name "MN:GameAction"; ISCOUNTED and ISPERSISTED make
 * received messages stored and counted as unread.
 */
@DestructionTag(destructionFlag = 0)
@MessageTag(value = "MN:GameAction", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GameActionMessage extends MessageContent implements MemeMessageTag {

    private static final String TAG = "GameActionMessage";

    protected String extra;
    private String text;
    private String title;
    private String click_url;
    private String click_text;

    public String getClick_text() {
        return click_text;
    }

    public String getClick_url() {
        return click_url;
    }

    public String getExtra() {
        return extra;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stays 0 unless set; encode writes it even when 0, so a decoded message always carries it.
     */
    private int game_id;

    /**
     * Leaves every field null or 0; subclasses and same-package callers fill it through the
     * setters.
     */
    protected GameActionMessage() {
    }

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on that constructor's read
     * order matching writeToParcel.
     */
    public static final Parcelable.Creator<GameActionMessage> CREATOR = new Parcelable.Creator<GameActionMessage>() {

        @Override
        public GameActionMessage createFromParcel(Parcel source) {
            return new GameActionMessage(source);
        }

        @Override
        public GameActionMessage[] newArray(int size) {
            return new GameActionMessage[size];
        }
    };

    /**
     * Decodes the JSON produced by encode; a null array or failed decoding returns an object with
     * every field null or 0.
     */
    public GameActionMessage(byte[] data) {

        String jsonStr = null;
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }

        // UTF-8 is always available on Android, but the checked exception must still be caught;
        // jsonStr then stays null and the check below returns.
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }
        if (jsonStr == null) {
            Log.e(TAG, "jsonStr is null ");
            return;
        }
        LogUtils.info("Rong", "GameAction:" + jsonStr);
        // Each key is optional, and a missing one keeps its field's default. A JSONException stops
        // at the failing key, so fields parsed before it stay set: if "user" is not an object,
        // getJSONObject throws and none of the later keys are read.
        try {
            JSONObject _jsonObj = new JSONObject(jsonStr);
            if (_jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(_jsonObj.getJSONObject("user")));
            }

            if (_jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(_jsonObj.getJSONObject("mentionedInfo")));
            }

            if (_jsonObj.has("extra")) {
                setExtra(_jsonObj.optString("extra"));
            }
            if (_jsonObj.has("text")) {
                setText(_jsonObj.optString("text"));
            }

            if (_jsonObj.has("title")) {
                setTitle(_jsonObj.optString("title"));
            }

            if (_jsonObj.has("click_text")) {
                setClick_text(_jsonObj.optString("click_text"));
            }

            if (_jsonObj.has("click_url")) {
                setClick_url(_jsonObj.optString("click_url"));
            }

            // optInt converts a numeric string such as "12" to 12 and yields 0 for a value that
            // cannot be converted.
            if (_jsonObj.has("game_id")) {
                setGame_id(_jsonObj.optInt("game_id"));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

    }

    /**
     * Always true, so this message type is always displayed.
     */
    @Override
    public boolean canShow() {
        return true;
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明 Parcelable 对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {

        JSONObject _jsonObj = new JSONObject();

        try {
            if (getJSONUserInfo() != null)
                _jsonObj.putOpt("user", getJSONUserInfo());

            if (getJsonMentionInfo() != null)
                _jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());

            // Empty and null strings are left out, so after a round trip an empty text comes back
            // as null rather than "".
            if (!TextUtils.isEmpty(getExtra()))
                _jsonObj.putOpt("extra", getExtra());

            if (!TextUtils.isEmpty(getText()))
                _jsonObj.put("text", getText());

            if (!TextUtils.isEmpty(getTitle()))
                _jsonObj.put("title", getTitle());

            if (!TextUtils.isEmpty(getClick_url()))
                _jsonObj.put("click_url", getClick_url());

            if (!TextUtils.isEmpty(getClick_text()))
                _jsonObj.put("click_text", getClick_text());

            // Written unconditionally, unlike the string fields, which lets a game id of 0 survive
            // decoding.
            _jsonObj.put("game_id", getGame_id());
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        // Returns null only if UTF-8 encoding fails.
        try {
            return _jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        return null;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor, which reads the same ten
        // values back by position; reordering or inserting one on only one side shifts every later
        // read.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, text);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, click_url);
        ParcelUtils.writeToParcel(dest, click_text);
        ParcelUtils.writeToParcel(dest, game_id);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        // The destruct flag goes in as an int, 1 for true and 0 for false, and is compared with 1
        // when read back.
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    /**
     * Reads the ten values in exactly the order writeToParcel wrote them, ending with the destruct
     * flag and time.
     */
    public GameActionMessage(Parcel in) {

        setExtra(ParcelUtils.<String>readFromParcel(in));
        setText(ParcelUtils.<String>readFromParcel(in));
        setTitle(ParcelUtils.<String>readFromParcel(in));
        setClick_url(ParcelUtils.<String>readFromParcel(in));
        setClick_text(ParcelUtils.<String>readFromParcel(in));
        setGame_id(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    public void setClick_text(String click_text) {
        this.click_text = click_text;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves out the user and mention info, so only this class's own fields appear.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GameActionMessage{");
        sb.append("text='").append(text).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", click_url='").append(click_url).append('\'');
        sb.append(", click_text='").append(click_text).append('\'');
        sb.append(", game_id=").append(game_id);
        sb.append(", extra='").append(extra).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
