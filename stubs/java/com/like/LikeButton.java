// Stand-in for the LikeButton library (com.github.jd-alexander:LikeButton, not served by the registry).
// Here it is a FrameLayout inflated from XML holding one ImageView (id androidx.appcompat.R.id.icon, which the
// app finds as R.id.icon) that shows Android's built-in star on/off; a tap toggles it and tells the listener.
// There is no exploding-dots animation: the dot colours are only kept.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LikeButton extends FrameLayout {

    private final ImageView mIcon;
    private IconType mIconType = IconType.Star;
    private boolean mLiked;
    private OnLikeListener mOnLikeListener;
    private int mDotPrimaryColor;
    private int mDotSecondaryColor;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = new ImageView(context);
        mIcon.setId(androidx.appcompat.R.id.icon);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> toggle());
        updateIcon();
    }

    public void setIcon(IconType iconType) {
        mIconType = iconType;
        updateIcon();
    }

    public void setLiked(Boolean liked) {
        mLiked = liked;
        updateIcon();
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        mOnLikeListener = onLikeListener;
    }

    public void setExplodingDotColorsInt(int primaryColor, int secondaryColor) {
        mDotPrimaryColor = primaryColor;
        mDotSecondaryColor = secondaryColor;
    }

    private void toggle() {
        setLiked(!mLiked);
        if (mOnLikeListener != null) {
            if (mLiked) {
                mOnLikeListener.liked(this);
            } else {
                mOnLikeListener.unLiked(this);
            }
        }
    }

    private void updateIcon() {
        // IconType has only the star; a tint set on the ImageView by the caller stays on.
        if (mIconType == IconType.Star) {
            mIcon.setImageResource(mLiked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
