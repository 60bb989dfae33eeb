package com.pelnonix.schoolinfocore.view;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * Tab change listener that slides the old tab's content out and the new one in, from the right
 * when moving to a later tab and from the left when moving to an earlier one. The listener given
 * to the constructor is then told about the change.
 */
public class AnimatedTabHostListener implements TabHost.OnTabChangeListener {

    private static final int ANIMATION_TIME = 240;

    private final TabHost tabHost;
    private final TabHost.OnTabChangeListener tabChangeListener;

    private View previousView;
    private int currentTab;

    public AnimatedTabHostListener(TabHost tabHost, TabHost.OnTabChangeListener tabChangeListener) {
        this.tabHost = tabHost;
        this.tabChangeListener = tabChangeListener;
        this.currentTab = tabHost.getCurrentTab();
        // A tab host without tabs yet (current tab -1) has no current view to slide out.
        this.previousView = currentTab >= 0 ? tabHost.getCurrentView() : null;
    }

    @Override
    public void onTabChanged(String tabId) {
        View currentView = tabHost.getCurrentView();
        int newTab = tabHost.getCurrentTab();

        if (previousView != null && currentView != null && previousView != currentView) {
            boolean forward = newTab > currentTab;
            previousView.startAnimation(slide(0f, forward ? -1f : 1f));
            currentView.startAnimation(slide(forward ? 1f : -1f, 0f));
        }

        previousView = currentView;
        currentTab = newTab;

        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Horizontal slide between two positions given in multiples of the view's own width.
     */
    private Animation slide(float fromXDelta, float toXDelta) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromXDelta,
                Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(ANIMATION_TIME);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
