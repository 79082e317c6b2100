/*
 * DataResult whose Data class declares no fields, so Gson drops any contents found under "data".
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

/**
 * 调试房间
 */
public class DebugRoomResult extends DataResult<DebugRoomResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

    }
}
