// Stand-in for the LikeButton library (com.github.jd-alexander:LikeButton, not served by the registry).
// The icon shapes a LikeButton can take; the code uses only the star.
package com.like;

public enum IconType {
    Star
}
