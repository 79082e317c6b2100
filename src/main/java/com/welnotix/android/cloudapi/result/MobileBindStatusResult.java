/*
 * Reports one boolean read from JSON key mobileBind through accessors named getBind and setBind.
 * It stays false unless set.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class MobileBindStatusResult extends BaseResult {

    private static final long serialVersionUID = 4910869320159033402L;

    @SerializedName("mobileBind")
    private boolean mobileBind;

    public boolean getBind() {
        return mobileBind;
    }

    public void setBind(boolean bind) {
        mobileBind = bind;
    }
}
