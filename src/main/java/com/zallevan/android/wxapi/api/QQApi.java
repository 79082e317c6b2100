/*
 * Shares to QQ through the Tencent SDK on behalf of the given activity. A share takes two steps.
 * doShare only stores the ShareInfoResult in pendingShareInfo and returns null. The overridden
 * notifyCallback then builds the parameter bundle from it and calls shareToQQ, turning the SDK's
 * cancel, complete and error callbacks into ShareResult codes 2, 1 and 0 posted on the UI thread.
 * The bundle combines per-type default text, optional server-provided text from cached properties,
 * and an analytics report. shareImage is a separate local-image share that signals its outcome
 * through ISSUE_QQ_SHARE_FINISH rather than a callback.
 */
package com.zallevan.android.wxapi.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * 分享至QQ好友和空间.
 */
public class QQApi extends BaseApi {
    private static final String TAG = "QQApi";
    /**拼接在 &platform= 之后的平台标识.*/
    private static final int SHARE_CATEGORY = 4;
    /** Tencent.*/
    private Tencent tencent;
    /** Activity.*/
    private Activity activity;
    /** pending分享对象.*/
    private ShareInfoResult pendingShareInfo;

    /**
     * 构造方法.
     */
    public QQApi(String appAutority, Activity activity) {
        this.activity = activity;
        // The instance is created with the application context. A null instance aborts
        // construction with a RuntimeException naming the manifest entry to check.
        tencent = Tencent.createInstance(appAutority, activity.getApplicationContext());
        if (tencent == null) {
            throw new RuntimeException("QQZoneAuthHandler初始化Tencent失败,请检查AndroidManifest.xml文件是否添加了com.tencent.tauth.AuthActivity");
        }
    }

    @Override
    public String getPlatformName() {
        // Overrides the base class's null with an empty string.
        String result = "";

        return result;
    }

