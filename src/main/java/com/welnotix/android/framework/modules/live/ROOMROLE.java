/*
 * Says whether the current user pulls the stream as the host or as audience.
 */
package com.welnotix.android.framework.modules.live;

/**
 * 拉流时在房间里的身份：主播或观众
 */
public enum ROOMROLE {
    ANCHOR,
    AUDIENCE
}
