/*
 * Builds the contact subscription list item. Each constructor injects the theme, content and toast
 * services. The first onFinishInflate then inflates contact_subscription into this view and binds
 * the outer container, the subscription container and its shadow layout. Binding goes through a
 * per-instance OnViewChangedNotifier: init_ registers this view on it, and onFinishInflate fires
 * it once the children exist, which calls onViewChanged. Views made in code must come from build,
 * which calls onFinishInflate itself; views inflated from XML get that call from the framework.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, inflates contact_subscription and binds its containers.
 */
public final class ContactSubscriptionListItemView_ extends ContactSubscriptionListItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout's children are added and bound only once,
     * however many times onFinishInflate runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The super constructor runs before init_, so the injected services are still null during any
     * work done there.
     */
    public ContactSubscriptionListItemView_(Context context) {
        super(context);
        init_();
    }

    public ContactSubscriptionListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactSubscriptionListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The framework calls onFinishInflate only for views inflated from XML, so build calls it to
     * inflate and bind; an instance from a bare constructor keeps every bound field null.
     */
    public static ContactSubscriptionListItemView build(Context context) {
        ContactSubscriptionListItemView_ instance = new ContactSubscriptionListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactSubscriptionListItemView build(Context context, AttributeSet attrs) {
        ContactSubscriptionListItemView_ instance = new ContactSubscriptionListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactSubscriptionListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ContactSubscriptionListItemView_ instance = new ContactSubscriptionListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.contact_subscription, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after the fields are bound, so it can use them.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier for this instance's own, so
        // registerOnViewChangedListener attaches this view to it. The old one is put back
        // afterwards, so a component under construction around this view keeps its own
        // registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getContext());
        contentManager = ContentManager_.getInstance_(getContext());
        toaster = Toaster_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the inflated layout lacks, so any of these fields
        // may be null.
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.contactSubscriptionContainer));
        subscriptionContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.subscriptionContainer));
        subscriptionContainerShadow = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.subscriptionContainerShadow));
    }
}
