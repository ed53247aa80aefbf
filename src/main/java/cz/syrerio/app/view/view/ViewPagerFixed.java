package cz.syrerio.app.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

/**
 * ViewPager for zoomable pages: a multi-touch gesture can hand it a pointer index it no longer
 * tracks, which throws IllegalArgumentException ("pointerIndex out of range"); such an event is
 * dropped instead of crashing.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Logged, not rethrown; any other exception still reaches the caller.
            Timber.e(e);
            // False reports the event as not handled, so the gesture goes on without the pager.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            // Not intercepting leaves the event to the page's own view, e.g. the zooming image.
            return false;
        }
    }
}
