/*
 * Builds a vertical block in code: a title over a three-column grid holding up to six room tiles,
 * each a square cover with a nickname. Callers set the excluded ids and live type, then call
 * loadRecommendRooms. Both the success and the failure callback pass a list or null to setRooms,
 * which rebuilds the grid and shows or hides the whole view. Tile width comes from the screen
 * width, not from the view's measured width.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.zallevan.android.R;

import java.util.List;

/**
 * "为你推荐" block: a title and a grid of recommended live rooms (cover and nickname). The rooms
 * come from the hot-recommend list; tapping one enters that room. The view stays hidden while
 * the list is empty or the request fails.
 */
public class SearchRecommendView extends LinearLayout {

    /**
     * Also drives the margins in setRooms: column 0 gets no left margin and row 0 gets no top
     * margin.
     */
    private static final int COLUMNS = 3;
    /**
     * Serves both as the number of rooms requested and as the cap on tiles drawn, so a longer list
     * is cut to two rows.
     */
    private static final int MAX_ROOMS = 6;
    /**
     * Passed with every tapped room to ShowUtils.enterRoomFromList.
     */
    private static final String ENTER_FLAG = "search_recommend";

    private final TextView titleView;
    private final GridLayout gridLayout;
    /**
     * Starts as an empty string, so the request gets a non-null value even when setRequestParams
     * is never called.
     */
    private String executeIds = "";
    private int liveType;

    public SearchRecommendView(Context context) {
        this(context, null);
    }

    public SearchRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // 12dp on each side, 24dp horizontally in all, which is the dp(24) subtracted in the cell
        // width in setRooms.
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setText("为你推荐");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        gridLayout = new GridLayout(context);
        gridLayout.setColumnCount(COLUMNS);
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridParams.topMargin = dp(8);
        addView(gridLayout, gridParams);
        // Stays hidden until setRooms receives a non-empty list.
        setVisibility(GONE);
    }

    /**
     * Sets what the next {@link #loadRecommendRooms()} asks for: room ids to leave out (comma
     * separated, may be empty) and the live type.
     */
    public void setRequestParams(String executeIds, int liveType) {
        // A null argument becomes an empty string, so the request never sees null.
        this.executeIds = executeIds == null ? "" : executeIds;
        this.liveType = liveType;
    }

    /**
     * Requests the recommended rooms and shows them; the view is hidden when none come back.
     */
    public void loadRecommendRooms() {
        // Whatever the outcome, setRooms runs, so a failed request also clears tiles from an
        // earlier load and hides the block.
        PublicAPI.getHotRecommendRooms(liveType, 0, 0, MAX_ROOMS, executeIds)
                .execute(new RequestCallback<RoomItemListResult>() {
                    @Override
                    public void onRequestSuccess(RoomItemListResult result) {
                        // A null result is treated like an empty list and hides the view.
                        setRooms(result == null ? null : result.getDataList());
                    }

                    @Override
                    public void onRequestFailure(RoomItemListResult result) {
                        setRooms(null);
                    }
                });
    }

    public void setRooms(List<RoomListResult.Data> rooms) {
        // Clearing first makes each call replace the tiles instead of appending, and it also
        // clears them on the empty path.
        gridLayout.removeAllViews();
        if (rooms == null || rooms.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Screen width minus the 24dp of padding and two 8dp gaps, split three ways. At 1080px and
        // density 3: (1080 - 72 - 48) / 3 = 320px per cell.
        int cell = (getResources().getDisplayMetrics().widthPixels - dp(24) - dp(8) * (COLUMNS - 1)) / COLUMNS;
        int count = Math.min(rooms.size(), MAX_ROOMS);
        for (int i = 0; i < count; i++) {
            View item = buildItem(rooms.get(i), cell);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cell;
            // Spacing goes only between cells. For i = 4 (row 1, column 1), the left margin is 8dp
            // and the top margin is 8dp. For i = 0, both are 0, matching the two gaps taken out of
            // the width.
            lp.setMargins(i % COLUMNS == 0 ? 0 : dp(8), i < COLUMNS ? 0 : dp(8), 0, 0);
            gridLayout.addView(item, lp);
        }
        setVisibility(VISIBLE);
    }

    private View buildItem(final RoomListResult.Data data, int cell) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is a cell-by-cell square, so each tile is as wide as its grid slot.
        item.addView(cover, new LayoutParams(cell, cell));
        ImageUtils.loadUrlIntoView(cover, data.getPicUrl(), R.drawable.default_user_bg);

        TextView name = new TextView(getContext());
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setText(data.getNickName());
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(4);
        item.addView(name, nameParams);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile's listener holds its own room data, so a tap enters exactly that room.
                ShowUtils.enterRoomFromList(getContext(), data, ENTER_FLAG);
            }
        });
        return item;
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 12dp at density 2.75 gives
        // 33.5, which becomes 33.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
