/*
 * Holds the outcome of one fight: whether it succeeded, a level and a box name. The fields are
 * package-private, so classes in this package can read them without the getters.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class BeatMonsterResult implements Serializable {

    private static final long serialVersionUID = -1908401200926630999L;
    boolean success;
    int level;
    String boxName;

    public String getBoxName() {
        return boxName;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
