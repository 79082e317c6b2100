/*
 * Binds the generic list result to FamilyTopic elements, adding no fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyTopic;

/**
 * 家族话题列表
 */
public class FamilyTopicListResult extends DataListResult<FamilyTopic> {
    private static final long serialVersionUID = 1L;

}
