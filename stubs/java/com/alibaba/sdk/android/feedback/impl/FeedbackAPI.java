// Stand-in for Aliyun's feedback SDK com.alibaba.sdk.android.feedback.impl.FeedbackAPI. Its feedback
// screen is a page of Aliyun's service, which is not here: init records nothing, opening the screen only
// logs that it is unavailable, and no feedback activity is ever open (activity stays null).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";

    /** The open feedback activity, or null. */
    public static Activity activity;

    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void openFeedbackActivity() {
        Log.w(TAG, "feedback screen is not available in this build");
    }
}
