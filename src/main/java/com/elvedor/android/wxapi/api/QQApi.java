/*
 * Shares to QQ friends through the Tencent SDK and reports the outcome to an ApiCallback on the UI
 * thread. Under shareAsync, doShare only stores the share info in the background, and the
 * overridden dispatchResult then builds a Bundle from it and calls shareToQQ, so that stored field
 * is the state the two calls share. buildShareBundle picks a summary and title by share type, lets
 * configured text from the cached "share" property override the summary, and sends an analytics
 * event. shareLocalImage is a separate entry point that sends a local image and announces its
 * outcome through DataChangeNotification instead of a callback.
 */
package com.elvedor.android.wxapi.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lihang.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONObject;

public class QQApi extends BaseApi {

    private static final String TAG = "QQApi";

    private static final int MAX_SHARE_FLAG = 4;
    private Activity activity;
    private Tencent tencent;
    private ShareInfoResult shareInfo;

    /**
     * Creates the Tencent instance with the application context. A null instance throws at once,
     * so every constructed QQApi holds one.
     */
    public QQApi(final String appId, final Activity activity) {
        this.activity = activity;

        tencent = Tencent.createInstance(appId, activity.getApplicationContext());
        if (tencent == null) {
            throw new RuntimeException("QQZoneAuthHandler初始化Tencent失败,请检查AndroidManifest.xml文件是否添加了com.tencent.tauth.AuthActivity");
        }
    }

    @Override
    public String getTokenKey() {
        return "";
    }

