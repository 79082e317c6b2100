/*
 * Carries the data for one share request (type, room and user ids, link, texts and image location)
 * and passes it between components as a Parcelable. Callers fill it with setters, and share
 * screens read it back with getters. getShareableImage turns a local image path into a
 * FileProvider content URI for WeChat when both the device and the installed WeChat allow it.
 */
package com.zallevan.android.wxapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.welnotix.android.framework.base.BaseApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

public class ShareInfoResult implements Parcelable {
    /**
     * Share-kind codes stored in type. They pick the text templates used by the Weibo share
     * screen, and TYPE_NO_CONTENT makes that screen send only an image.
     */
    public static final int TYPE_LIVE_ROOM = 0, TYPE_ACTIVITY = 2, TYPE_ACTIVITY_SINA = 3, TYPE_USER_UPGRADE = 4;

    public static final int TYPE_MOBILE_LIVE_STAR = 6;

    public static final int TYPE_NO_CONTENT = 7;

    public static final int TYPE_APPLY_MOBILE_LIVE = 8;

    public static final int TYPE_SIGN_SUCCESS = 11;

    public static final int FLAG_NONE = 0, FLAG_SET = 1;

    private long roomId;

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    private int starId;

    private boolean needsRefresh = false;

    private String imagePath;

    private long userId;

    private int type;

    private String contentUrl;

    private String link, desc, imageUrl;

    private boolean hidden = false;

    private long time;

    private String content;

    private String subtitle;


    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ShareInfoResult() {

    }

    public boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean supportsWxShare(IWXAPI api) {
        // WeChat API level from which a FileProvider content URI is shared instead of a file path
        return api.getWXAppSupportAPI() >= 654314752;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getStarId() {
        return starId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getLink() {
        return link;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns a content URI string only when canShareFile passes and imagePath is non-empty. The
     * URI uses the package name plus ".fileprovider" as its authority, so the manifest provider
     * must use that authority and cover the file's directory. Read access is granted to the WeChat
     * package through the application object. In every other case the raw imagePath is returned,
     * which may be null or empty.
     */
    public String getShareableImage(Context context, IWXAPI api) {
        if(canShareFile(api) && !TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);

            Uri imgUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
            BaseApplication.getApplication().grantUriPermission("com.tencent.mm",
                    imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            return imgUri.toString();
        }
        return imagePath;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Both conditions must hold: on Android below 7.0, or with an older WeChat, getShareableImage
     * keeps the plain file path.
     */
    public boolean canShareFile(IWXAPI api) {
        return supportsWxShare(api) && isNougatOrLater();
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ShareInfoResult> CREATOR = new Creator<ShareInfoResult>() {
        public ShareInfoResult createFromParcel(Parcel source) {
            return new ShareInfoResult(source);
        }

        public ShareInfoResult[] newArray(int size) {
            return new ShareInfoResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(imagePath);
        dest.writeString(contentUrl);
        dest.writeString(desc);
        dest.writeString(imageUrl);
        dest.writeLong(userId);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeLong(roomId);
        dest.writeInt(type);

    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A new field must be added at the
     * same position in both methods.
     */
    public ShareInfoResult(Parcel in) {
        link = in.readString();
        imagePath = in.readString();
        contentUrl = in.readString();
        desc = in.readString();
        imageUrl = in.readString();
        userId = in.readLong();
        content = in.readString();
        time = in.readLong();
        roomId = in.readLong();
        type = in.readInt();
    }

}
