/*
 * Records a path as an ordered list of ViewPoint segments, each tagged with one of the TYPE_
 * constants that ViewPathEvaluator branches on. Calls append in call order, and getPoints returns
 * the backing list itself, not a copy.
 */
package com.welnotix.android.widget.live.animation;

import java.util.ArrayList;
import java.util.Collection;

public class ViewPath {
    public static final int TYPE_MOVE = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_QUAD = 2;
    public static final int TYPE_CUBIC = 3;

    private ArrayList<ViewPoint> points = new ArrayList<ViewPoint>();

    public void cubicTo(float c0x, float c0y, float c1x, float c1y, float x, float y) {
        // Takes both control points first and the end point last, which cubicPoint stores in x/y,
        // cx/cy and ex/ey.
        points.add(ViewPoint.cubicPoint(c0x, c0y, c1x, c1y, x, y, TYPE_CUBIC));
    }

    public Collection<ViewPoint> getPoints() {
        return points;
    }

    public void lineTo(float x, float y) {
        points.add(ViewPoint.linePoint(x, y, TYPE_LINE));
    }

    public void moveTo(float x, float y) {
        points.add(ViewPoint.movePoint(x, y, TYPE_MOVE));
    }

    public void quadTo(float cx, float cy, float x, float y) {
        points.add(ViewPoint.quadPoint(cx, cy, x, y, TYPE_QUAD));
    }

}