    private String buildShareText(ShareInfoResult shareInfo) {
        String ret = null;
        String share = "";
        // Server text comes from the cached properties map under "share". It is a JSON string with
        // one section per share kind, each holding a qq_friend object with a content field.
        Map map = Cache.getProperties();
        if (map != null) {
            share = (String) map.get("share");
            if (!StringUtils.isEmpty(share)) {
                // A missing section makes optJSONObject return null, so the chained call throws.
                // The catch prints it and the method returns null, leaving the default text in
                // use.
                try {
                    JSONObject jsonObject = new JSONObject(share);
                    //开播分享成功
                    if (shareInfo.getType() == 6) {
                        ret = jsonObject.optJSONObject("mobile_live_open_share").optJSONObject("qq_friend").optString("content");
                        //直播间分享统计
                    } else if (shareInfo.getType() == 0) {
                        // Live room text is a format string filled with the share content and the
                        // room ID; for example, "%s live in %s" with "host" and 88 gives "host
                        // live in 88".
                        String liveStr = jsonObject.optJSONObject("live_room_share").optJSONObject("qq_friend").optString("content");
                        if (!TextUtils.isEmpty(liveStr)) {
                            ret = String.format(liveStr, shareInfo.getContent(), shareInfo.getRoomId());
                        }
                        //用户升级分享统计
                    } else if (shareInfo.getType() == 4) {
                        ret = jsonObject.optJSONObject("user_upgrade_share").optJSONObject("qq_friend").optString("content");
                        //签到成功分享统计
                    } else if (shareInfo.getType() == 2 || shareInfo.getType() == 3) {
                        String signStr = jsonObject.optJSONObject("activity_or_sign_share").optJSONObject("qq_friend").optString("content");
                        if (!TextUtils.isEmpty(signStr)) {
                            ret = String.format(signStr, shareInfo.getContent());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Types without a section here (such as 1, 7 and 8) return null.
        return ret;
    }

    private Bundle buildShareBundle(ShareInfoResult shareInfo) {
        // A content URL ending in "&platform=" gets the platform number appended, so
        // "...&platform=" becomes "...&platform=4". shareInfo itself is modified, so a later build
        // does not append the number twice.
        if (shareInfo.getContentUrl() != null && shareInfo.getContentUrl().endsWith("&platform=")) {
            shareInfo.setContentUrl(shareInfo.getContentUrl() + SHARE_CATEGORY);
        }
        Bundle bundle = new Bundle();
        String appName = activity.getString(R.string.app_name);
        String signTo = shareInfo.getContent();
        // Empty content falls back to a fixed placeholder, which serves both as the format
        // argument and as the default title.
        if (StringUtils.isEmpty(signTo)) {
            signTo = "佚名";
        }
        String shareContent = "";
        //分享房间
        if (shareInfo.getType() == 0) {
            shareContent = activity.getResources().getString(R.string.share_star_content_txt, signTo);
        } else if (shareInfo.getType() == 1) {
            shareContent = activity.getResources().getString(R.string.share_box_content_txt, signTo);
            //活动分享
        } else if (shareInfo.getType() == 3) {
            shareContent = signTo;
            //用户升级分享
        } else if (shareInfo.getType() == 4) {
            shareContent = activity.getResources().getString(R.string.share_user_upgrade_txt);
            //开播分享成功
        } else if (shareInfo.getType() == 6) {
            shareContent = activity.getResources().getString(R.string.share_mobile_live_star_content_txt);
            //直播结束页分享
        } else if (shareInfo.getType() == 7) {
            shareContent = "";
            //主播申请开播页面分享
        } else if (shareInfo.getType() == 8) {
            shareContent = activity.getResources().getString(R.string.share_apply_mobile_live_star_content_txt);
        } else {
            shareContent = activity.getResources().getString(R.string.share_box_content_txt, signTo);
        }

        // Non-empty server text replaces the per-type default text chosen above.
        String shareText = buildShareText(shareInfo);
        if (!TextUtils.isEmpty(shareText)) {
            shareContent = shareText;
        }

        // Every bundle build reports the share to analytics as a QQ friend share, before the user
        // has completed sharing.
        BaseApi.reportShare(shareInfo, SensorsConfig.SharePlatformType.QQ_FRIEND);
        // The title starts as the share content or placeholder and is replaced for types 0, 3, 4
        // and 6; other types keep it.
        if (shareInfo.getType() == 3) {
            signTo = appName;
        } else if (shareInfo.getType() == 6) {
            signTo = "开播啦！";
        } else if (shareInfo.getType() == 0 || shareInfo.getType() == 4) {
            //分享房间或者用户升级分享默认为appName
            signTo = appName;
        }
        //直播结束页分享
        if (shareInfo.getType() == 7) {
            // Type 7 sends only the local image path and app name, so the summary and title
            // computed above are not used for it.
            putLocalImageParams(bundle, shareInfo, appName);
            //非直播结束页分享
        } else {
            LogUtils.debug(TAG, "QQShare.SHARE_TO_QQ_TYPE_DEFAULT:1\n appName:" + appName + "\n message:" + shareContent
                    + "\n shareInfo.getShareTargetUrl():" + shareInfo.getContentUrl() + "\n shareInfo.getShareImageUrl():" + shareInfo.getImageUrl()
                    + "\n shareInfo.getLoacalImagePath():" + shareInfo.getImagePath() + "\n artist:" + signTo + "\n appName:" + appName);

            // req_type 1 is the default type named in the log line above. The remaining fields
            // carry the link, image URL, summary and title.
            bundle.putInt("req_type", 1);
            bundle.putString("site", appName);
            bundle.putString("summary", shareContent);
            bundle.putString("targetUrl", shareInfo.getContentUrl());
            bundle.putString("imageUrl", shareInfo.getImageUrl());
            bundle.putString("title", signTo);
            bundle.putString("appName", appName);
        }

        return bundle;
    }

    private void dispatchResult(final ApiCallback callback, final ShareResult result) {
        // Null callbacks are skipped; all others are posted to the activity's UI thread.
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onShareResult(result);
                }
            });
        }
    }

    /**
     * 直播结束页分享本地图片.
     *
     * @param bundle
     *            bundle
     * @param shareInfo
     *            shareInfo
     * @param appName
     *            appName
     */
    private void putLocalImageParams(Bundle bundle, ShareInfoResult shareInfo, String appName) {
        bundle.putString("imageLocalUrl", shareInfo.getImagePath());
        bundle.putString("appName", appName);
        bundle.putInt("req_type", 5);
        // cflag 1 is added only when the share has no star ID (0).
        if (shareInfo.getStarId() == 0) {
            bundle.putInt("cflag", 1);
        }
    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo, ApiCallback callback) {
        // Stores the share for notifyCallback and returns null. shareAsync then passes that null
        // to notifyCallback, where the actual share starts.
        pendingShareInfo = shareInfo;

        return null;
    }

    @Override
    protected void notifyCallback(final ApiCallback callback, final ShareResult result) {
        // The result argument is ignored. doShare must have set pendingShareInfo first, because
        // buildShareBundle dereferences it.
        tencent.shareToQQ(activity, buildShareBundle(pendingShareInfo), new IUiListener() {
            @Override
            public void onCancel() {
                dispatchResult(callback, new ShareResult(2, "QQ分享已取消!"));
            }

            @Override
            public void onComplete(Object response) {
                dispatchResult(callback, new ShareResult(1, "QQ分享成功!"));
            }

            @Override
            public void onError(UiError uiError) {
                // Errors map the SDK error code to text through getErrorStringRes, so an unlisted
                // code shows the generic share failure message.
                dispatchResult(callback, new ShareResult(0, activity.getString(getErrorStringRes(uiError.errorCode))));
            }
        });
    }

    public void shareImage(String url, int shareType) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", url);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("req_type", 5);
        // A shareType of 0 adds cflag 1, matching a star ID of 0 in putLocalImageParams.
        if (shareType == 0) {
            params.putInt("cflag", 1);
        }
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                // With a null callback dispatchResult does nothing, so the outcome reaches
                // listeners only through ISSUE_QQ_SHARE_FINISH: 0 for complete, -1 for error and
                // -2 for cancel.
                dispatchResult(null, new ShareResult(2, "QQ分享已取消!"));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QQ_SHARE_FINISH, -2);
            }

            @Override
            public void onComplete(Object response) {
                dispatchResult(null, new ShareResult(1, "QQ分享成功!"));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QQ_SHARE_FINISH, 0);
            }

            @Override
            public void onError(UiError uiError) {
                dispatchResult(null, new ShareResult(0, activity.getString(getErrorStringRes(uiError.errorCode))));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_QQ_SHARE_FINISH, -1);
            }
        });
    }
}
