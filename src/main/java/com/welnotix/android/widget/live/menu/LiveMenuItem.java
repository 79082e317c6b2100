package com.welnotix.android.widget.live.menu;

/**
 * Privileged room actions a user can buy from the privilege dialog: recommend the star, mute the
 * room, tease the star and the forced kiss.
 */
public enum LiveMenuItem {
    RECOMMEND_STAR,
    SHUTUP_ROOM,
    SPOOF_STAR,
    FORCED_KISS
}
