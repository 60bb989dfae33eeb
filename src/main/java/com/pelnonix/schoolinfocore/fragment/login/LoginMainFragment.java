/*
 * Runs the first login page from view setup to the background login. After the views are bound,
 * the setup code themes the controls, restores the last user name and shows only the options that
 * the current AuthOptions allow. A login click checks its input and the network, copies the
 * fields, locks the controls and shows the loading dialog, then startLogin runs off the UI thread.
 * The UI helpers move their work back to the UI thread themselves. Between onAttach and onDetach
 * the fragment is registered on Bus, so a LoginErrorEvent reaches onLoginError.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.SignInButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.event.LoginErrorEvent;
import com.pelnonix.schoolinfocore.event.RegistrationStartedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LoadingDialogService;
import com.pelnonix.schoolinfocore.service.LoginResult;
import com.pelnonix.schoolinfocore.service.LoginService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView_;
import com.pelnonix.schoolinfocore.view.PasswordResetDialogContentView;
import com.pelnonix.schoolinfocore.view.PasswordResetDialogContentView_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * The first page of the login screen: user name and password, Google and Clever sign-in when the
 * organization offers them, and the way to registration, password reset, help, the saved schools
 * and skipping the login. A successful login is handed to LoginActivity, which finishes it; a login
 * that LoginActivity turns down comes back as LoginErrorEvent.
 */
@EFragment(R.layout.fragment_login_main)
public class LoginMainFragment extends LoginFragmentBase {

    /**
     * These are bound from the layout by id. toggleControls, clearError and showError check one of
     * them for null before touching the views.
     */
    @ViewById(R.id.loginLoginButton)
    protected Button loginButton;
    @ViewById(R.id.loginSkipButton)
    protected Button skipButton;
    @ViewById(R.id.bottomSection)
    protected LinearLayout bottomSection;
    @ViewById(R.id.loginHelpButton)
    protected Button helpButton;
    @ViewById(R.id.loginBottomSeparator)
    protected View bottomSeparator;
    @ViewById(R.id.loginForgotPasswordButton)
    protected Button forgotPasswordButton;
    @ViewById(R.id.loginMySchoolsButton)
    protected Button mySchoolsButton;
    @ViewById(R.id.loginLoginWithCleverButton)
    protected ImageButton loginWithCleverButton;
    @ViewById(R.id.loginRegisterButton)
    protected Button registerButton;
    @ViewById(R.id.loginUsername)
    protected AppCompatEditText username;
    @ViewById(R.id.loginPassword)
    protected AppCompatEditText password;
    @ViewById(R.id.loginError)
    protected TextView loginError;
    @ViewById(R.id.googleSignInButton)
    protected SignInButton googleSignInButton;
    @ViewById(R.id.loginExternalAuthContainer)
    protected LinearLayout externalAuthContainer;
    @ViewById(R.id.loginRegisterText)
    protected TextView registerText;
    @ViewById(R.id.loginOrText)
    protected TextView orText;

    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected LoginService loginService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected LoadingDialogService loadingDialogService;
    @Bean
    protected Toaster toaster;

    /**
     * Read on the UI thread when the login starts, so the background login sees what was typed.
     */
    private String loginUsername;
    private String loginPassword;

