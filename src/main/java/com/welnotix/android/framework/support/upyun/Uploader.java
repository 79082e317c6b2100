/*
 * Uploads one local file in a single blocking call. It checks its inputs, builds a multipart form
 * with policy, signature and the file, posts it to API_HOST followed by the bucket name through
 * the shared HTTP client, and reads the JSON reply. Failures in the checks and during the request
 * surface as UpYunException, with -1 for bad input, I/O or parse errors.
 */
package com.welnotix.android.framework.support.upyun;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.FileUtils;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 又拍云表单上传（同步，须在后台线程调用）。
 * <p>
 * policy 与 signature 由服务端签好；文件以 multipart 表单 POST 到 {@code API_HOST/bucket}，
 * 成功时返回保存后的地址（响应中的 url）。
 */
public final class Uploader {
    public static final String API_HOST = "https://v0.api.upyun.com/";

    private Uploader() {
    }

    public static String upload(String policy, String signature, String bucket, String filePath) throws UpYunException {
        if (policy == null || signature == null || bucket == null) {
            throw new UpYunException(-1, "policy, signature and bucket are required");
        }
        File file = filePath == null ? null : new File(filePath);
        // A null path or a directory is rejected before any request is made.
        if (file == null || !file.isFile()) {
            throw new UpYunException(-1, "file not found: " + filePath);
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("policy", policy)
                .addFormDataPart("signature", signature)
                .addFormDataPart("file", FileUtils.getFileName(filePath),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(API_HOST + bucket).post(body).build();
        Response response = null;
        try {
            response = HttpRequest.getClient().newCall(request).execute();
            String text = response.body() == null ? "" : response.body().string();
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            // Success needs both a 2xx status and code 200, where code falls back to the HTTP
            // status when the body has none. HTTP 200 with {"code":403} throws with 403, and an
            // empty 200 body returns null since there is no url.
            int code = json.optInt("code", response.code());
            if (!response.isSuccessful() || code != 200) {
                throw new UpYunException(code, json.optString("message", "upload failed"));
            }
            return json.optString("url", null);
        } catch (UpYunException e) {
            // Rethrown as is, so its code is not replaced by -1 in the catch below.
            throw e;
        } catch (Exception e) {
            throw new UpYunException(-1, String.valueOf(e.getMessage()));
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
