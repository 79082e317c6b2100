package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded image of a room card: the cover fills the card (scaled to cover, centred) instead of
 * being fitted inside it with empty bands.
 */
public class ModifyFitCenterImageRoundView extends RoundImageView {

    public ModifyFitCenterImageRoundView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public ModifyFitCenterImageRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public ModifyFitCenterImageRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