    @AfterViews
    protected void loginMainFragmentAfterViews() {
        // The primary login button gets the extra flag on setLoginButtonTheme; the register button
        // uses the other overload.
        appThemeService.setLoginEditText(username);
        appThemeService.setLoginEditText(password);
        appThemeService.setLoginButtonTheme(loginButton, true);
        appThemeService.setLoginButtonTheme(registerButton);
        appThemeService.setLoginSecondaryButton(forgotPasswordButton);
        appThemeService.setLoginSecondaryButton(helpButton);
        appThemeService.setLoginSecondaryButton(mySchoolsButton);
        appThemeService.setLoginSecondaryButton(skipButton);
        appThemeService.setLoginSpinnerLabelTheme(orText);
        appThemeService.setLoginSpinnerLabelTheme(registerText);
        bottomSeparator.setBackgroundColor(appThemeService.getLoginSeparatorColor());

        // The field is left as the layout had it when no name is saved.
        String lastLoginName = preferencesManager.getLastLoginName();
        if (!StringUtils.isNullOrEmpty(lastLoginName)) {
            username.setText(lastLoginName);
        }

        // The keyboard's done key on the password field logs in.
        password.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            // IME_NULL is what an enter key sends, so a hardware keyboard also submits.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                onLoginClick();
                return true;
            }
            return false;
        });

        // With no AuthOptions all four flags are false, so registration, Google, Clever and skip
        // are hidden while help stays.
        AuthOptions authOptions = getAuthOptions();
        boolean registrationEnabled = authOptions != null && authOptions.isRegistrationEnabled();
        boolean googleEnabled = authOptions != null && authOptions.isGoogleEnabled();
        // Clever is offered only when a sign-in address exists, the same check startCleverLogin
        // makes before it loads the page.
        boolean cleverEnabled = authOptions != null && !StringUtils.isNullOrEmpty(authOptions.getCleverLoginUrl());
        boolean canSkipLogin = authOptions != null && authOptions.isCanSkipLogin();
        // A standalone app has only its own organization, so there are no saved schools to go to.
        boolean hasMySchools = deploymentConfiguration.getAppType() != AppType.STANDALONE;

        registerText.setVisibility(registrationEnabled ? View.VISIBLE : View.GONE);
        registerButton.setVisibility(registrationEnabled ? View.VISIBLE : View.GONE);
        googleSignInButton.setVisibility(googleEnabled ? View.VISIBLE : View.GONE);
        loginWithCleverButton.setVisibility(cleverEnabled ? View.VISIBLE : View.GONE);
        // The container is shown when either provider is on; for example, Google on and Clever off
        // shows the container holding only the Google button.
        externalAuthContainer.setVisibility(googleEnabled || cleverEnabled ? View.VISIBLE : View.GONE);
        skipButton.setVisibility(canSkipLogin ? View.VISIBLE : View.GONE);
        mySchoolsButton.setVisibility(hasMySchools ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(View.VISIBLE);
        bottomSection.setVisibility(View.VISIBLE);

        // Starts each new view with the error line hidden.
        clearError();
    }

    /**
     * The login screen's own options are preferred, falling back to the organization's app
     * settings and then to null when neither has any.
     */
    private AuthOptions getAuthOptions() {
        if (loginActivity != null && loginActivity.getAuthOptions() != null) {
            return loginActivity.getAuthOptions();
        }
        return organizationManager.getAppSettings() != null ? organizationManager.getAppSettings().getAuthOptions() : null;
    }

    @Click(R.id.loginLoginButton)
    protected void onLoginClick() {
        // The user name is trimmed but the password is not, so "  ann " is sent as "ann" while
        // spaces in a password count.
        String name = username.getText() != null ? username.getText().toString().trim() : "";
        String pass = password.getText() != null ? password.getText().toString() : "";

        // The user name is checked first, so when both fields are empty only the user-name message
        // shows.
        if (StringUtils.isNullOrEmpty(name)) {
            showError(getString(R.string.login_enter_username));
            return;
        }
        if (StringUtils.isNullOrEmpty(pass)) {
            showError(getString(R.string.login_enter_password));
            return;
        }
        // Without a network the service shows its own toast, and the controls stay enabled.
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        // The typed values are kept in fields so that startLogin reads them on its background
        // thread without touching the views.
        loginUsername = name;
        loginPassword = pass;

        Utils.hideKeyboard(loginActivity);
        clearError();
        // Controls are locked before the dialog opens and the background login starts, so a second
        // click cannot start another login.
        toggleControls(false);
        loadingDialogService.showDialog(loginActivity);
        startLogin();
    }

    /**
     * On success LoginActivity takes over and hides the loading dialog once it is done; a login it
     * turns down comes back through onLoginError.
     */
    @Background
    protected void startLogin() {
        // This runs on a background thread, and LoginActivity is called from that thread.
        LoginResult result = loginService.login(loginUsername, loginPassword, organizationManager.getCurrentOrgId());

        // The loading dialog is hidden here only on failure; on success it is left for
        // LoginActivity.
        if (result.isSuccess()) {
            loginActivity.onLoginSucceeded(result.getAuthData(), AuthSource.SIA);
            toggleControls(true);
        } else {
            loadingDialogService.hideDialog();
            // An empty error message is replaced by the generic try-again text.
            showError(StringUtils.isNullOrEmpty(result.getErrorMessage())
                    ? loginActivity.getString(R.string.something_went_wrong_try_again)
                    : result.getErrorMessage());
            toggleControls(true);
        }
    }

    @Click(R.id.loginLoginWithCleverButton)
    protected void loginWithCleverClick() {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }
        clearError();
        // LoginActivity shows the Clever page, which loads the sign-in address when it becomes
        // visible.
        loginActivity.goToCleverLogin();
    }

    @Click(R.id.googleSignInButton)
    protected void googleSignInClick() {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }
        clearError();
        loginActivity.startGoogleSignIn();
    }

    @Click(R.id.loginSkipButton)
    protected void onSkipLoginClick() {
        // Skipping needs no network check and leaves the error line as it is.
        loginActivity.onSkipLogin();
    }

    /**
     * The organization's login help, or the default text when it has none.
     */
    @Click(R.id.loginHelpButton)
    protected void onHelpClick() {
        AuthOptions authOptions = getAuthOptions();
        String loginHelp = authOptions != null ? authOptions.getLoginHelp() : null;
        // Whitespace-only help counts as none; for example, "  " falls back to the default text.
        if (StringUtils.isNullOrWhiteSpace(loginHelp)) {
            loginHelp = getString(R.string.default_login_help_text);
        }

        LoginHelpDialogContentView contentView = LoginHelpDialogContentView_.build(loginActivity);
        MaterialDialog dialog = new MaterialDialog.Builder(loginActivity)
                .title(R.string.layout_help)
                .customView(contentView, true)
                .cancelable(true)
                .build();
        // The content view is loaded after the dialog is built because it receives the dialog,
        // together with the theme's navbar color.
        contentView.load(loginActivity, dialog, loginHelp, organizationManager.getAppTheme().getNavbarColor(), false);
        dialog.show();
    }

    @Click(R.id.loginForgotPasswordButton)
    protected void onForgotPasswordClick() {
        PasswordResetDialogContentView contentView = PasswordResetDialogContentView_.build(loginActivity);
        MaterialDialog dialog = new MaterialDialog.Builder(loginActivity)
                .title(R.string.layout_reset_password)
                .customView(contentView, true)
                .cancelable(true)
                .build();
        // The password-reset view gets the activity and its dialog before the dialog is shown.
        contentView.setLoginActivity(loginActivity);
        contentView.setDialog(dialog);
        dialog.show();
    }

    /**
     * The saved schools: the district's organizations in a multi-site app, the portal's saved
     * schools otherwise.
     */
    @Click(R.id.loginMySchoolsButton)
    protected void onMySchoolsClick() {
        Intent intent;
        // Only MULTI_SITE opens the district list; any other type reaching here opens the portal
        // list, since the button is hidden in standalone apps.
        if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
            intent = DistrictOrganizationsActivity_.intent(loginActivity).get();
        } else {
            intent = PortalAppOrganizationsActivity_.intent(loginActivity).get();
        }
        // CLEAR_TOP finishes the activities above the target if it is already running; NEW_TASK is
        // also added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Click(R.id.loginRegisterButton)
    protected void onRegisterClick() {
        clearError();
        // The page switches to registration before RegistrationStartedEvent is posted.
        loginActivity.goToRegister();
        Bus.post(new RegistrationStartedEvent());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void toggleControls(boolean enabled) {
        // When the login button is null there is no bound view, so nothing is toggled. REUSE runs
        // the body at once on the UI thread and posts it from any other thread.
        if (loginButton == null) {
            return;
        }
        loginButton.setEnabled(enabled);
        username.setEnabled(enabled);
        password.setEnabled(enabled);
        forgotPasswordButton.setEnabled(enabled);
        registerButton.setEnabled(enabled);
        googleSignInButton.setEnabled(enabled);
        loginWithCleverButton.setEnabled(enabled);
        skipButton.setEnabled(enabled);
        mySchoolsButton.setEnabled(enabled);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void clearError() {
        if (loginError == null) {
            return;
        }
        // The text is cleared as well as hidden, so a later showError starts blank.
        loginError.setText("");
        loginError.setVisibility(View.GONE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showError(String message) {
        if (loginError == null) {
            return;
        }
        // Like clearError, this does nothing without a view.
        loginError.setText(message);
        loginError.setVisibility(View.VISIBLE);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class. It runs on the posting
     * thread; showError and toggleControls move to the UI thread themselves.
     */
    @Subscribe
    public void onLoginError(LoginErrorEvent event) {
        // The message shows as it arrives, and the controls are unlocked again so another attempt
        // can be made.
        showError(event.getMessage());
        toggleControls(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The registration lasts from attach to detach, so events also arrive while the page is
        // paused or its view is gone; the UI helpers then skip the view work.
        Bus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.unregister(this);
    }
}
