// Stand-in for the Shumei anti-fraud SDK (com.ishumei.smantifraud), which no registry here serves
// and whose device fingerprinting is native. The device id is issued by Shumei's server, which
// isn't here: create() records the options and getDeviceId() answers "" (no id issued).
package com.ishumei.smantifraud;

import android.content.Context;

public class SmAntiFraud {
    private static SmOption sOption;

    private SmAntiFraud() {
    }

    public static synchronized void create(Context context, SmOption option) {
        sOption = option;
    }

    public static String getDeviceId() {
        return "";
    }

    /** The set-up options: organisation, app id and channel. */
    public static class SmOption {
        private String organization;
        private String appId;
        private String channel;

        public SmOption() {
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
}
