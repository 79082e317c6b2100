// Stand-in for RongCloud's io.rong.message.HQVoiceMessage ("RC:HQVCMsg"): a voice clip file with its
// duration in seconds. Encodes to / decodes from JSON and is Parcelable.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISCOUNTED)
public class HQVoiceMessage extends MediaMessageContent {
    private static final String TAG = "HQVoiceMessage";

    private int duration;
    private String extra;

    protected HQVoiceMessage() {
    }

    public static HQVoiceMessage obtain(Uri localUri, int duration) {
        HQVoiceMessage message = new HQVoiceMessage();
        message.setLocalPath(localUri);
        message.duration = duration;
        return message;
    }

    public HQVoiceMessage(byte[] data) {
        JSONObject json = ContentJson.parse(data);
        if (json == null) {
            RLog.e(TAG, "data is not a JSON object");
            return;
        }
        setMediaUrl(parseUri(json.optString("remoteUrl", null)));
        setLocalPath(parseUri(json.optString("localPath", null)));
        duration = json.optInt("duration");
        if (json.has("extra")) {
            extra = json.optString("extra");
        }
        ContentJson.readBase(this, json);
    }

    public HQVoiceMessage(Parcel in) {
        extra = ParcelUtils.readFromParcel(in);
        setLocalPath(parseUri(ParcelUtils.readFromParcel(in)));
        setMediaUrl(parseUri(ParcelUtils.readFromParcel(in)));
        duration = in.readInt();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("remoteUrl", uriString(getMediaUrl()));
            json.putOpt("localPath", uriString(getLocalPath()));
            json.put("duration", duration);
            json.putOpt("extra", extra);
            ContentJson.putBase(this, json);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return ContentJson.bytes(json);
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, uriString(getLocalPath()));
        ParcelUtils.writeToParcel(dest, uriString(getMediaUrl()));
        dest.writeInt(duration);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    public static final Creator<HQVoiceMessage> CREATOR = new Creator<HQVoiceMessage>() {
        @Override
        public HQVoiceMessage createFromParcel(Parcel source) {
            return new HQVoiceMessage(source);
        }

        @Override
        public HQVoiceMessage[] newArray(int size) {
            return new HQVoiceMessage[size];
        }
    };
}
