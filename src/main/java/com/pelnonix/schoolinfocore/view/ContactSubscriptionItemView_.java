/*
 * Sets up a contact subscription row view. During construction init_ registers the view on its own
 * notifier and sets appThemeService, so the service is ready before any views exist.
 * onFinishInflate inflates contact_subscription_item once and fires the notifier, and
 * onViewChanged binds the name, view button and switch fields before the parent's onFinishInflate
 * runs. The three constructors match View's constructors, and each build overload pairs with one
 * of them and calls onFinishInflate itself.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the theme service, inflates contact_subscription_item and binds its
 * views.
 */
public final class ContactSubscriptionItemView_ extends ContactSubscriptionItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so a later call, such as one from an inflater after build,
     * skips inflation and rebinding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactSubscriptionItemView_(Context context) {
        super(context);
        init_();
    }

    public ContactSubscriptionItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactSubscriptionItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ContactSubscriptionItemView build(Context context) {
        ContactSubscriptionItemView_ instance = new ContactSubscriptionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactSubscriptionItemView build(Context context, AttributeSet attrs) {
        ContactSubscriptionItemView_ instance = new ContactSubscriptionItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactSubscriptionItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ContactSubscriptionItemView_ instance = new ContactSubscriptionItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.contact_subscription_item, this);
            // Binding has to follow inflation because the lookups search the freshly added
            // children; before it they would come back null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The listener is registered on this view's own notifier. The previous notifier is restored
     * afterwards, so the current notifier is unchanged once construction ends.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned in the constructor, so appThemeService is already set when the parent's
        // onFinishInflate uses the bound views.
        appThemeService = AppThemeService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and a view of the wrong type
        // throws ClassCastException here.
        name = ((TextView) hasViews.internalFindViewById(R.id.contactSubscriptionName));
        viewButton = ((ImageButton) hasViews.internalFindViewById(R.id.contactSubscriptionViewButton));
        subscriptionSwitch = ((Switch) hasViews.internalFindViewById(R.id.contactSubscriptionSwitch));
    }
}
