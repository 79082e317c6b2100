package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Audience;

/**
 * 观众列表
 */
public class AudienceListResult extends DataResult<Audience> {
    private static final long serialVersionUID = 1L;

    /**
     * Never null, so the user list and counts can be read directly.
     */
    @Override
    public Audience getData() {
        if (mData == null) {
            mData = new Audience();
        }
        return mData;
    }
}
