package com.welnotix.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.adapter.multiple_view.BaseCardView;
import com.welnotix.android.adapter.multiple_view.MultipleScreenView;
import com.welnotix.android.adapter.multiple_view.PkCardScreen4_3View;
import com.welnotix.android.adapter.multiple_view.PkCardScreenView;
import com.welnotix.android.adapter.multiple_view.PkDoubleCardScreen4_3View;
import com.welnotix.android.adapter.multiple_view.RoomViewAction;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.List;

/**
 * Base of the room lists. Each row type comes from {@link #onGetItemType(int)}; rows whose
 * holder the subclass does not create ({@link #onExtendCreateView} returns null) are room cards:
 * a {@link RoomViewHolderStyle1} around the card view of that type, filled with
 * {@link #onGetRoomData(int)} before {@link #onExtendBindView(RecyclerView.ViewHolder, int, int)}.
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
        setFullSpan(holder, checkPositionFullItem(holder, position));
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

    /** Shows a room in its card. */
    public void fillRoomStyle1(RoomViewAction roomViewAction, RoomListResult.Data roomData, int position) {
        roomViewAction.setRoomData(roomData);
        roomViewAction.refreshTopic();
    }

    /** Shows a room in a card whose shape follows the room (4:3 for the full-row types). */
    public void fillRoomScreen(RoomViewAction roomViewAction, RoomListResult.Data roomData, int position) {
        roomViewAction.setAspectRatio(isFullRoomType(getItemViewType(position)) ? 1.33f : 1.0f);
        fillRoomStyle1(roomViewAction, roomData, position);
    }

    /** Gives a row view the width of the list and its own height. */
    public void setViewLayoutParams(View view) {
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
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

        public RoomViewAction roomViewAction() {
            return roomView;
        }
    }
}
