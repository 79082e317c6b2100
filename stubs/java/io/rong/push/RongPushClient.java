// Stand-in for RongCloud's io.rong.push.RongPushClient (the push SDK). The config is kept; no push
// channel is registered, so no notification ever arrives.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}
