/*
 * A subclass of SiaBottomBar that fills reachUrlService at construction and sends the view-changed
 * notification once, when inflation finishes. The static build methods construct an instance and
 * call onFinishInflate themselves. This way a bar created in code goes through the same one-time
 * notification as one inflated from a layout.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelnonix.schoolinfocore.service.ReachUrlService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiaBottomBar_
        extends SiaBottomBar
        implements HasViews {

    /**
     * Keeps the notification to one time even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SiaBottomBar_(Context context) {
        super(context);

        init_();
    }

    public SiaBottomBar_(Context context, AttributeSet attrs) {
        super(context, attrs);

        init_();
    }

    public SiaBottomBar_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init_();
    }

    public static SiaBottomBar build(Context context) {
        SiaBottomBar_ instance = new SiaBottomBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The notification is sent before the superclass hook runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The process-wide notifier is swapped for this view's notifier during injection and then
        // restored, so registrations made while injecting attach to this view only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before any click reaches the web case, which calls reachUrlService.
        reachUrlService = ReachUrlService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups are delegated straight to findViewById on this view.
        return findViewById(id);
    }

    public static SiaBottomBar build(Context context, AttributeSet attrs) {
        SiaBottomBar_ instance = new SiaBottomBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SiaBottomBar build(Context context, AttributeSet attrs, int defStyleAttr) {
        SiaBottomBar_ instance = new SiaBottomBar_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
