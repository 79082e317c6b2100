// Stand-in for RongCloud's io.rong.message.ImageMessage ("RC:ImgMsg"): an image with its thumbnail,
// local file and remote URL (the remote URL is the media URL, the local URI the local path).
// Encodes to / decodes from JSON and is Parcelable.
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

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private static final String TAG = "ImageMessage";

    private Uri thumUri;
    private String extra;
    private boolean isFull;

    protected ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = ContentJson.parse(data);
        if (json == null) {
            RLog.e(TAG, "data is not a JSON object");
            return;
        }
        setMediaUrl(parseUri(json.optString("imageUri", null)));
        setLocalPath(parseUri(json.optString("localPath", null)));
        thumUri = parseUri(json.optString("thumUri", null));
        if (json.has("extra")) {
            extra = json.optString("extra");
        }
        isFull = json.optBoolean("full");
        ContentJson.readBase(this, json);
    }

    public ImageMessage(Parcel in) {
        extra = ParcelUtils.readFromParcel(in);
        thumUri = parseUri(ParcelUtils.readFromParcel(in));
        setLocalPath(parseUri(ParcelUtils.readFromParcel(in)));
        setMediaUrl(parseUri(ParcelUtils.readFromParcel(in)));
        isFull = in.readInt() == 1;
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("imageUri", uriString(getMediaUrl()));
            json.putOpt("localPath", uriString(getLocalPath()));
            json.putOpt("thumUri", uriString(thumUri));
            json.putOpt("extra", extra);
            json.put("full", isFull);
            ContentJson.putBase(this, json);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return ContentJson.bytes(json);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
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
        ParcelUtils.writeToParcel(dest, uriString(thumUri));
        ParcelUtils.writeToParcel(dest, uriString(getLocalPath()));
        ParcelUtils.writeToParcel(dest, uriString(getMediaUrl()));
        dest.writeInt(isFull ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
