// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry here serves. Payment goes
// through the Alipay client or Alipay's cashier page, neither of which is here: pay() returns at
// once with result status 6001 (payment not completed, cancelled), so nothing is ever paid. The
// result keeps the SDK's "resultStatus={..};memo={..};result={..}" form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity mActivity;

    public PayTask(Activity activity) {
        this.mActivity = activity;
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={payment not completed};result={}";
    }
}
