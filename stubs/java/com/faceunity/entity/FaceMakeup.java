// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// a makeup look: its name and icon resources and its parts.
package com.faceunity.entity;

import java.util.List;

public class FaceMakeup {
    private final List<MakeupItem> makeupItems;
    private final int nameId;
    private final int iconId;

    public FaceMakeup(List<MakeupItem> makeupItems, int nameId, int iconId) {
        this.makeupItems = makeupItems;
        this.nameId = nameId;
        this.iconId = iconId;
    }

    public List<MakeupItem> getMakeupItems() {
        return makeupItems;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }
}
