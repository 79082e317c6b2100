package com.welnotix.android.adapter.multiple_view;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.welnotix.android.cloudapi.result.RoomListResult;

/**
 * A room card of the room lists: shows one room and gives the list its click target and its
 * preview player. Implemented by the card views of this package.
 */
public interface RoomViewAction {

    Context getContext();

    /** The view that takes the card's clicks. */
    View getRootLayout();

    /** Texture the live preview of the room plays into. */
    TextureView getPlayerView();

    void setRoomData(RoomListResult.Data roomData);

    /** Width to height ratio of the card. */
    void setAspectRatio(float ratio);

    /** Shows the room's city (or hides the hint for null). */
    void setLBSHint(String city);

    /** Adds (or removes) the card's top margin. */
    void setMargin(boolean isAdd);

    /** Redraws the title or topic line from the current room. */
    default void refreshTopic() {
    }

    /** Stops what the card runs (preview, animations) before it is reused. */
    default void resetState() {
    }

    /** Clears the card before it is reused. */
    default void reset() {
    }
}
