package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

/**
 * 好友关系确认
 */
public class FriendConfirmResult extends DataResult<FriendConfirmResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

    }
}
