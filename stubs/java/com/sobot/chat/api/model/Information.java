// Stand-in for the Sobot customer-service SDK's com.sobot.chat.api.model.Information: the options of a
// chat session (app key, user, group, which input menus show, back-button and rating behaviour).
package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * Each setter only stores its value in a private field with no getter, so nothing here reads the
 * options back, whereas the SDK's chat screen applies them.
 */
public class Information implements Serializable {
    private String app_key;
    private String partnerid;
    private String groupid;
    private String user_nick;
    private String face;
    private boolean hideMenuFile;
    private boolean hideMenuPicture;
    private boolean hideMenuCamera;
    private boolean hideMenuVedio;
    private boolean showLeftBackPop;
    private boolean showSatisfaction;

    public Information() {
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setHideMenuFile(boolean hideMenuFile) {
        this.hideMenuFile = hideMenuFile;
    }

    public void setHideMenuPicture(boolean hideMenuPicture) {
        this.hideMenuPicture = hideMenuPicture;
    }

    public void setHideMenuCamera(boolean hideMenuCamera) {
        this.hideMenuCamera = hideMenuCamera;
    }

    public void setHideMenuVedio(boolean hideMenuVedio) {
        this.hideMenuVedio = hideMenuVedio;
    }

    public void setShowLeftBackPop(boolean showLeftBackPop) {
        this.showLeftBackPop = showLeftBackPop;
    }

    public void setShowSatisfaction(boolean showSatisfaction) {
        this.showSatisfaction = showSatisfaction;
    }
}
