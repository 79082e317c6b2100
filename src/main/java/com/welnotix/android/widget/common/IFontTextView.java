/*
 * A TextView pinned to the icon font from TypefaceUtils.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnotix.android.framework.utils.TypefaceUtils;

public class IFontTextView extends TextView{
	public IFontTextView(Context context) {
        this(context,null);
    }

    /**
     * The tf argument is ignored, so any call to this one-argument overload applies the icon font
     * instead.
     */
    @Override
    public void setTypeface(Typeface tf){
        super.setTypeface(TypefaceUtils.getIconFont());
    }

    public IFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
