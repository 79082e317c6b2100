// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// the makeup looks the beauty panel offers. The stand-in offers "none" and one look; the renderer has no
// makeup bundles (no licence), so the look has no parts. Names and icons are resources of this stand-in
// (stubs/res, in com.faceunity.R), looked up by name because this module is compiled before R exists.
package com.faceunity.ui.entity;

import androidx.core.util.Pair;

import com.faceunity.entity.FaceMakeup;
import com.faceunity.entity.MakeupItem;
import com.sensetime.data.BeautyBaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FaceMakeupEnum {
    private static final int NAME_NONE = resId("string", "fu_makeup_none");
    private static final int NAME_NATURAL = resId("string", "fu_makeup_natural");
    private static final int ICON_NONE = resId("drawable", "fu_makeup_icon_none");
    private static final int ICON_NATURAL = resId("drawable", "fu_makeup_icon_natural");

    /** Default intensity of each look, by its name resource. */
    public static final Map<Integer, Float> MAKEUP_INTENSITIES = new HashMap<>();
    /** Beauty setting each look brings along, by its name resource (none here). */
    public static final Map<Integer, Pair<BeautyBaseData, Float>> MAKEUP_EFFECTS = new HashMap<>();

    static {
        MAKEUP_INTENSITIES.put(NAME_NONE, 1.0f);
        MAKEUP_INTENSITIES.put(NAME_NATURAL, 0.7f);
    }

    private FaceMakeupEnum() {
    }

    public static List<FaceMakeup> getDefaultFaceMakeups() {
        List<FaceMakeup> makeups = new ArrayList<>(2);
        makeups.add(new FaceMakeup(Collections.<MakeupItem>emptyList(), NAME_NONE, ICON_NONE));
        makeups.add(new FaceMakeup(new ArrayList<MakeupItem>(), NAME_NATURAL, ICON_NATURAL));
        return makeups;
    }

    private static int resId(String type, String name) {
        try {
            return Class.forName("com.faceunity.R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
