// Stand-in for RongCloud's io.rong.push.RongPushClient (the push SDK). The config is kept; no vendor
// channel is registered: the pushes come with the IM client's fetch (io.rong.imlib.RongIMClient).
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}
