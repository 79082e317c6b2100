/*
 * Shared base for the platform share classes. It holds an access token and its expiry, maps SDK
 * error codes to string resources, and reports share events to analytics. shareAsync runs the
 * subclass's doShare on a background task and hands its return value to dispatchResult. By default
 * dispatchResult passes that value to the callback when one is given. Subclasses can override
 * dispatchResult to start the actual share from state that doShare stored, so doShare must run
 * before dispatchResult. parseAuthBundle fills the token fields from an authorization Bundle.
 */
package com.elvedor.android.wxapi.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
import com.zallevan.android.R;

import org.json.JSONObject;

public abstract class BaseApi {

    public static final int RESULT_OK = 0;
    public static final int ERROR_ACTIVITY_NULL = -1;
    public static final int ERROR_ACTIVITY_FAILED = -2;
    public static final int ERROR_RESULT_FAILED = -3;
    public static final int ERROR_RESULT_NULL = -4;
    public static final int ERROR_FILE_INVALID = -5;
    public static final int ERROR_IMAGE_INVALID = -6;
    public static final int ERROR_UNKNOWN = -7;
    public static final int ERROR_FILE_MISSING = -8;
    public static final int ERROR_FILE_UNREADABLE = -9;
    public static final int ERROR_NO_SDCARD = -10;

    /**
     * A positive code that getErrorMessageId groups with ERROR_NO_SDCARD, so both 1 and -10 give
     * the no-SD-card message.
     */
    private static final int TYPE_NO_SDCARD = 1;

    protected String accessToken;
    protected long expiresIn;

    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Builds a JSON event and tracks it under the name "share". Share type 0 adds the room and
     * star ids only when they are positive, plus the star nickname and, when set, the video
     * channel. Types 6, 7, 2, 3 and 4 add only their share_type, and any other type sends no
     * share_type. Any exception, such as one from a null shareInfo or type, is printed and
     * swallowed, so a reporting failure does not reach the caller.
     */
    public static void reportShareEvent(ShareInfoResult shareInfo, SensorsConfig.SharePlatformType type) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (shareInfo.getShareType() == 0) {
                jsonObject.put("share_type", SensorsConfig.ShareType.LIVE.getValue());

                // roomId is filled from getStarId and starId from getOwnerId, each sent as a
                // string.
                if (LiveCommonData.getStarId() > 0) {
                    jsonObject.put("roomId", String.valueOf(LiveCommonData.getStarId()));
                }
                if (LiveCommonData.getOwnerId() > 0) {
                    jsonObject.put("starId", String.valueOf(LiveCommonData.getOwnerId()));
                }
                jsonObject.put("starName", LiveCommonData.getStarNickName());
                if (!TextUtils.isEmpty(SensorsConfig.videoChannel)) {
                    jsonObject.put("videoChannel", SensorsConfig.videoChannel);
                }
            } else if (shareInfo.getShareType() == 6) {
                jsonObject.put("share_type", SensorsConfig.ShareType.LIVE_START.getValue());
            } else if (shareInfo.getShareType() == 7) {
                jsonObject.put("share_type", SensorsConfig.ShareType.LIVE_END.getValue());
            } else if (shareInfo.getShareType() == 2) {
                jsonObject.put("share_type", SensorsConfig.ShareType.SIGN.getValue());
            } else if (shareInfo.getShareType() == 3) {
                jsonObject.put("share_type", SensorsConfig.ShareType.ACTIVITY.getValue());
            } else if (shareInfo.getShareType() == 4) {
                jsonObject.put("share_type", SensorsConfig.ShareType.USER_UPGRADE.getValue());
            }

            // The user id is sent as a string and only when positive; client_type and
            // sharePlatform are added on every call that gets this far.
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            jsonObject.put("client_type", "Android");
            jsonObject.put("sharePlatform", type.getValue());

            SensorsUtils.track2("share", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This default delivery hands the result straight to the callback, and a null callback drops
     * it.
     */
    protected void dispatchResult(final ApiCallback callback, final ShareResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Runs on the background task started by shareAsync; its return value becomes the result
     * passed to dispatchResult.
     */
    protected abstract ShareResult doShare(final ShareInfoResult shareInfo, final ApiCallback callback);

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * Null here; the platform subclasses override it with their own value.
     */
    public String getTokenKey() {
        return null;
    }

    public boolean isAuthRequired() {
        return false;
    }

    public boolean isExpired() {
        return (System.currentTimeMillis() + (expiresIn * MILLIS_PER_SECOND) <= System.currentTimeMillis());
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * processInBackground calls doShare and handleResult then calls dispatchResult, in that order
     * for each task. This order lets a subclass store its input in doShare and read it in
     * dispatchResult.
     */
    public final void shareAsync(final ShareInfoResult shareInfo, final ApiCallback callback) {
        TaskScheduler.executeTask(new TaskScheduler.Task(null) {

            @Override
            protected Object processInBackground(Object params) {
                return doShare(shareInfo, callback);
            }

            @Override
            protected void handleResult(Object result) {
                dispatchResult(callback, (ShareResult) result);
            }
        });
    }

    /**
     * A missing or non-numeric expires_in makes Long.parseLong throw NumberFormatException, which
     * is printed. In that case the token is still set, while expiresIn keeps its earlier value.
     * The bundle itself must not be null.
     */
    protected void parseAuthBundle(Bundle bundle) {
        String token = bundle.getString("access_token");
        String expiresIn = bundle.getString("expires_in");
        setAccessToken(token);
        try {
            setExpiresIn(Long.parseLong(expiresIn));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an error code to a string resource id. The SD-card codes share one message, the file
     * and image codes share another, and the result and activity codes share a third. Any other
     * code, RESULT_OK included, gets the generic share_failed text; for example, -8 gives
     * qq_share_fail_file_is_wrong.
     */
    protected int getErrorMessageId(int errorCode) {
        int messageId;
        switch (errorCode) {
            case ERROR_NO_SDCARD:
            case TYPE_NO_SDCARD:
                messageId = R.string.qq_share_fail_no_sdcard;
                break;
            case ERROR_IMAGE_INVALID:
            case ERROR_FILE_INVALID:
            case ERROR_FILE_MISSING:
            case ERROR_FILE_UNREADABLE:
                messageId = R.string.qq_share_fail_file_is_wrong;
                break;
            case ERROR_RESULT_NULL:
            case ERROR_RESULT_FAILED:
            case ERROR_ACTIVITY_FAILED:
            case ERROR_ACTIVITY_NULL:
                messageId = R.string.qq_share_fail_return_activity_null;
                break;
            default:
                messageId = R.string.share_failed;
                break;
        }
        return messageId;
    }

}
