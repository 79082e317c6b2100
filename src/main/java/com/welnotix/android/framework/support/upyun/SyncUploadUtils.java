/*
 * Blocks while it posts one local file to one of two upload paths on the API host, with the access
 * token in the query string, then reads the JSON reply for the saved address. The cases it handles
 * (an empty path, no result, an empty body or a parse error) yield an empty string rather than
 * null.
 */
package com.welnotix.android.framework.support.upyun;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 同步上传文件到自家服务器（须在后台线程调用），返回文件地址，失败时返回空字符串。
 */
public final class SyncUploadUtils {
    private static final String TAG = "SyncUploadUtils";
    private static final String PATH_UPLOAD_FILE = "/qiniu/upload_pic";
    private static final String PATH_UPLOAD_VIDEO = "/qiniu/upload_video";

    private SyncUploadUtils() {
    }

    /** 上传图片或语音等文件，返回地址（data.pic_url 或 data.url） */
    public static String uploadFile(String accessToken, String filePath) {
        return upload(APIConfig.getApiUrl() + PATH_UPLOAD_FILE + "?access_token=" + accessToken, filePath);
    }

    /** 上传视频，返回地址 */
    public static String uploadVideo(String accessToken, String filePath) {
        return upload(APIConfig.getApiUrl() + PATH_UPLOAD_VIDEO + "?access_token=" + accessToken, filePath);
    }

    private static String upload(String url, String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        HttpRequest.HttpRequestResult result = HttpRequest.uploadFile(url, filePath);
        if (result == null) {
            return "";
        }
        try {
            String text = StringUtils.streamToString(result.getStream());
            if (StringUtils.isEmpty(text)) {
                return "";
            }
            JSONObject json = new JSONObject(text);
            // The address is data.pic_url, else data.url, and without a data object the top-level
            // url. E.g. {"data":{"url":"u"}} gives "u".
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return json.optString("url", "");
            }
            String address = data.optString("pic_url", "");
            return address.isEmpty() ? data.optString("url", "") : address;
        } catch (Exception e) {
            LogUtils.error(TAG, "upload " + filePath + " failed: " + e);
            return "";
        } finally {
            // Closing in finally covers the early return on an empty body and the catch; result is
            // known non-null here.
            result.close();
        }
    }
}
