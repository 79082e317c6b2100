/*
 * Result model that carries an optional GamePermissionData with an expiry time and a level.
 */
package com.welnotix.android.sdk.lib.request;

import java.io.Serializable;

public class GamePermissionResult extends BaseResult {
    private GamePermissionData data;

    /**
     * Returns null when no data was set, with no lazy default here.
     */
    public GamePermissionData getData() {
        return data;
    }

    public void setData(GamePermissionData data) {
        this.data = data;
    }


    /**
     * Inner rather than static nested, so creating one with new needs an enclosing
     * GamePermissionResult. Its two fields are package-private and default to 0.
     */
    public class GamePermissionData implements Serializable {
        long expireTime;
        int level;

        public GamePermissionData() {
        }

        public long getExpireTime() {
            return this.expireTime;
        }

        public int getLevel() {
            return this.level;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
