// Stand-in for RongCloud IMKit's io.rong.imkit.resend.ResendManager, which queues failed messages to
// send again after reconnecting. Nothing connects here, so nothing is queued.
package io.rong.imkit.resend;

public class ResendManager {
    private static final ResendManager INSTANCE = new ResendManager();

    public static ResendManager getInstance() {
        return INSTANCE;
    }

    public boolean needResend(int messageId) {
        return false;
    }
}
