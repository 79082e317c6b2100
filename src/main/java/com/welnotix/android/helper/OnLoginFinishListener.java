/*
 * A callback pair for the outcome of a login attempt.
 */
package com.welnotix.android.helper;

import com.welnotix.android.sdk.lib.request.BaseResult;

public interface OnLoginFinishListener {

    public void onLoginSucceeded();

    public void onLoginFailed(BaseResult errorResult);
}
