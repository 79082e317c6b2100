package com.welnotix.android.widget.like;

/**
 * Told when a {@link LikeButton} is toggled by the user.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
