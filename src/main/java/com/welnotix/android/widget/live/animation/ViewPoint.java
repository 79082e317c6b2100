/*
 * Holds one path segment for ViewPath and ViewPathEvaluator, packing its points into x/y, cx/cy
 * and ex/ey according to its type. The static factories pair each segment kind with the matching
 * constructor. The public two-argument constructor, which the evaluator uses for its results,
 * leaves type at 0, the value of TYPE_MOVE.
 */
package com.welnotix.android.widget.live.animation;

public class ViewPoint {
    public float x;
    public float y;
    float cx;
    float cy;
    float ex;
    float ey;
    int type;

    public ViewPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The type argument is stored as given; ViewPath passes TYPE_CUBIC.
     */
    public static ViewPoint cubicPoint(float c0x, float c0y, float c1x, float c1y, float x, float y, int type) {
        return new ViewPoint(c0x, c0y, c1x, c1y, x, y, type);
    }

    public static ViewPoint linePoint(float x, float y, int type) {
        return new ViewPoint(x, y, type);
    }

    /**
     * Builds the same layout as linePoint, so only the type passed in tells a move from a line.
     */
    public static ViewPoint movePoint(float x, float y, int type) {
        return new ViewPoint(x, y, type);
    }

    public static ViewPoint quadPoint(float cx, float cy, float x, float y, int type) {
        return new ViewPoint(cx, cy, x, y, type);
    }

    /**
     * Used for move and line points, whose single point lives in x/y while cx/cy and ex/ey stay at
     * 0.
     */
    private ViewPoint(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    // Quadratic point: control point kept in x/y, end point in cx/cy.
    public ViewPoint(float cx, float cy, float x, float y, int type) {
        this.x = cx;
        this.y = cy;
        this.cx = x;
        this.cy = y;
        this.type = type;
    }

    // Cubic point: control points kept in x/y and cx/cy, end point in ex/ey.
    public ViewPoint(float cx0, float cy0, float cx1, float cy1, float x, float y, int type) {
        this.x = cx0;
        this.y = cy0;
        this.cx = cx1;
        this.cy = cy1;
        this.ex = x;
        this.ey = y;
        this.type = type;
    }
}