    @Override
    protected void dispatchResult(final ApiCallback callback, final ShareResult result) {
        tencent.shareToQQ(activity, buildShareBundle(shareInfo), new IUiListener() {
            @Override
            public void onCancel() {
                notifyCallback(callback, new ShareResult(2, "QQ分享已取消!"));
            }

            @Override
            public void onComplete(Object response) {
                notifyCallback(callback, new ShareResult(1, "QQ分享成功!"));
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

        // This changes shareInfo in place. The digit is appended only while the URL still ends
        // with "&platform=", so a repeat build leaves an already filled parameter alone.
        if (shareInfo.getWebUrl() != null && shareInfo.getWebUrl().endsWith("&platform=")) {
            shareInfo.setWebUrl(
                    shareInfo.getWebUrl() + "4");
        }

        final Bundle bundle = new Bundle();
        String appName = activity.getString(R.string.app_name);
        String artist = shareInfo.getNickName();
        // An empty nickname is replaced by a fixed placeholder name, which is then used in the
        // summary texts and the fallback title.
        if (StringUtils.isEmpty(artist)) {
            artist = "佚名";
        }
        // The summary is chosen by share type. Types 0 and 1, and any type not listed, format the
        // name into a resource text; type 3 uses the name itself. Types 4, 6 and 8 take fixed
        // resource texts, and type 7 gets an empty string.
        String summery;
        if (shareInfo.getShareType() == 0) {
            summery = activity.getResources().getString(com.zallevan.android.R.string.share_star_content_txt, artist);
        } else if (shareInfo.getShareType() == 1) {
            summery = activity.getResources().getString(com.zallevan.android.R.string.share_box_content_txt, artist);
        } else if (shareInfo.getShareType() == 3) {
            summery = artist;
        } else if (shareInfo.getShareType() == 4) {
            summery = activity.getResources().getString(com.zallevan.android.R.string.share_user_upgrade_txt);
        } else if (shareInfo.getShareType() == 6) {
            summery = activity.getResources().getString(com.zallevan.android.R.string.share_mobile_live_star_content_txt);
        } else if (shareInfo.getShareType() == 7) {
            summery = "";
        } else if (shareInfo.getShareType() == 8) {
            summery = activity.getResources().getString(com.zallevan.android.R.string.share_apply_mobile_live_star_content_txt);
        } else {
            summery = activity.getResources().getString(com.zallevan.android.R.string.share_box_content_txt, artist);
        }
        // Configured text replaces the chosen summary only when it is non-empty; a null or empty
        // result from getShareText keeps the resource text.
        String sharedString = getShareText(shareInfo);
        if (!TextUtils.isEmpty(sharedString)) {
            summery = sharedString;
        }
        // An analytics event is sent every time a bundle is built, which is just before shareToQQ
        // is called.
        reportShareEvent(shareInfo, SensorsConfig.SharePlatformType.QQ_FRIEND);

        // Types 0, 3 and 4 use the app name as the title, type 6 uses a fixed text, and every
        // other type uses the name.
        String title;
        if (shareInfo.getShareType() == 3) {
            title = appName;
        } else if (shareInfo.getShareType() == 6) {
            title = "开播啦！";
        } else if (shareInfo.getShareType() == 0 || shareInfo.getShareType() == 4) {
            title = appName;
        } else {
            title = artist;
        }

        // Type 7 sends a local-image bundle, which carries no summary or title. Every other type
        // sends req_type 1 with the site, summary, link, image and title.
        if (shareInfo.getShareType() == 7) {
            fillLocalImageBundle(bundle, shareInfo, appName);
        } else {
            LogUtils.debug(TAG,
                    "QQShare.SHARE_TO_QQ_TYPE_DEFAULT:1"
                            + "\n appName:" + appName
                            + "\n message:" + summery
                            + "\n shareInfo.getWebUrl():" + shareInfo.getWebUrl()
                            + "\n shareInfo.getShareImageUrl():" + shareInfo.getDescription()
                            + "\n shareInfo.getLoacalImagePath():" + shareInfo.getLocalFilePath()
                            + "\n artist:" + title
                            + "\n appName:" + appName);
            bundle.putInt("req_type", 1);
            bundle.putString("site", appName);
            bundle.putString("summary", summery);
            bundle.putString("targetUrl", shareInfo.getWebUrl());
            // The imageUrl key is filled from getDescription, which the debug log above labels as
            // the share image URL.
            bundle.putString("imageUrl", shareInfo.getDescription());
            bundle.putString("title", title);
            bundle.putString("appName", appName);
        }
        return bundle;
    }

    /**
     * Reads the "share" JSON from the cached properties, picks the section for the share type (6,
     * 0, 4, or 2 and 3), and returns its "qq_friend" content. For type 0 the content is used as a
     * format string with the nickname and room id, and for types 2 and 3 with the nickname only.
     * For example, content "%s live in %s" with nickname "Ann" and room 88 gives "Ann live in 88".
     * A missing section makes the next call throw, and the catch prints it, so null is returned;
     * any other type also returns null.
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
                        JSONObject qqFriendJson = liveOpenJson.optJSONObject("qq_friend");
                        sharedString = qqFriendJson.optString("content");
                    } else if (shareInfo.getShareType() == 0) {
                        JSONObject liveRoomJson = shareJson.optJSONObject("live_room_share");
                        JSONObject qqFriendJson = liveRoomJson.optJSONObject("qq_friend");
                        String content = qqFriendJson.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            sharedString = String.format(content, shareInfo.getNickName(), shareInfo.getRoomId());
                        }
                    } else if (shareInfo.getShareType() == 4) {
                        JSONObject liveRoomJson = shareJson.optJSONObject("user_upgrade_share");
                        JSONObject qqFriendJson = liveRoomJson.optJSONObject("qq_friend");
                        sharedString = qqFriendJson.optString("content");
                    } else if (shareInfo.getShareType() == 2 || shareInfo.getShareType() == 3) {
                        JSONObject liveRoomJson = shareJson.optJSONObject("activity_or_sign_share");
                        JSONObject qzoneJson = liveRoomJson.optJSONObject("qq_friend");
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
     * Posts the result to the activity's UI thread, so the callback runs there whatever thread the
     * SDK listener is called on. A null callback drops the result.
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

    /**
     * Shares a local image with req_type 5, and adds cflag 1 only when hiddenShareFlagType is 0.
     * The callback passed to notifyCallback here is null, so the outcome goes out only as an
     * ISSUE_QQ_SHARE_FINISH notification. That notification carries 0 for success, -2 for cancel
     * and -1 for error.
     */
    public void shareLocalImage(String localImagePath, int hiddenShareFlagType) {

        final Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", localImagePath);
        bundle.putString("appName", activity.getString(R.string.app_name));
        bundle.putInt("req_type", 5);
        if (hiddenShareFlagType == 0) {
            bundle.putInt("cflag", 1);
        }
        tencent.shareToQQ(activity, bundle, new IUiListener() {

            @Override
            public void onCancel() {
                notifyCallback(null, new ShareResult(2, "QQ分享已取消!"));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QQ_SHARE_FINISH, -2);
            }

            @Override
            public void onComplete(Object response) {
                notifyCallback(null, new ShareResult(1, "QQ分享成功!"));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QQ_SHARE_FINISH, 0);
            }

            @Override
            public void onError(UiError error) {
                notifyCallback(null, new ShareResult(0, activity.getString(getErrorMessageId(error.errorCode))));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QQ_SHARE_FINISH, -1);
            }
        });
    }

    /**
     * Builds the same local-image request as shareLocalImage, but takes the path from shareInfo's
     * local file path and adds cflag only when its share value is 0.
     */
    private void fillLocalImageBundle(Bundle bundle, ShareInfoResult shareInfo, String appName) {
        bundle.putString("imageLocalUrl", shareInfo.getLocalFilePath());
        bundle.putString("appName", appName);
        bundle.putInt("req_type", 5);
        if (shareInfo.getShareValue() == 0) {
            bundle.putInt("cflag", 1);
        }
    }
}
