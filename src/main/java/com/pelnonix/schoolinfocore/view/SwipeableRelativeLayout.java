package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.pelnonix.schoolinfocore.gesture.SwipeGestureListener;

/**
 * RelativeLayout that watches the touches passing through it for swipes and reports them to its
 * swipe listener. The touches still reach the children (for example a scrolling list), so a swipe
 * over the list both scrolls it and is reported. Swipe detection can be turned off.
 */
public class SwipeableRelativeLayout extends RelativeLayout {

    private SwipeGestureListener swipeGestureListener;

    private boolean disableSwipe;

    public SwipeableRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        swipeGestureListener = new SwipeGestureListener(context);
    }

    public SwipeGestureListener getSwipeGestureListener() {
        return swipeGestureListener;
    }

    public void setSwipeListener(SwipeGestureListener.ISwipeListener swipeListener) {
        swipeGestureListener.setSwipeListener(swipeListener);
    }

    public boolean isDisableSwipe() {
        return disableSwipe;
    }

    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    /**
     * Every touch is shown to the gesture listener on its way down to the children. The layout
     * intercepts a touch only when the listener consumes it, which a transparent listener never
     * does.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!disableSwipe && swipeGestureListener.onTouch(this, event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
