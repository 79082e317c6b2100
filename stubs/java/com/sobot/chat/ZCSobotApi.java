// Stand-in for the Sobot customer-service SDK's com.sobot.chat.ZCSobotApi. The SDK's chat screen talks to
// the Sobot service, which is not here: init records nothing, and opening the chat only logs that the
// service is unavailable.
package com.sobot.chat;

import android.content.Context;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class ZCSobotApi {
    private static final String TAG = "ZCSobotApi";

    public static void initSobotSDK(Context context, String appkey, String partnerid) {
    }

    public static void openZCChat(Context context, Information info) {
        Log.w(TAG, "customer-service chat is not available in this build");
    }
}
