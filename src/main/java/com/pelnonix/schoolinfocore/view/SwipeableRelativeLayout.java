package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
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

    private GestureDetector gestureDetector;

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
        swipeGestureListener = new SwipeGestureListener();
        gestureDetector = new GestureDetector(context, swipeGestureListener);
    }

    public SwipeGestureListener getSwipeGestureListener() {
        return swipeGestureListener;
    }

    public void setSwipeListener(SwipeGestureListener.ISwipeListener swipeListener) {
        swipeGestureListener.setSwipeListener(swipeListener);
    }

    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    /**
     * Every touch is shown to the gesture detector before it goes on to the children, so swipes
     * are seen even while a child list is scrolling (a scrolling child stops the layout from
     * intercepting, but not from dispatching). A listener that is not transparent also keeps the
     * gesture's later events coming to this layout when no child takes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consumedBySwipe = !disableSwipe && gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event) || consumedBySwipe;
    }
}
