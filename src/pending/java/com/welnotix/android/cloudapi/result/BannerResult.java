package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Banner;

/**
 * 广告位列表
 */
public class BannerResult extends DataListResult<Banner> {
    private static final long serialVersionUID = 1L;

}
