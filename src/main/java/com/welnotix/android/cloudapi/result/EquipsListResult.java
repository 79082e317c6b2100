/*
 * DataListResult typed to EquipsEntity, one element per listed item.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.EquipsEntity;

/**
 * 道具列表
 */
public class EquipsListResult extends DataListResult<EquipsEntity> {
    private static final long serialVersionUID = 1L;

}
