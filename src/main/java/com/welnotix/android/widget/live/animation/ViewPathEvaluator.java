/*
 * Interpolates between two consecutive path points for an Android property animation. The segment
 * type of endValue chooses a straight line, a quadratic or cubic Bezier curve, or a jump, and the
 * curve starts where startValue's own segment ends. The result is a plain x/y ViewPoint whose type
 * is left at 0.
 */
package com.welnotix.android.widget.live.animation;

import android.animation.TypeEvaluator;

public class ViewPathEvaluator implements TypeEvaluator<ViewPoint> {
    public ViewPathEvaluator() {
    }

    @Override
    public ViewPoint evaluate(float time, ViewPoint startValue, ViewPoint endValue) {
        float x;
        float y;
        if (endValue.type == ViewPath.TYPE_LINE) {
            // A segment's end sits in different fields by type: x/y for move and line, cx/cy for
            // quad, ex/ey for cubic. For example, a line from (0,0) to (10,20) at time 0.5 gives
            // (5,10).
            float startX = (startValue.type == ViewPath.TYPE_QUAD ?
                    startValue.cx : startValue.x);
            startX = (startValue.type == ViewPath.TYPE_CUBIC ?
                    startValue.ex : startX);
            float startY = (startValue.type == ViewPath.TYPE_QUAD ?
                    startValue.cy : startValue.y);
            startY = (startValue.type == ViewPath.TYPE_CUBIC ?
                    startValue.ey : startY);
            x = startX + ((endValue.x - startX) * time);
            y = startY + ((endValue.y - startY) * time);
        } else if (endValue.type == ViewPath.TYPE_CUBIC) {
            float startX = (startValue.type == ViewPath.TYPE_QUAD ?
                    startValue.cx : startValue.x);
            startX = (startValue.type == ViewPath.TYPE_CUBIC ?
                    startValue.ex : startX);
            float startY = (startValue.type == ViewPath.TYPE_QUAD ?
                    startValue.cy : startValue.y);
            startY = (startValue.type == ViewPath.TYPE_CUBIC ?
                    startValue.ey : startY);
            float invT = 1 - time;
            // Cubic Bezier with endValue's x/y and cx/cy as control points and ex/ey as the end.
            // From (0,0) with controls (0,10) and (10,10) to (10,0), time 0.5 gives (5, 7.5).
            x = (invT * invT * invT * startX) +
                    (3 * invT * invT * time * endValue.x) +
                    (3 * invT * time * time * endValue.cx) +
                    (time * time * time * endValue.ex);
            y = (invT * invT * invT * startY) +
                    (3 * invT * invT * time * endValue.y) +
                    (3 * invT * time * time * endValue.cy) +
                    (time * time * time * endValue.ey);
        } else if (endValue.type == ViewPath.TYPE_MOVE) {
            // A move jumps to its target for every fraction, time 0 included.
            x = endValue.x;
            y = endValue.y;

        } else if (endValue.type == ViewPath.TYPE_QUAD) {
            float startX = (startValue.type == ViewPath.TYPE_CUBIC ?
                    startValue.ex : startValue.x);
            startX = (startValue.type == ViewPath.TYPE_QUAD ?
                    startValue.cx : startX);
            float startY = (startValue.type == ViewPath.TYPE_CUBIC ?
                    startValue.ey : startValue.y);
            startY = (startValue.type == ViewPath.TYPE_QUAD ?
                    startValue.cy : startY);
            float invT = 1 - time;
            // Quadratic Bezier with endValue's x/y as the control point and cx/cy as the end. From
            // (0,0) via (10,0) to (10,10), time 0.5 gives (7.5, 2.5).
            x = (invT * invT * startX) +
                    (2 * invT * time * endValue.x) +
                    (time * time * endValue.cx);
            y = (invT * invT * startY) +
                    (2 * invT * time * endValue.y) +
                    (time * time * endValue.cy);

        } else {
            // Any other type falls back to endValue's x/y.
            x = endValue.x;
            y = endValue.y;
        }

        return new ViewPoint(x, y);
    }
}
