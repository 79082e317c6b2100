/*
 * Builds the "new friends" header in code, without a layout file. The row has a weighted title and
 * a red count badge, and it opens FriendApplyActivity on tap. The badge number is the size of the
 * cached set of new application ids. refresh() reads that set again and is also called from
 * setShowFriendApply, so the constructor fills the badge once.
 */
package com.welnotix.android.widget.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.framework.storage.cache.Cache;

import java.util.Set;

/**
 * Header of the message and friend lists: the "new friends" row with the number of friend
 * applications not yet looked at; tapping it opens the application list. {@link #refresh()}
 * reads the number again.
 */
public class MessageCenterHeaderView extends LinearLayout {

    private final LinearLayout friendApplyRow;
    private final TextView friendApplyCount;
    private boolean showFriendApply;

    public MessageCenterHeaderView(Context context, boolean showFriendApply) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sizes are in dp times the screen density. At density 3, padding is 48 px and the badge's
        // side padding is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        friendApplyRow = new LinearLayout(context);
        friendApplyRow.setOrientation(HORIZONTAL);
        friendApplyRow.setGravity(Gravity.CENTER_VERTICAL);
        friendApplyRow.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("新朋友");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.parseColor("#333333"));
        // A zero width with weight 1 lets the title take the spare width, which pushes the badge
        // to the row's end.
        friendApplyRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        friendApplyCount = new TextView(context);
        friendApplyCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        friendApplyCount.setTextColor(Color.WHITE);
        friendApplyCount.setBackgroundColor(Color.parseColor("#FE0034"));
        friendApplyCount.setPadding(padding / 3, 0, padding / 3, 0);
        friendApplyRow.addView(friendApplyCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        friendApplyRow.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), FriendApplyActivity.class)));
        addView(friendApplyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setShowFriendApply(showFriendApply);
    }

    public boolean getShowFriendApply() {
        return showFriendApply;
    }

    /** Whether the "new friends" row shows. */
    public void setShowFriendApply(boolean showFriendApply) {
        this.showFriendApply = showFriendApply;
        // GONE also frees the row's space. refresh still runs, so the count stays current for when
        // the row shows again.
        friendApplyRow.setVisibility(showFriendApply ? VISIBLE : GONE);
        refresh();
    }

    /** Reads the number of new friend applications again. */
    public void refresh() {
        Set<Long> ids = Cache.getNewFriendApplyIds();
        // A null set counts as 0. A count of 0 hides the badge instead of showing "0".
        int count = ids == null ? 0 : ids.size();
        friendApplyCount.setText(String.valueOf(count));
        friendApplyCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
