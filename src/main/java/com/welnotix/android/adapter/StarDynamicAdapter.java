/*
 * Feeds the two-column dynamics list and drives at most one muted live preview over it. updateData
 * replaces the items with the merged feed the page passes in and decides from their growth whether
 * getNextCursor still yields a cursor. onExtendBindView sizes and fills each card and wires its
 * tap. bindPreViewVideo hooks the list's scroll states so that startPreView and stopPreview play
 * and stop a stream on one card. The preview state (position, stream id, player view) lives in
 * three fields that only startPreView sets and stopPreview clears, and rebinding the playing card
 * clears it too.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarDynamicResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stars' dynamics feed, two columns of cards: the picture at its own aspect ratio, the
 * star's avatar and nickname and the like count. A dynamic of a star who is live now carries a
 * live mark and, while the list rests, the first fully visible such card plays the star's muted
 * live stream over its picture. Tapping a live card enters the room, any other opens the star's
 * page. Paging goes by cursor: the id of the last dynamic, until a page adds nothing new.
 */
public class StarDynamicAdapter extends BaseRecyclerViewAdapter {

    /**
     * A copy of what the last updateData call passed, so later changes to the caller's list do not
     * reach the adapter until the next call.
     */
    private final List<StarDynamicResult.DynamicData> mItems = new ArrayList<>();
    /**
     * Set by updateData; while true, getNextCursor returns null.
     */
    private boolean mNoMore;
    /**
     * The list that bindPreViewVideo hooked; startPreView does nothing while it is null.
     */
    private RecyclerView mRecyclerView;
    /**
     * Adapter position (not data index) of the card whose player shows a stream, -1 while none;
     * stopPreview resets it.
     */
    private int mPreviewPosition = -1;
    /**
     * Stream id being played, empty while none; stopPreview only stops a stream when this is set.
     */
    private String mPreviewStreamId = "";
    /**
     * The card's TextureView the stream renders into, kept so stopPreview can hide it even after
     * the card is rebound.
     */
    private TextureView mPreviewPlayer;

    /**
     * Shows the merged feed. When a load-more page brings nothing new there is no next page.
     */
    public void updateData(List<StarDynamicResult.DynamicData> list, boolean isLoadMore) {
        // The size before the swap is the yardstick for load-more, because the caller passes the
        // whole merged list, not just the new page.
        int oldSize = mItems.size();
        mItems.clear();
        if (list != null) {
            mItems.addAll(list);
        }
        // Example: 20 items before and a load-more merge that still holds 20 means no more pages;
        // 20 growing to 35 means more. A fresh load stops paging only when it is empty.
        mNoMore = isLoadMore ? mItems.size() <= oldSize : mItems.isEmpty();
        notifyDataSetChanged();
    }

    /** Cursor of the next page, null when there is none. */
    public String getNextCursor() {
        if (mNoMore || mItems.isEmpty()) {
            return null;
        }
        // The cursor is the id of the last dynamic shown.
        return mItems.get(mItems.size() - 1).getId();
    }

    @Override
    public int getAdapterItemCount() {
        return mItems.size();
    }

