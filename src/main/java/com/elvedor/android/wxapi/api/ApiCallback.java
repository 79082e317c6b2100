/*
 * Callback interface through which a share operation reports its ShareResult.
 */
package com.elvedor.android.wxapi.api;

import com.elvedor.android.wxapi.ShareResult;

public interface ApiCallback {
    void onResult(ShareResult result);
}
