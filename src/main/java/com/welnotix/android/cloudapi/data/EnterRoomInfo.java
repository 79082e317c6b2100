/*
 * Mutable holder of an id, an enable flag, an icon id and a background color, all set together by
 * the only constructor and changeable through the setters.
 */
package com.welnotix.android.cloudapi.data;

public class EnterRoomInfo {
    private boolean enable;
    private int id;
    private int iconId;
    private int bgColor;
    
    /**
     * The argument order is id, enable, iconId, bgColor; iconId and bgColor are both ints, so
     * swapping them still compiles.
     */
    public EnterRoomInfo(int id, boolean enable, int iconId, int bgColor){
        this.id = id;
        this.enable = enable;
        this.iconId = iconId;
        this.bgColor = bgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
