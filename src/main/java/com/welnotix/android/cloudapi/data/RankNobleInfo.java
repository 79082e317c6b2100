/*
 * Holds a level and a senior flag in package-private fields, so classes in this package can read
 * or write them without going through the accessors.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class RankNobleInfo implements Serializable {

    int level;
    boolean senior;

    public int getLevel() {
        return level;
    }

    public boolean isSenior() {
        return senior;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSenior(boolean senior) {
        this.senior = senior;
    }
}
