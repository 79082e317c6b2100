/*
 * A base clickable span that draws its text in a given color, with the default typeface and a soft
 * shadow. Its own click only reports to the tracker, so subclasses such as LoginSpan supply the
 * behaviour.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.framework.utils.TypefaceUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ClickSpan extends ClickableSpan {
    private int color;
    private int shadowColor;

    public ClickSpan(int color) {
        this.color = color;
    }

    public ClickSpan(int color, int shadowColor) {
        this.color = color;
        this.shadowColor = shadowColor;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
        tp.setTypeface(TypefaceUtils.DEFAULT_TYPEFACE);
        // A shadow color of 0, which the one-argument constructor leaves, falls back to white;
        // this also means fully transparent (value 0) cannot be chosen.
        tp.setShadowLayer(10, 1, 1, shadowColor == 0 ? Color.WHITE : shadowColor);
    }
}
