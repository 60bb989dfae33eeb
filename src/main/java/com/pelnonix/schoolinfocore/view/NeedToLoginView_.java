/*
 * Builds the "need to log in" view. Each constructor injects the network checker, theme and
 * organization services. The first onFinishInflate inflates view_need_to_login, binds the login
 * button and shadow container, routes login taps to onLoginClick, and then runs
 * afterViewsNeedToLoginView. build exists for the one- and two-argument forms; XML inflation
 * relies on the framework calling onFinishInflate.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NeedToLoginView_ extends NeedToLoginView implements HasViews, OnViewChangedListener {

    /**
     * Guards the inflate so the layout is added once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NeedToLoginView_(Context context) {
        super(context);
        init_();
    }

    public NeedToLoginView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Like the other constructors, this injects services only after the super constructor has
     * returned.
     */
    public NeedToLoginView_(Context context, AttributeSet attrs, int defStyledAttr) {
        super(context, attrs, defStyledAttr);
        init_();
    }

    public static NeedToLoginView build(Context context) {
        NeedToLoginView_ instance = new NeedToLoginView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_need_to_login, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration targets this view's own notifier; the previous notifier is restored after
        // the three services are set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Same as build(Context) but passes the attributes to the constructor.
     */
    public static NeedToLoginView build(Context context, AttributeSet attrs) {
        NeedToLoginView_ instance = new NeedToLoginView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginButton = (Button) hasViews.internalFindViewById(R.id.loginButton);
        shadowLayout = (SiaShadowLayout) hasViews.internalFindViewById(R.id.needLoginViewShadowContainer);
        if (loginButton != null) {
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view is passed on unchanged to the parent's handler.
                    NeedToLoginView_.this.onLoginClick(view);
                }
            });
        }
        // Runs only after both fields are bound and the click handler is set.
        afterViewsNeedToLoginView();
    }
}
