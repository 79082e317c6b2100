package com.welnotix.android.adapter;

import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnotix.android.adapter.multiple_view.BaseCardView;
import com.welnotix.android.adapter.multiple_view.MultipleScreenView;
import com.welnotix.android.adapter.multiple_view.PkCardScreen4_3View;
import com.welnotix.android.adapter.multiple_view.PkCardScreenView;
import com.welnotix.android.adapter.multiple_view.PkDoubleCardScreen4_3View;
import com.welnotix.android.adapter.multiple_view.RoomViewAction;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.List;

/**
 * Base of the room lists. Each row type comes from {@link #onGetItemType(int)}; rows whose
 * holder the subclass does not create ({@link #onExtendCreateView} returns null) are room cards:
 * a {@link RoomViewHolderStyle1} around the card view of that type, filled with
 * {@link #onGetRoomData(int)} before {@link #onExtendBindView(RecyclerView.ViewHolder, int, int)}.
 * <p>
 * Live preview: once bound to its RecyclerView ({@link #bindPreViewVideo}), the adapter plays
 * the muted live stream of the first fully visible live room card in that card's player view
 * whenever the list comes to rest, and stops it when the list scrolls or the page asks
 * ({@link #stopPreview()}). Only one preview plays at a time.
 */
public abstract class BaseRoomAdapter extends BaseRecyclerViewAdapter {

    /** Plain room card, square. */
    public static final int TYPE_ROOM = 6;
    /** Square card of a multi-star room with star avatars. */
    public static final int TYPE_ROOM_1_1_PK = 1001;
    /** Square card of a multi-screen room. */
    public static final int TYPE_ROOM_1_1_MULTIPLE = 1002;
    /** 4:3 card of a multi-screen room. */
    public static final int TYPE_ROOM_4_3_MULTIPLE = 1003;
    /** 4:3 card of a PK between three or four stars. */
    public static final int TYPE_ROOM_4_3_PK = 1004;
    /** 4:3 card of a PK between two stars. */
    public static final int TYPE_ROOM_4_3_DOUBLE_PK = 1005;

    private boolean showCorner;
    private boolean needShowLocation;
    private RecyclerView previewRecyclerView;
    /** Adapter position of the card playing the preview, -1 when none plays. */
    private int preViewItemPosition = -1;
    private String preViewStreamId = "";
    private TextureView preViewPlayer;

    /** Row type of an adapter position (the header, if any, is handled by the base). */
    public abstract int onGetItemType(int position);

    /** Room shown at an adapter position, or null for rows that are not rooms. */
    public abstract RoomListResult.Data onGetRoomData(int position);

    protected abstract void onExtendBindView(RecyclerView.ViewHolder holder, int viewType, int position);

    @Override
    public int getItemViewType(int position) {
        if (customHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return onGetItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder == null) {
            View card = createRoomCard(parent, viewType);
            setViewLayoutParams(card);
            holder = new RoomViewHolderStyle1(card);
        }
        return holder;
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (holder instanceof RoomViewHolderStyle1) {
            RoomListResult.Data data = onGetRoomData(position);
            if (data != null) {
                fillRoomStyle1(((RoomViewHolderStyle1) holder).roomView, data, position);
            }
        }
        onExtendBindView(holder, viewType, position);
        if (holder instanceof RoomViewHolderStyle1) { // other rows (banners) keep the span of their type
            setFullSpan(holder, checkPositionFullItem(holder, position));
        }
    }

    /** Whether the row at this position spans the whole row; subclasses may adjust the card. */
    public boolean checkPositionFullItem(RecyclerView.ViewHolder viewHolder, int position) {
        return isFullItem(getItemViewType(position));
    }

    /** The 4:3 multi-room card types span the whole row. */
    public boolean isFullRoomType(int type) {
        return type == TYPE_ROOM_4_3_MULTIPLE || type == TYPE_ROOM_4_3_PK || type == TYPE_ROOM_4_3_DOUBLE_PK;
    }

    /** Row type of a room shown in a 4:3 card. */
    public int getRoom4_3MultipleType(RoomListResult.Data data) {
        List<RoomListResult.MultiRoomStarData> stars = data.getMultiRoomStarDataList();
        int count = stars == null ? 0 : stars.size();
        if (count == 2) {
            return TYPE_ROOM_4_3_DOUBLE_PK;
        } else if (count > 2) {
            return TYPE_ROOM_4_3_PK;
        }
        return TYPE_ROOM_4_3_MULTIPLE;
    }

    /** Row type of a room shown in a square card. */
    public int getRoom1_1MultipleType(RoomListResult.Data data) {
        List<RoomListResult.MultiRoomStarData> stars = data.getMultiRoomStarDataList();
        int count = stars == null ? 0 : stars.size();
        if (count >= 2) {
            return TYPE_ROOM_1_1_PK;
        } else if (data.getExtension_type() >= 1 && data.getExtension_type() <= 3) {
            return TYPE_ROOM_1_1_MULTIPLE;
        }
        return TYPE_ROOM;
    }

