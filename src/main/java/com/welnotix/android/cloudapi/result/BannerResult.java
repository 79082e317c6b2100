package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Banner;

/**
 * 广告位列表
 */
public class BannerResult extends DataListResult<Banner> {
    private static final long serialVersionUID = 1L;

    /**
     * The category the banners were requested for (set by the caller, not sent by the server).
     */
    private transient long categoryId;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
