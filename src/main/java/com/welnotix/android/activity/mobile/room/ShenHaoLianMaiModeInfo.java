package com.welnotix.android.activity.mobile.room;

/**
 * Mic-link state of a 神豪 room seat, posted with ISSUE_SHENHAO_LIANMAI_MODE when the user goes
 * on the mic: the seat, whether the user owns the room, video or voice only, and whether the
 * session is running.
 */
public class ShenHaoLianMaiModeInfo {

    private int pos;
    private boolean roomOwner;
    private boolean videoMode;
    private boolean sessionActive;

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setRoomOwner(boolean roomOwner) {
        this.roomOwner = roomOwner;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }
}
