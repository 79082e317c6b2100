/*
 * Serializable record of two star ids, inviting and opposing, each paired with an int juice value,
 * with plain getters and setters and no Gson annotations.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class LianmaiPKInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps Java-serialized instances readable while the four fields
     * stay compatible.
     */
    private static final long serialVersionUID = -2864689024433827268L;
    private long inviteStarId;
    private int inviteStarJuice;
    private long vsStarId;
    private int vsStarJuice;

    public long getInviteStarId() {
        return inviteStarId;
    }

    public int getInviteStarJuice() {
        return inviteStarJuice;
    }

    public long getVsStarId() {
        return vsStarId;
    }

    public int getVsStarJuice() {
        return vsStarJuice;
    }

    public void setInviteStarId(long inviteStarId) {
        this.inviteStarId = inviteStarId;
    }

    public void setInviteStarJuice(int inviteStarJuice) {
        this.inviteStarJuice = inviteStarJuice;
    }

    public void setVsStarId(long vsStarId) {
        this.vsStarId = vsStarId;
    }

    public void setVsStarJuice(int vsStarJuice) {
        this.vsStarJuice = vsStarJuice;
    }
}
