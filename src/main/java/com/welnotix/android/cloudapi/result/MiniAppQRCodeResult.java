/*
 * Carries the mini-program code response: Gson fills QRCodeUrl from the qr_code_url key, and
 * getQRCodeUrl hands that string to callers.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 小程序码
 */
public class MiniAppQRCodeResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("qr_code_url")
    private String QRCodeUrl;

    public String getQRCodeUrl() {
        return QRCodeUrl;
    }
}
