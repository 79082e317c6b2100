// Stand-in for the Aliyun real-person verification SDK (com.alibaba.security.realidentity), which
// no registry here serves: the callbacks of one verification run.
package com.alibaba.security.realidentity;

public abstract class RPEventListener {
    public void onStart() {
    }

    public void onBiometricsFinish(int code) {
    }

    public abstract void onFinish(RPResult result, String code, String msg);
}
