// Stand-in for the Sobot customer-service SDK's com.sobot.chat.api.apiUtils.SobotBaseUrl: the address of
// the Sobot server. It is only kept; nothing talks to it here.
package com.sobot.chat.api.apiUtils;

public class SobotBaseUrl {
    private static String apiHost;

    public static void setApi_Host(String host) {
        apiHost = host;
    }
}
