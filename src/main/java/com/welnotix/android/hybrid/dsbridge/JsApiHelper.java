package com.welnotix.android.hybrid.dsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.sdk.lib.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared state of the page bridge: the in-memory storage of lib.storage.* and the navigateTo
 * jumps. The storage lives as long as the process; persistent values go to Preferences in the
 * actions themselves.
 */
public class JsApiHelper {

    private static final String TAG = "JsApiHelper";

    private static volatile JsApiHelper sInstance;

    private final Map<String, String> mData = new HashMap<>();

    private JsApiHelper() {
    }

    public static JsApiHelper getInstance() {
        if (sInstance == null) {
            synchronized (JsApiHelper.class) {
                if (sInstance == null) {
                    sInstance = new JsApiHelper();
                }
            }
        }
        return sInstance;
    }

    public synchronized void putData(String key, String value) {
        mData.put(key, value);
    }

    public synchronized String getData(String key) {
        return mData.get(key);
    }

    public synchronized void removeData(String key) {
        mData.remove(key);
    }

    /**
     * msg is {"url": ..., "title": ...}. A web address opens in BannerActivity; any other address
     * goes to the app that handles it, if one is installed.
     */
    public void handleNavigateTo(Activity context, Object msg) {
        if (context == null || msg == null) {
            return;
        }
        JSONObject json;
        try {
            json = msg instanceof JSONObject ? (JSONObject) msg : new JSONObject(msg.toString());
        } catch (JSONException e) {
            LogUtils.info(TAG, "navigateTo bad data: " + msg);
            return;
        }
        String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(context, BannerActivity.class);
            intent.putExtra("title", json.optString("title"));
            intent.putExtra("click_url", url);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }
}
