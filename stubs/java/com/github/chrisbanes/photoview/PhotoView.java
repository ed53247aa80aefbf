// Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView, not served by the registry).
// Here it is a plain ImageView that layouts inflate and Picasso fills; it adds no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
