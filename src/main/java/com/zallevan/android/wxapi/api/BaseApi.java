/*
 * Base class for share platforms. shareAsync runs the subclass's doShare through TaskScheduler and
 * passes its ShareResult to notifyCallback, which subclasses may override to change how or when
 * results are delivered. It also keeps an access token and its lifetime in seconds, both parsed
 * from an auth bundle, and maps error codes to string resources. The static reportShare sends one
 * analytics event per share, with fields chosen by share type.
 */
package com.zallevan.android.wxapi.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;

import org.json.JSONObject;

/**
 * 分享接口基类
 *
 */

public abstract class BaseApi {
    /**操作成功.*/
    public static final int CODE_SUCCESS = 0;
    /**操作失败,activity为null.*/
    public static final int CODE_ERR_ACTIVITY_NULL = -1;
    /**操作失败,参数错误.*/
    public static final int CODE_ERR_PARAM = -2;
    /**操作失败,分享失败.*/
    public static final int CODE_ERR_SHARE_FAILED = -3;
    /**操作失败,返回Activity结果为空.*/
    public static final int CODE_ERR_RETURN_FAILED = -4;
    /**操作失败,文件异常.*/
    public static final int CODE_ERR_FILE_WRONG = -5;
    /**操作失败,文件无效.*/
    public static final int CODE_ERR_FILE_INVALID = -6;
    /**操作失败,应用未安装 .*/
    public static final int CODE_ERR_NOT_INSTALLED = -7;
    /** 操作失败 ,图片大小.*/
    public static final int CODE_ERR_IMAGE_SIZE = -8;
    /** 操作失败。没有设定图片路径.*/
    public static final int CODE_ERR_IMAGE_MISSING = -9;
    /** 操作失败 没有sdcard.*/
    public static final int CODE_NO_SDCARD = -10;
    /** 图片保存失败.*/
    private static final int CODE_IMAGE_SAVE_FAILED = 1;
    /**每秒的毫秒数*/
    private static final int MILLIS_PER_SECOND = 1000;

    /** access_token.*/
    protected String accessToken;
    /** access_token 有效期(秒). */
    protected long expiresIn;

