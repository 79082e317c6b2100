/*
 * Shares to QQ Zone through the Tencent SDK, following the same flow as QQApi. doShare stores the
 * share info, and the overridden dispatchResult builds the bundle, calls shareToQzone and posts
 * the outcome to the callback on the UI thread. The bundle carries a title, a summary chosen by
 * share type, the target URL and a one-item image URL list. Configured text found under "qq_zone"
 * can replace that summary. Unlike QQApi, it creates Tencent with the activity itself and has no
 * local-image path.
 */
package com.elvedor.android.wxapi.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class QQZoneApi extends BaseApi {

    private static final int TYPE_QZONE = 2;
    private Activity activity;
    private ShareInfoResult shareInfo;
    private Tencent tencent;

    public QQZoneApi(String appId, Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(appId, activity);
    }

    @Override
    public String getTokenKey() {
        return "TENTCANT_QZONE_TOKEN";
    }

    @Override
    protected void dispatchResult(final ApiCallback callback, final ShareResult result) {
        tencent.shareToQzone(activity, buildShareBundle(shareInfo), new IUiListener() {
            @Override
            public void onCancel() {
                notifyCallback(callback, new ShareResult(2, "QQ空间分享已取消!"));
            }

            @Override
            public void onComplete(Object response) {
                notifyCallback(callback, new ShareResult(1, "QQ空间分享成功!"));
            }

            @Override
            public void onError(UiError error) {
                notifyCallback(callback, new ShareResult(0, activity.getString(getErrorMessageId(error.errorCode))));
            }
        });

    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo, ApiCallback callback) {
        this.shareInfo = shareInfo;
        return null;
    }

    private Bundle buildShareBundle(ShareInfoResult shareInfo) {

        // Same in-place append as QQApi, but with this platform's digit; a repeat build leaves an
        // already filled parameter alone.
        if (shareInfo.getWebUrl() != null && shareInfo.getWebUrl().endsWith("&platform=")) {
            shareInfo.setWebUrl(
                    shareInfo.getWebUrl() + "2");
        }

        String summary;
        Bundle bundle = new Bundle();
        String artist = shareInfo.getNickName();
        // An empty nickname falls back to a fixed placeholder name.
        if (StringUtils.isEmpty(artist)) {
            artist = "佚名";
        }
        String targetUrl = shareInfo.getWebUrl();
        // Types 0 and 1 format the name into resource texts, and type 3 uses the name itself.
        // Types 4, 6 and 8 take fixed resource texts, and any other type, 7 included, gets the
        // sign-success text.
        if (shareInfo.getShareType() == 0) {
            summary = activity.getResources().getString(R.string.share_star_content_txt, artist);
        } else if (shareInfo.getShareType() == 1) {
            summary = activity.getResources().getString(R.string.share_box_content_txt, artist);
        } else if (shareInfo.getShareType() == 3) {
            summary = artist;
        } else if (shareInfo.getShareType() == 4) {
            summary = activity.getResources().getString(R.string.share_user_upgrade_txt);
        } else if (shareInfo.getShareType() == 6) {
            summary = activity.getResources().getString(R.string.share_mobile_live_star_content_txt);
        } else if (shareInfo.getShareType() == 8) {
            summary = activity.getResources().getString(R.string.share_apply_mobile_live_star_content_txt);
        } else {
            summary = activity.getResources().getString(R.string.share_sign_success_txt);
        }
        // Non-empty configured text replaces the summary; a null or empty result keeps it.
        String sharedString = getShareText(shareInfo);
        if (!TextUtils.isEmpty(sharedString)) {
            summary = sharedString;
        }
        // Sends the analytics event, tagged with the Zone platform, every time a bundle is built.
        reportShareEvent(shareInfo, SensorsConfig.SharePlatformType.QQ_ZONE);

        String title;
        // Type 6 gets its own fixed title, and every other type gets one shared fixed title.
        if (shareInfo.getShareType() == 6) {
            title = "开播啦！";
        } else if (shareInfo.getShareType() == 0) {
            title = "西瓜聊";
        } else {
            title = "西瓜聊";
        }
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        // The image goes in as a list of exactly one entry, even when getImageUrl returns null.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(shareInfo.getImageUrl());
        bundle.putStringArrayList("imageUrl", imageUrls);

        return bundle;
    }

    /**
     * Does the same lookup as QQApi but reads the "qq_zone" object of each section. Type 0 formats
     * the content with the nickname and room id, types 2 and 3 with the nickname, and types 4 and
     * 6 return the content as it is. A missing section, a bad format string or any other type
     * yields null.
     */
    private String getShareText(ShareInfoResult shareInfo) {
        String sharedString = null;
        Map<String, String> propMap = Cache.getProperties();
        if (propMap != null) {
            String share = propMap.get("share");
            if (!StringUtils.isEmpty(share)) {
                try {
                    JSONObject shareJson = new JSONObject(share);
                    if (shareInfo.getShareType() == 6) {
                        JSONObject liveOpenJson = shareJson.optJSONObject("mobile_live_open_share");
                        JSONObject qzoneJson = liveOpenJson.optJSONObject("qq_zone");
                        sharedString = qzoneJson.optString("content");
                    } else if (shareInfo.getShareType() == 0) {
                        JSONObject liveRoomJson = shareJson.optJSONObject("live_room_share");
                        JSONObject qzoneJson = liveRoomJson.optJSONObject("qq_zone");
                        String content = qzoneJson.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            sharedString = String.format(content, shareInfo.getNickName(), shareInfo.getRoomId());
                        }
                    } else if (shareInfo.getShareType() == 4) {
                        JSONObject liveRoomJson = shareJson.optJSONObject("user_upgrade_share");
                        JSONObject qzoneJson = liveRoomJson.optJSONObject("qq_zone");
                        sharedString = qzoneJson.optString("content");
                    } else if (shareInfo.getShareType() == 2 || shareInfo.getShareType() == 3) {
                        JSONObject liveRoomJson = shareJson.optJSONObject("activity_or_sign_share");
                        JSONObject qzoneJson = liveRoomJson.optJSONObject("qq_zone");
                        String content = qzoneJson.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            sharedString = String.format(content, shareInfo.getNickName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sharedString;
    }

    /**
     * Posts the result to the UI thread; a null callback drops it.
     */
    private void notifyCallback(final ApiCallback callback, final ShareResult result) {
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
