package com.pelnonix.schoolinfocore.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipe callbacks, for use with a GestureDetector.
 *
 * Vertical swipes are named after the way the content scrolls, as on a list: a finger moving up
 * scrolls down (onSwipeDown), a finger moving down scrolls up (onSwipeUp). Horizontal swipes are
 * named after the finger: moving right is onSwipeRight.
 *
 * A transparent listener reports swipes without consuming the touches, so the views underneath
 * still scroll and take taps.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public interface ISwipeListener {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeDown();

        void onSwipeUp();
    }

    /**
     * A swipe must cover at least this many pixels and move at least this fast (pixels per
     * second).
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private ISwipeListener swipeListener;
    private boolean transparent;

    public SwipeGestureListener() {
    }

    public SwipeGestureListener(ISwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setSwipeListener(ISwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return !transparent;
    }

    /**
     * The longer of the two movements decides the direction.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null || swipeListener == null) {
            return false;
        }

        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();
        boolean handled = false;

        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    swipeListener.onSwipeRight();
                } else {
                    swipeListener.onSwipeLeft();
                }
                handled = true;
            }
        } else if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            if (diffY < 0) {
                swipeListener.onSwipeDown();
            } else {
                swipeListener.onSwipeUp();
            }
            handled = true;
        }

        return handled && !transparent;
    }
}