    @Override
    protected boolean isFullItem(int type) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return new DynamicHolder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to an index into mItems.
        final int p = getDataPosition(position);
        final StarDynamicResult.DynamicData data = mItems.get(p);
        final DynamicHolder h = (DynamicHolder) holder;
        // This holder is being refilled, possibly with another dynamic, so a stream playing on it
        // must stop before its player is hidden.
        if (position == mPreviewPosition) {
            stopPreview();
        }
        h.playerView.setVisibility(View.GONE);
        // Each card takes half the screen width, one of two columns.
        int width = h.itemView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        // Height keeps the picture's ratio, and the long product avoids int overflow. Example:
        // width 540, picture 1000×1500 gives 540×1500/1000 = 810. A missing size gives a square.
        int height = data.getWidth() > 0 && data.getHeight() > 0
                ? (int) ((long) width * data.getHeight() / data.getWidth()) : width;
        // The box is clamped to twice the width, so a 540-wide card is at most 1080 high; the
        // cover crops to fit.
        h.coverBox.getLayoutParams().height = Math.min(height, width * 2);
        ImageUtils.loadUrlAnimated(h.coverView, data.getUrl(), width, height, R.drawable.default_img);
        ImageUtils.loadUrlAnimated(h.avatarView, data.getAvatar(), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(20),
                R.drawable.default_user_bg);
        h.nameView.setText(data.getNickName());
        h.likeView.setText("♥ " + StringUtils.formatCount(data.getUpCount()));
        // A dynamic counts as live when it carries a room id; startPreView uses the same test to
        // pick preview cards.
        final boolean live = !TextUtils.isEmpty(data.getRoomId());
        h.liveView.setVisibility(live ? View.VISIBLE : View.GONE);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (live) {
                    // Builds just enough room data to enter: the star id serves as both room id
                    // and star id, the room is marked live, and the given string is passed as the
                    // entry flag.
                    RoomListResult.Data room = new RoomListResult.Data();
                    room.setRoomId(data.getStarId());
                    room.setStarId(data.getStarId());
                    room.setIsLive(true);
                    ShowUtils.enterRoomFromList(v.getContext(), room, "西瓜圈");
                } else {
                    // Opens the star's page, passing name, id and avatar as extras.
                    Intent intent = new Intent(v.getContext(), UserZoneActivity.class);
                    intent.putExtra("from_user_name", data.getNickName());
                    intent.putExtra("from_user_id", data.getStarId());
                    intent.putExtra("from_user_pic_url", data.getAvatar());
                    v.getContext().startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /** Lets the feed play live previews: they start when the list rests and stop on a drag. */
    public void bindPreViewVideo(RecyclerView recyclerView) {
        // Hooking the same list twice would add a second scroll listener.
        if (recyclerView == null || recyclerView == mRecyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Settling (a fling) neither starts nor stops a preview; one starts only when the
                // list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startPreView();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopPreview();
                }
            }
        });
    }

    /** Plays the preview of the first fully visible live card (keeps it if already playing). */
    public void startPreView() {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return;
        }
        // Children are walked in layout order, so the first live card lying fully inside the list
        // wins.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Skips cards cut off at the top or bottom edge.
            if (child.getTop() < 0 || child.getBottom() > rv.getHeight()) {
                continue;
            }
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
            // Other holder types carry no player.
            if (!(holder instanceof DynamicHolder)) {
                continue;
            }
            int position = holder.getAdapterPosition();
            int p = getDataPosition(position);
            // NO_POSITION marks a card whose adapter position is not known; dynamics without a
            // room id are skipped too.
            if (position == RecyclerView.NO_POSITION || p < 0 || p >= mItems.size()
                    || TextUtils.isEmpty(mItems.get(p).getRoomId())) {
                continue;
            }
            // The stream id is the star id as a string.
            String streamId = String.valueOf(mItems.get(p).getStarId());
            // Same card and same stream: the running preview is left as it is instead of being
            // restarted.
            if (position == mPreviewPosition && streamId.equals(mPreviewStreamId)) {
                return;
            }
            // Only one preview runs at a time, so the old one stops first.
            stopPreview();
            TextureView player = ((DynamicHolder) holder).playerView;
            player.setVisibility(View.VISIBLE);
            // The manager plays the stream into the card's TextureView, which sits above the
            // cover.
            StreamPlayerManager.INSTANCE.playStreamAsAudience(streamId, player);
            mPreviewPosition = position;
            mPreviewStreamId = streamId;
            mPreviewPlayer = player;
            return;
        }
    }

    /** After new data the next {@link #startPreView()} picks its card afresh. */
    public void resetPreViewItemPosition() {
        stopPreview();
    }

    /**
     * With nothing playing, this only resets the fields to their idle values.
     */
    private void stopPreview() {
        if (!TextUtils.isEmpty(mPreviewStreamId)) {
            StreamPlayerManager.INSTANCE.stopStreamOnly(mPreviewStreamId);
        }
        if (mPreviewPlayer != null) {
            mPreviewPlayer.setVisibility(View.GONE);
        }
        mPreviewPlayer = null;
        mPreviewStreamId = "";
        mPreviewPosition = -1;
    }

    /**
     * Card view built in code: a cover box stacking picture, player and live mark, above a row of
     * avatar, name and like count.
     */
    private static class DynamicHolder extends UltimateRecyclerviewViewHolder<Object> {
        final FrameLayout coverBox;
        final ImageView coverView;
        final TextureView playerView;
        final TextView liveView;
        final ImageView avatarView;
        final TextView nameView;
        final TextView likeView;

        DynamicHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            coverBox = new FrameLayout(context);
            coverView = new ImageView(context);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverBox.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the cover so it draws over it; it stays hidden until a preview plays.
            playerView = new TextureView(context);
            playerView.setVisibility(View.GONE);
            coverBox.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            liveView = new TextView(context);
            liveView.setText("直播中");
            liveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            liveView.setTextColor(Color.WHITE);
            liveView.setPadding(dp(context, 4), 0, dp(context, 4), 0);
            liveView.setBackgroundColor(Color.parseColor("#FFFF5A7D"));
            FrameLayout.LayoutParams liveParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
            liveParams.setMargins(dp(context, 6), dp(context, 6), 0, 0);
            coverBox.addView(liveView, liveParams);
            // The 160dp height is only a starting value; binding sets the real height from the
            // picture.
            root.addView(coverBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 160)));

            LinearLayout bottom = new LinearLayout(context);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            bottom.setPadding(dp(context, 6), dp(context, 6), dp(context, 6), dp(context, 6));
            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bottom.addView(avatarView, new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)));
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            nameView.setTextColor(Color.parseColor("#FF333333"));
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 lets the name take the space left beside the like count,
            // ellipsized at the end.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            nameParams.leftMargin = dp(context, 4);
            bottom.addView(nameView, nameParams);
            likeView = new TextView(context);
            likeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            likeView.setTextColor(Color.parseColor("#FF999999"));
            bottom.addView(likeView);
            root.addView(bottom);
        }

        /**
         * Converts dp to pixels, truncating; for example, 6dp at density 3 gives 18px.
         */
        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
