// Stand-in for ExoPlayer 2.x UI (com.google.android.exoplayer2.ui.PlayerView, exoplayer-ui; not served): the
// view a player is bound to. A FrameLayout like the real one; the stand-in player has no video output and
// this view has no playback controller, so it only keeps its player and its use-controller flag.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player mPlayer;
    private boolean mUseController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public void setPlayer(Player player) {
        mPlayer = player;
    }

    public boolean getUseController() {
        return mUseController;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
    }

    public void hideController() {
    }
}
