/*
 * Shows a themed prompt whose button opens the login screen for the current organization. Once
 * views are bound, the shadow container and the button text take the current app theme. A click
 * checks the network, launches the login activity, and keeps the button disabled for one second.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_need_to_login)
public class NeedToLoginView extends RelativeLayout {
    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.loginButton)
    protected Button loginButton;

    @ViewById(R.id.needLoginViewShadowContainer)
    protected SiaShadowLayout shadowLayout;

    public NeedToLoginView(Context context) {
        super(context);
    }

    public NeedToLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeedToLoginView(Context context, AttributeSet attrs, int defStyledAttr) {
        super(context, attrs, defStyledAttr);
    }

    @AfterViews
    protected void afterViewsNeedToLoginView() {
        this.appThemeService.setTheme(shadowLayout);
        this.loginButton.setTextColor(appThemeService.getCurrentAppTheme().getButtonColor());
    }

    @Click(R.id.loginButton)
    protected void onLoginClick(View view) {
        // With no network the helper shows its own toast, so the click returns without disabling
        // the button or starting anything.
        if(!this.networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }
        // Disabled before startActivity so that further taps in the next 1000 ms do nothing and
        // only one login screen opens.
        view.setEnabled(false);
        // NEW_TASK lets a non-Activity view context start the activity, and CLEAR_TOP reuses a
        // login activity already in the task instead of stacking another one.
        Intent intent = LoginActivity_.intent(this.getContext())
                .openedFromMyProfile(true)
                .startOrgId(this.organizationManager.getCurrentOrgId())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .get();
        this.getContext().startActivity(intent);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (view != null) {
                view.setEnabled(true);
            }
        }, 1000);
    }
}
