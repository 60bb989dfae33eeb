/*
 * Builds the login help dialog content. The constructor injects the logout, organization and theme
 * services. The first onFinishInflate inflates login_help_dialog_content, binds the web view and
 * both buttons, and wires the buttons to onDismissClick and onLogOutClick. Last,
 * afterViewsLoginHelpDialogContentView runs, once every view and handler is in place. Instances
 * made in code must come from build, since that is what triggers the inflate.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.LogoutService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, inflates login_help_dialog_content, binds its views and wires
 * the dismiss and log out buttons.
 */
public final class LoginHelpDialogContentView_ extends LoginHelpDialogContentView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginHelpDialogContentView_(Context context) {
        super(context);
        init_();
    }

    /**
     * build calls onFinishInflate because a view made in code never gets it from the framework.
     */
    public static LoginHelpDialogContentView build(Context context) {
        LoginHelpDialogContentView_ instance = new LoginHelpDialogContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this as the root, the inflated children are attached directly to this view.
            inflate(getContext(), R.layout.login_help_dialog_content, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this instance's own during registration and
        // injection, then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Beans are set before inflation, so the after-views hook can theme the buttons.
        logoutService = LogoutService_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.loginHelpWebView));
        dismissButton = ((Button) hasViews.internalFindViewById(R.id.loginHelpDismissButton));
        logOutButton = ((Button) hasViews.internalFindViewById(R.id.loginHelpLogOutButton));
        // Each button is checked for null because findViewById yields null when the layout lacks
        // the id; a missing button simply gets no handler.
        if (dismissButton != null) {
            dismissButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginHelpDialogContentView_.this.onDismissClick();
                }
            });
        }
        if (logOutButton != null) {
            logOutButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginHelpDialogContentView_.this.onLogOutClick();
                }
            });
        }
        // Runs after the web view and both buttons are bound and both click handlers are set, so
        // the hook may use any of them.
        afterViewsLoginHelpDialogContentView();
    }
}
