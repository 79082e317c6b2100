/*
 * Stand-in for GuideView (com.binioter:guideview, not served; the calls follow the variant the app was built against, whose dismiss reports whether it was automatic and whose guide reports the target rectangle): a view shown beside the highlighted target, placed by anchor, fit position and offsets (dp).
 */
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    int ANCHOR_LEFT = 1;
    int ANCHOR_RIGHT = 2;
    int ANCHOR_TOP = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
