/*
 * Holds what a share needs (title, text, links, local image, type and ids) plus outcome flags, and
 * passes between screens as a Parcelable. Setters fill it, share screens read it through getters,
 * and the type constants pick which text template a screen uses. getShareFileUri uses the device
 * API level and the installed WeChat's supported API value to decide how the local image is handed
 * over: as a FileProvider content URI or as the raw path.
 */
package com.elvedor.android.wxapi;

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

/**
 * 分享信息
 */
public class ShareInfoResult implements Parcelable {

    /**
     * 默认类型
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * 宝箱
     */
    public static final int TYPE_BOX = 1;
    /**
     * 签到或活动
     */
    public static final int TYPE_ACTIVITY_OR_SIGN = 2;
    /**
     * 活动
     */
    public static final int TYPE_ACTIVITY = 3;
    /**
     * 用户升级
     */
    public static final int TYPE_USER_UPGRADE = 4;
	/**
	 * Shares the value 0 with TYPE_DEFAULT, so a check against either constant matches the same
	 * items.
	 */
	public static final int TYPE_LIVE_ROOM = 0;
    public static final int TYPE_11 = 11;
    /**
     * 移动直播间
     */
    public static final int TYPE_MOBILE_LIVE = 6;
    /**
     * 无文本分享
     */
    public static final int TYPE_NO_TEXT = 7;
    /**
     * 申请移动直播间
     */
    public static final int TYPE_APPLY_MOBILE_LIVE = 8;
    private boolean success = false;
    private long roomId;
    private int shareValue;
    /**
     * 分享图片
     */
    private String localFilePath;
    /**
     * 分享的资源Id
     */
    private long resourceId;
    /**
     * 分享的类型
     */
    private int shareType;
    /**
     * 分享的描述
     */
    private String description;
    /**
     * 分享的标题
     */
    private String title;
    /**
     * 分享的网址
     */
    private String webUrl;
    private String imageUrl;
    /**
     * 是否需要刷新网页
     */
    private boolean needsRefresh = false;
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 分享用户的昵称
     */
    private String nickName;

    /**
     * 分享的扩展信息
     */
    private String extra;

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setShareValue(int shareValue) {
        this.shareValue = shareValue;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * True from Android 7.0 (API level N) upward, the level from which the content URI path is
     * used.
     */
    public boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 微信是否支持分享文件(本地图片或者其它)
     */
    public boolean supportsWeChatFileShare(IWXAPI weChatApi) {
        // The value the installed WeChat reports is compared with a fixed threshold; at or above
        // it, WeChat is treated as able to take a file share.
        int wxSdkVersion = weChatApi.getWXAppSupportAPI();
        return wxSdkVersion >= 654314752;
    }

    /**
     * 获取直播间Id
     */
    public long getRoomId() {
        return roomId;
    }

    public int getShareValue() {
        return shareValue;
    }

    /**
     * 获取本地图片路径
     */
    public String getLocalFilePath() {
        return localFilePath;
    }


    /**
     * 获取资源Id
     */
    public long getResourceId() {
        return resourceId;
    }

    /**
     * 获取分享类型
     */
    public int getShareType() {
        return shareType;
    }

    /**
     * 获得分享描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获得分享标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获得分享的网址
     */
    public String getWebUrl() {
        return webUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 获得时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获得分享用户的昵称
     */
    public String getNickName() {
        return nickName;
    }

    public String getExtra() {
        return extra;
    }

    /***
     * Android 7.0及以上且微信支持时，通过FileProvider以Content URI的形式提供给微信读取
     */
    public String getShareFileUri(Context context, IWXAPI weChatApi) {
        // Both conditions must hold: canShareFileUri and a non-empty path. Otherwise the path is
        // returned unchanged, which may be null or empty.
        if (canShareFileUri(weChatApi) && !TextUtils.isEmpty(localFilePath)) {
            File file = new File(localFilePath);
            // The authority is the package name plus ".fileprovider", so the manifest provider
            // must declare that same authority. The file must also sit under a path the provider
            // exposes, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Grants read access on this one URI to the named package, so that app can open the
            // file through the URI.
            BaseApplication.getApplication().grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        } else {
            return localFilePath;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten fields in a fixed order that the Parcel constructor reads back in the same
        // order. success, shareValue, needsRefresh and extra are not written, so a rebuilt copy
        // holds false, 0, false and null for them. Adding a field means changing both methods
        // together.
        dest.writeString(title);
        dest.writeString(localFilePath);
        dest.writeString(description);
        dest.writeString(webUrl);
        dest.writeString(imageUrl);
        dest.writeLong(resourceId);
        dest.writeString(nickName);
        dest.writeLong(timestamp);
        dest.writeLong(roomId);
        dest.writeInt(shareType);

    }

    public static final Parcelable.Creator<ShareInfoResult> CREATOR
            = new Parcelable.Creator<ShareInfoResult>() {
        @Override
        public ShareInfoResult createFromParcel(Parcel in) {
            return new ShareInfoResult(in);
        }

        @Override
        public ShareInfoResult[] newArray(int size) {
            return new ShareInfoResult[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote; a mismatch would shift every later value
     * into the wrong field.
     */
    public ShareInfoResult(Parcel in) {
        title = in.readString();
        localFilePath = in.readString();
        description = in.readString();
        webUrl = in.readString();
        imageUrl = in.readString();
        resourceId = in.readLong();
        nickName = in.readString();
        timestamp = in.readLong();
        roomId = in.readLong();
        shareType = in.readInt();

    }

    /**
     * 是否需要刷新整个页面
     */
    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * 微信是否支持分享文件(本地图片或者其它) 并且sdk为android7.0以上
     */
    public boolean canShareFileUri(IWXAPI weChatApi) {
        // Both checks must pass; a false from either makes getShareFileUri fall back to the plain
        // path.
        return supportsWeChatFileShare(weChatApi) && isAtLeastNougat();
    }

    /**
     * For building an instance with setters; every field starts at its default, with success and
     * needsRefresh false.
     */
    public ShareInfoResult() {
    }

}