    /**
     * 上报分享.
     */
    public static void reportShare(ShareInfoResult shareInfo, SensorsConfig.SharePlatformType sharePlatformType) {
        // Any exception while building or sending the event is caught and printed, so reporting
        // cannot break the caller. This includes a null shareInfo or platform type.
        try {
            JSONObject data = new JSONObject();

            //直播间分享统计
            if (shareInfo.getType() == 0) {

                // Live room shares add the room and star fields only when those IDs are positive,
                // and the video channel only when it is non-empty.
                data.put("share_type", SensorsConfig.ShareType.LIVE.getValue());

                if (LiveCommonData.getStarId() > 0) {
                    data.put("roomId", String.valueOf(LiveCommonData.getStarId()));
                }

                if (LiveCommonData.getOwnerId() > 0) {
                    data.put("starId", String.valueOf(LiveCommonData.getOwnerId()));
                }

                data.put("starName", LiveCommonData.getStarNickName());
                if (!TextUtils.isEmpty(SensorsConfig.videoChannel)) {
                    data.put("videoChannel", SensorsConfig.videoChannel);
                }

                //开播分享成功
            } else if (shareInfo.getType() == 6) {
                data.put("share_type", SensorsConfig.ShareType.LIVE_START.getValue());

                //直播结束页分享
            } else if (shareInfo.getType() == 7) {
                data.put("share_type", SensorsConfig.ShareType.LIVE_END.getValue());

                //签到成功分享统计
            } else if (shareInfo.getType() == 2) {
                data.put("share_type", SensorsConfig.ShareType.SIGN.getValue());

                //活动分享统计
            } else if (shareInfo.getType() == 3) {
                data.put("share_type", SensorsConfig.ShareType.ACTIVITY.getValue());

                //用户升级分享统计
            } else if (shareInfo.getType() == 4) {

                data.put("share_type", SensorsConfig.ShareType.USER_UPGRADE.getValue());
            }

            // Share types other than 0, 2, 3, 4, 6 and 7 (such as 1) add no share_type, but this
            // user field and the fields below are still sent.
            if (UserUtils.getUserId() > 0) {
                data.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }

            data.put("client_type", "Android");
            data.put("sharePlatform", sharePlatformType.getValue());
            SensorsUtils.track2("share", data);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调通知.
     */
    protected void notifyCallback(ApiCallback callback, ShareResult result) {
        // A null callback drops the result silently.
        if (callback != null) {
            callback.onShareResult(result);
        }
    }

    /**
     * 获取accessToken.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取accessToken有效期.
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * 是否过期.
     */
    public boolean isExpired() {
        boolean result = System.currentTimeMillis() + expiresIn * MILLIS_PER_SECOND <= System.currentTimeMillis();
        return result;
    }

    /**
     * 向Api设置access_token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 向Api设置access_token的失效时间.
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * 分享资源文件至第三方平台.
     *
     * @param shareInfo
     *            shareInfo
     * @param callback
     *            callback
     */
    public final void shareAsync(final ShareInfoResult shareInfo, final ApiCallback callback) {
        // doShare runs in processInBackground. Its return value, possibly null, is cast to
        // ShareResult and handed to notifyCallback in handleResult, so a subclass that overrides
        // notifyCallback can act in this second step.
        TaskScheduler.executeTask(new TaskScheduler.Task(null) {
            @Override
            protected Object processInBackground(Object object) {
                return doShare(shareInfo, callback);
            }

            @Override
            protected void handleResult(Object object) {
                notifyCallback(callback, (ShareResult) object);
            }
        });
    }

    /**
     * 第三方平台是否需要登录认证.
     *
     * @return boolean
     */
    public boolean requiresLogin() {
        // Always false here; a subclass must override it to require login.
        boolean authRequirred = false;
        return authRequirred;
    }

    /**
     * 解析第三方平台认证返回数据.
     *
     * @param loginBundle
     *            loginBundle
     */
    protected void parseAuthBundle(Bundle loginBundle) {
        // The token is stored even when expires_in is missing or not a number. In that case
        // parseLong throws NumberFormatException, which is printed, and expiresIn keeps its old
        // value. For example, "7200" sets expiresIn to 7200 seconds.
        String authorizationCode = loginBundle.getString("access_token");
        String expiresIn = loginBundle.getString("expires_in");
        setAccessToken(authorizationCode);
        try {
            long expiresInLong = Long.parseLong(expiresIn);
            setExpiresIn(expiresInLong);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * 执行分享.
     */
    protected abstract ShareResult doShare(final ShareInfoResult shareInfo, final ApiCallback callback);

    /**
     * 获取平台名称.
     *
     * @return String
     */
    public String getPlatformName() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * 根据错误结果码获取错误文本描述.
     *
     * @param code
     *            int
     * @return int
     */
    protected int getErrorStringRes(int code) {
        // The initial value is always replaced by one of the switch branches.
        int result = R.string.qq_share_fail_return_activity_null;
        // Codes are grouped by cause: file and image errors, parameter and activity errors, and
        // save or storage errors. Any other value, such as CODE_ERR_NOT_INSTALLED (-7) or
        // CODE_SUCCESS (0), yields the generic share_failed text.
        switch (code) {
        case CODE_ERR_FILE_INVALID:
        case CODE_ERR_FILE_WRONG:
        case CODE_ERR_IMAGE_MISSING:
        case CODE_ERR_IMAGE_SIZE:
            result = R.string.qq_share_fail_file_is_wrong;
            break;
        case CODE_ERR_PARAM:
        case CODE_ERR_RETURN_FAILED:
        case CODE_ERR_SHARE_FAILED:
        case CODE_ERR_ACTIVITY_NULL:
            result = R.string.qq_share_fail_return_activity_null;
            break;
        // CODE_IMAGE_SAVE_FAILED is 1, the only positive code here, so a raw value of 1 lands in
        // this branch.
        case CODE_IMAGE_SAVE_FAILED:
        case CODE_NO_SDCARD:
            result = R.string.qq_share_fail_no_sdcard;
            break;
        default:
            result = R.string.share_failed;
            break;
        }
        return result;
    }
}
