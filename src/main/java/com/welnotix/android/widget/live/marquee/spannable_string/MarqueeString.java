package com.welnotix.android.widget.live.marquee.spannable_string;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

/**
 * Text of one marquee (gift, guard, broadcast ... announcements). The colours are shared by all
 * marquees and set by the theme (ThemeColor) and the marquee layouts; each string takes the
 * colours in force when it is built.
 */
public class MarqueeString extends SpannableStringBuilder {

    public static int highlightColor = Color.parseColor("#FFE36A");
    public static int primaryColor = Color.WHITE;
    public static int secondaryColor = Color.WHITE;
    public static int tertiaryColor = Color.WHITE;
    public static int nameColor = Color.parseColor("#FFE36A");
    public static int systemColor = Color.WHITE;
    public static int textColor = Color.WHITE;
    public static int contentColor = Color.WHITE;

    /** User and star names. */
    protected final int NAME_COLOR;
    /** The rest of the text. */
    protected final int TEXT_COLOR;
    /** The verb of a gift. */
    protected final int GIFT_COLOR;
    /** The verb of a system gift. */
    protected final int HIGHLIGHT_GIFT_COLOR;

    public MarqueeString(Context context) {
        NAME_COLOR = nameColor;
        TEXT_COLOR = textColor;
        GIFT_COLOR = contentColor;
        HIGHLIGHT_GIFT_COLOR = highlightColor;
    }
}
