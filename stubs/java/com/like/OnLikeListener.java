// Stand-in for the LikeButton library (com.github.jd-alexander:LikeButton, not served by the registry).
// Told by LikeButton when a tap turns it on (liked) or off (unLiked).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
