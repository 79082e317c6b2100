// Stand-in for RongCloud's io.rong.push.PushType: the channel a push notification came through.
package io.rong.push;

public enum PushType {
    RONG("RONG"),
    HUAWEI("HW"),
    XIAOMI("MI"),
    GOOGLE_FCM("FCM"),
    MEIZU("MEIZU"),
    VIVO("VIVO"),
    OPPO("OPPO"),
    UNKNOWN("UNKNOWN");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
