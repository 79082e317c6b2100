/*
 * Shares to QQ Zone through the Tencent SDK in two steps: doShare only stores the ShareInfoResult,
 * and notifyCallback later reads that stored value, builds the share Bundle and starts the share,
 * so doShare has to run first. buildShareBundle picks a summary from string resources by share
 * type, then lets non-empty text from the cached "share" JSON config, read by getShareContent,
 * replace it. The SDK listener's cancel, complete and error calls become ShareResult codes 2, 1
 * and 0, posted to the callback on the UI thread.
 */
package com.zallevan.android.wxapi.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class QQZoneApi extends BaseApi {

    /**
     * Appended to an image URL that ends with "&platform=", marking the share as QQ Zone.
     */
    private static final int PLATFORM_ID = 2;
    private Activity activity;
    private Tencent tencent;

    public QQZoneApi(String appId, Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(appId, activity);
    }

    @Override
    public String getPlatformName() {
        return "TENTCANT_QZONE_TOKEN";
    }

    /**
     * Written by doShare and read by notifyCallback; it stays null until doShare runs.
     */
    private ShareInfoResult shareInfo;

    /**
     * Returns null when the properties map or its "share" entry is missing or empty, or when the
     * type is not 0, 2, 3, 4 or 6.
     */
    private String getShareContent(ShareInfoResult shareInfo) {
        String content = null;
        Map properties = Cache.getProperties();
        if (properties != null) {
            String url = (String) properties.get("share");
            if (!StringUtils.isEmpty(url)) {
                try {
                    // The "share" property holds JSON text. A parse error, a missing section
                    // (optJSONObject gives null and the chained call throws) or a bad format
                    // template all land in the catch and leave content null.
                    JSONObject jsonObject = new JSONObject(url);
                    if (shareInfo.getType() == 6) {
                        jsonObject = jsonObject.optJSONObject("mobile_live_open_share");
                        // Types 6 and 4 use the configured text as is; an absent key gives
                        // optString's empty string, which the caller treats like null.
                        content = jsonObject.optJSONObject("qq_zone").optString("content");
                    } else if (shareInfo.getType() == 0) {
                        jsonObject = jsonObject.optJSONObject("live_room_share");
                        String template = jsonObject.optJSONObject("qq_zone").optString("content");
                        if (!TextUtils.isEmpty(template)) {
                            // Type 0 templates take the share content first and then the room id,
                            // in that order.
                            content = String.format(template, shareInfo.getContent(), shareInfo.getRoomId());
                        }
                    } else if (shareInfo.getType() == 4) {
                        jsonObject = jsonObject.optJSONObject("user_upgrade_share");
                        content = jsonObject.optJSONObject("qq_zone").optString("content");
                    } else if (shareInfo.getType() == 2
                            || shareInfo.getType() == 3) {
                        jsonObject = jsonObject.optJSONObject("activity_or_sign_share");
                        String template = jsonObject.optJSONObject("qq_zone").optString("content");
                        if (!TextUtils.isEmpty(template)) {
                            // Types 2 and 3 share one config section and format only the share
                            // content into it.
                            content = String.format(template, shareInfo.getContent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Mutates shareInfo: an image URL ending with "&platform=" gets PLATFORM_ID appended, e.g.
     * "...&platform=" becomes "...&platform=2". A filled parameter is left alone.
     */
    private Bundle buildShareBundle(ShareInfoResult shareInfo) {
        if (shareInfo.getImageUrl() != null
                && shareInfo.getImageUrl().endsWith("&platform=")) {
            shareInfo.setImageUrl(shareInfo.getImageUrl() + PLATFORM_ID);
        }

        Bundle params = new Bundle();
        String title = "示例应用";
        String summary = shareInfo.getContent();
        // An empty content falls back to a fixed name, which types 0 and 1 then format into their
        // resource string and type 3 sends unchanged.
        if (StringUtils.isEmpty(summary)) {
            summary = "佚名";
        }

        String targetUrl = shareInfo.getImageUrl();

        // Any type other than 0, 1, 3, 4, 6 and 8 gets the sign-success text from the final else.
        if (shareInfo.getType() == 0) {
            summary = this.activity.getResources().getString(R.string.share_star_content_txt, summary);
        } else if (shareInfo.getType() == 1) {
            summary = this.activity.getResources().getString(R.string.share_box_content_txt, summary);
        } else if (shareInfo.getType() == 3) {
            // type 3 keeps the plain name as summary
        } else if (shareInfo.getType() == 4) {
            summary = this.activity.getResources().getString(R.string.share_user_upgrade_txt);
        } else if (shareInfo.getType() == 6) {
            summary = this.activity.getResources().getString(R.string.share_mobile_live_star_content_txt);
        } else if (shareInfo.getType() == 8) {
            summary = this.activity.getResources().getString(R.string.share_apply_mobile_live_star_content_txt);
        } else {
            summary = this.activity.getResources().getString(R.string.share_sign_success_txt);
        }
        // Text from the cached config, when non-empty, wins over the resource text chosen above.
        String shareContent = getShareContent(shareInfo);
        if (!TextUtils.isEmpty(shareContent)) {
            summary = shareContent;
        }

        reportShare(shareInfo, SensorsConfig.SharePlatformType.QQ_ZONE);

        // Type 6 is the only type that gets a different title.
        if (shareInfo.getType() == 6) {
            title = "开播啦！";
        }

        params.putString("title", title);
        params.putString("summary", summary);
        // The target URL is the image URL after any platform suffix was added above.
        params.putString("targetUrl", targetUrl);

        ArrayList<String> imageUrl = new ArrayList<>();

        // The image list holds a single entry, the share's desc value.
        imageUrl.add(shareInfo.getDesc());
        params.putStringArrayList("imageUrl", imageUrl);

        return params;
    }

    /**
     * A null callback drops the result; otherwise onShareResult runs through runOnUiThread, so it
     * is delivered on the UI thread.
     */
    private void postResult(final ApiCallback apiCallback, final ShareResult shareResult) {
        if (apiCallback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apiCallback.onShareResult(shareResult);
                }
            });
        }
    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo, ApiCallback apiCallback) {
        // Nothing is sent here and null is returned; the outcome arrives later through the
        // listener set up in notifyCallback.
        this.shareInfo = shareInfo;
        return null;
    }

    @Override
    protected void notifyCallback(final ApiCallback apiCallback, ShareResult shareResult) {
        // buildShareBundle runs here, so the platform id is appended to the stored shareInfo's
        // image URL at this point.
        tencent.shareToQzone(activity, buildShareBundle(shareInfo), new IUiListener() {
            @Override
            public void onCancel() {
                postResult(apiCallback, new ShareResult(2,
                        "QQ空间分享已取消!"));
            }

            @Override
            public void onComplete(Object response) {
                postResult(apiCallback, new ShareResult(1, "QQ空间分享成功!"));
            }

            @Override
            public void onError(UiError error) {
                // The message comes from getErrorStringRes in BaseApi, chosen by the SDK error
                // code.
                postResult(apiCallback, new ShareResult(0,
                        activity.getString(getErrorStringRes(error.errorCode))));
            }
        });
    }
}
