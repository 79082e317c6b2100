/*
 * Holds one int role, which defaults to ROLE_DEFAULT (0) and is meant to take one of the ROLE_
 * constants; setRole and the int constructor store any value without checking it.
 */
package com.welnotix.android.framework.support.im;

public class ImRoleInfo {
    public static final String GAME_KEY = "game";
    public static final String GAME_TYPE = "game";
    public static final int ROLE_FIRST = 1;
    public static final int ROLE_SECOND = 2;
    public static final int ROLE_THIRD = 3;
    public static final int ROLE_DEFAULT = 0;
    private int role = ROLE_DEFAULT;

    public ImRoleInfo() {
        role = ROLE_DEFAULT;
    }

    public ImRoleInfo(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
