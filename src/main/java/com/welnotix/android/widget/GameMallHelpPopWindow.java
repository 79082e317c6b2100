/*
 * Popup that shows the game_mall_help_pop layout below an anchor view, inset from the screen
 * edges.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

public class GameMallHelpPopWindow extends PopupWindow {
    private Context context;
    private View contentView;

    public GameMallHelpPopWindow(Context context) {
        super(context);

        this.context = context;
        contentView = View.inflate(context, R.layout.game_mall_help_pop, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with a transparent non-null background and outside touches enabled, so a tap
        // outside the popup dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(true);

    }

    public void showBelow(View anchor) {
        // Width is the screen width less 24dp and the x offset is 12dp, leaving 12dp on each side
        // when the anchor starts at the left edge; at density 3 on a 1080px screen that is 1008px
        // wide, shifted 36px.
        setWidth(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(24));
        showAsDropDown(anchor, DisplayUtils.dpToPx(12), 0);
    }
}
