/*
 * Result model for an invite code lookup, holding the code, a nickname, a promoter flag and a
 * status number.
 */
package com.welnotix.android.sdk.lib.request;

public class InviteCodeResult extends BaseResult {

    /**
     * The accessors use camel-case names while the fields keep their underscore names.
     */
    private String invite_code;
    private String nickname;
    private boolean promoter;
    /**
     * Defaults to 0 when the JSON omits it.
     */
    private int status;

    public String getInviteCode() {
        return invite_code;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPromoter() {
        return promoter;
    }

    public void setInviteCode(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPromoter(boolean promoter) {
        this.promoter = promoter;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
