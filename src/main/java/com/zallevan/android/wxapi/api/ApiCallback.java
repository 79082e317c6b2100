/*
 * Callback that receives the outcome of a share as a ShareResult.
 */
package com.zallevan.android.wxapi.api;

import com.zallevan.android.wxapi.ShareResult;

public interface ApiCallback {
    void onShareResult(ShareResult result);
}
