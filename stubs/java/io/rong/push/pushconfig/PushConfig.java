// Stand-in for RongCloud's io.rong.push.pushconfig.PushConfig: which vendor push channels to enable and
// their app ids/keys. Only kept; no vendor push service exists here.
package io.rong.push.pushconfig;

public class PushConfig {
    private String miAppId;
    private String miAppKey;
    private String meiZuAppId;
    private String meiZuAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;
    private boolean enableVivoPush;
    private boolean enableHWPush;

    private PushConfig() {
    }

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder() {
        }

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            config.meiZuAppId = appId;
            config.meiZuAppKey = appKey;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            config.oppoAppKey = appKey;
            config.oppoAppSecret = appSecret;
            return this;
        }

        public Builder enableVivoPush(boolean enable) {
            config.enableVivoPush = enable;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.enableHWPush = enable;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