    /** Shows a room in its card (and its city when locations are shown). */
    public void fillRoomStyle1(RoomViewAction roomViewAction, RoomListResult.Data roomData, int position) {
        if (position == preViewItemPosition) {
            // The card is rebound, which hides its player: the preview starts again at rest.
            stopPreview();
        }
        roomViewAction.setRoomData(roomData);
        roomViewAction.refreshTopic();
        if (needShowLocation) {
            roomViewAction.setLBSHint(roomData.getLocation() == null ? null : roomData.getLocation().getCity());
        }
    }

    /** Whether the cards show their corner marks (set by the page). */
    public void setShowCorner(boolean showCorner) {
        this.showCorner = showCorner;
    }

    public boolean isShowCorner() {
        return showCorner;
    }

    /** Whether the cards show the room's city. */
    public void setNeedShowLocation(boolean needShowLocation) {
        this.needShowLocation = needShowLocation;
    }

    /**
     * Lets the adapter play previews in this list: a preview starts whenever the list comes to
     * rest and stops as soon as it is dragged.
     */
    public void bindPreViewVideo(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView == previewRecyclerView) {
            return;
        }
        previewRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startPreView();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopPreview();
                }
            }
        });
    }

    /** True while a preview is playing. */
    public boolean getCanPreview() {
        return preViewItemPosition >= 0;
    }

    /**
     * Plays the preview of the first fully visible live room card; keeps the current one when it
     * is still that card.
     */
    public void startPreView() {
        RecyclerView rv = previewRecyclerView;
        if (rv == null || rv.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.getTop() < 0 || child.getBottom() > rv.getHeight()) {
                continue;
            }
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
            if (!(holder instanceof RoomViewHolderStyle1)) {
                continue;
            }
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RoomListResult.Data data = onGetRoomData(position);
            String streamId = data == null ? "" : previewStreamId(data);
            TextureView player = ((RoomViewHolderStyle1) holder).roomView.getPlayerView();
            if (TextUtils.isEmpty(streamId) || player == null || !(data.getIsLive() || data.isShowing())) {
                continue;
            }
            if (position == preViewItemPosition && streamId.equals(preViewStreamId)) {
                return;
            }
            stopPreview();
            player.setVisibility(View.VISIBLE);
            StreamPlayerManager.INSTANCE.playStreamAsAudience(streamId, player);
            preViewItemPosition = position;
            preViewStreamId = streamId;
            preViewPlayer = player;
            return;
        }
    }

    /** Stops the playing preview, if any, and hides its player. */
    public void stopPreview() {
        if (!TextUtils.isEmpty(preViewStreamId)) {
            StreamPlayerManager.INSTANCE.stopStreamOnly(preViewStreamId);
        }
        if (preViewPlayer != null) {
            preViewPlayer.setVisibility(View.GONE);
        }
        preViewPlayer = null;
        preViewStreamId = "";
        preViewItemPosition = -1;
    }

    /**
     * Stream of a room's preview: the video star's stream for the default video type, the
     * stream alias of a standard multi-room, otherwise the room id.
     */
    private static String previewStreamId(RoomListResult.Data data) {
        if (data.getLiveType() == LiveCommonData.defaultVideoType && data.getXyStarId() > 0) {
            return String.valueOf(data.getXyStarId());
        } else if (data.getExtension_type() == LiveCommonData.modeStandard) {
            return data.getStream_alias() == null ? "0" : data.getStream_alias();
        } else if (data.getId() > 0) {
            return String.valueOf(data.getId());
        }
        return "";
    }

    /** Shows a room in a card whose shape follows the room (4:3 for the full-row types). */
    public void fillRoomScreen(RoomViewAction roomViewAction, RoomListResult.Data roomData, int position) {
        roomViewAction.setAspectRatio(isFullRoomType(getItemViewType(position)) ? 1.33f : 1.0f);
        fillRoomStyle1(roomViewAction, roomData, position);
    }

    /** Gives a row view the width of the list and its own height. */
    public void setViewLayoutParams(View view) {
        view.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected View createRoomCard(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ROOM_1_1_PK:
                return new PkCardScreenView(parent.getContext());
            case TYPE_ROOM_4_3_PK:
                return new PkCardScreen4_3View(parent.getContext());
            case TYPE_ROOM_4_3_DOUBLE_PK:
                return new PkDoubleCardScreen4_3View(parent.getContext());
            case TYPE_ROOM_1_1_MULTIPLE:
            case TYPE_ROOM_4_3_MULTIPLE:
                return new MultipleScreenView(parent.getContext());
            default:
                return new BaseCardView(parent.getContext());
        }
    }

    /**
     * Holder of a room card; the card view is the {@link RoomViewAction} that shows the room.
     */
    public static class RoomViewHolderStyle1 extends UltimateRecyclerviewViewHolder<RoomListResult.Data> {
        public final RoomViewAction roomView;
        public final RoomViewAction cardView;

        public RoomViewHolderStyle1(View itemView) {
            super(itemView);
            roomView = (RoomViewAction) itemView;
            cardView = roomView;
        }

        public RoomViewAction getRoomViewAction() {
            return roomView;
        }
    }
}
