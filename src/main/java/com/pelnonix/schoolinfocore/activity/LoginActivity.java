/*
 * Runs the login screen: it picks an organization, loads that organization's app settings in the
 * background, and builds a paged login UI from them. After views are bound, `loadAppSettings`
 * stores the settings, the shared `authOptions` and the current org id, and only then calls
 * `setupGoogleSignIn` and `setupLayout`. Google login goes through `startGoogleSignIn`,
 * `onActivityResult`, `onGoogleSignInResult`, the server `googleAuth` call, an optional role
 * choice, and then the server `googleLogin` call. Every successful login ends in
 * `onLoginSucceeded`, which checks self-registration or organization access before `finishLogin`.
 * `finishLogin` either opens the change-password page or calls `startActivity`, which routes by
 * app type to `startupService` or an organization selector.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LoginFragmentAdapter;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.LoginErrorEvent;
import com.pelnonix.schoolinfocore.event.RegistrationStartedEvent;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.OrganizationAccessResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthParams;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthResult;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.RegisterDevice;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentCheckerService;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LoadingDialogService;
import com.pelnonix.schoolinfocore.service.LoginType;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaViewPager;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EActivity
public class LoginActivity extends SiaActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Request code used to recognise the Google sign-in result in `onActivityResult`.
     */
    private static final int RC_GOOGLE_SIGN_IN = 1000;

    @Bean protected  RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean protected  PreferencesManager preferencesManager;
    @Bean protected  FirebaseTokenService firebaseTokenService;
    @Bean protected  AppThemeService appThemeService;
    @Bean protected  StartupService startupService;
    @Bean protected  ContentManager contentManager;
    @Bean protected  UserProfileService userProfileService;
    @Bean protected  ContentCheckerService contentCheckerService;
    @Bean protected  DeploymentConfiguration deploymentConfiguration;
    @Bean protected  OrganizationManager organizationManager;
    @Bean protected  DistrictService districtService;
    @Bean protected  AppSettingsService appSettingsService;
    @Bean protected  DistrictSavedOrganizationService districtSavedOrganizationService;
    @Bean protected  Toaster toaster;
    @Bean protected  RoleService roleService;
    @Bean protected  LoadingDialogService loadingDialogService;
    @Bean protected  NetworkCheckerService networkCheckerService;
    @Bean protected  ApiClient apiClient;
    @ViewById(R.id.loginProgress) protected MaterialProgressBar loginProgress;
    @ViewById(R.id.loginContainer) protected FrameLayout loginContainer;
    @ViewById(R.id.loginViewPager) protected SiaViewPager loginViewPager;
    @ViewById(R.id.loginHeaderText) protected AutofitTextView headerText;
    @ViewById(R.id.loginHeader) protected FrameLayout header;
    @ViewById(R.id.loginHeaderImage) protected ImageView headerImage;
    @ViewById(R.id.loginHeaderBottomLine) protected View headerBottomLine;
    @ViewById(R.id.loginBackground) protected View background;
    /**
     * Nullable org id passed by the caller; `loadAppSettings` treats null like 0, meaning no
     * explicit organization.
     */
    @Extra protected Integer startOrgId;
    /**
     * When true, back is ignored while settings are still loading online, and the
     * press-twice-to-exit step is skipped.
     */
    @Extra protected boolean openedFromMyProfile;
    /**
     * Single dialog slot shared by the Google role prompt and the self-registration role prompt;
     * `onDestroy` dismisses and clears it.
     */
    private MaterialDialog roleSelectorDialog;
    private LoginFragmentAdapter loginFragmentAdapter;
    /**
     * Armed by the first back press on the login page and cleared 2000 ms later by a posted
     * runnable.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Becomes true only at the end of a successful `loadAppSettings`; `onBackPressed` reads it.
     */
    private boolean loaded;
    /**
     * Stays null until `loadAppSettings` succeeds with login enabled, so the Google methods return
     * early before then.
     */
    private AuthOptions authOptions;
    /**
     * Guards against launching a second sign-in intent; `onGoogleSignInResult` clears it once a
     * result arrives.
     */
    private boolean googleSignInInProgress;
    /**
     * Built only by `setupGoogleSignIn` when Google login is enabled; `startGoogleSignIn` relies
     * on the same check before using it.
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * May return null if called before settings finish loading or when login is disabled.
     */
    public AuthOptions getAuthOptions() {
        return authOptions;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If `StarterActivity` has not initialized, this instance finishes and restarts the app
        // from `StarterActivity` in a cleared task. Returning before `setContentView` keeps the
        // login layout from being inflated.
        if (!StarterActivity.initialized) {
            finish();

            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        hideStatusBar();

        setContentView(R.layout.activity_login);
    }

    /**
     * The ID token requested for the web client id is what `loginInWithGoogle` later sends to the
     * server. The email is requested so the account can supply `getEmail()`.
     */
    private void setupGoogleSignIn() {
        if (authOptions == null || !authOptions.isGoogleEnabled()) {
            return;
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Sets the in-progress flag before launching the intent, so taps repeated before the result
     * arrives are ignored.
     */
    public void startGoogleSignIn() {
        if (authOptions == null || !authOptions.isGoogleEnabled()) {
            return;
        }

        if (googleSignInInProgress) {
            return;
        }

        googleSignInInProgress = true;
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            onGoogleSignInResult(data);
        }
    }

    /**
     * Second server step of Google login: it sends the Google ID token, the Firebase token and a
     * role id. The role id comes either from the server's auth result or from the user's choice in
     * the role dialog.
     */
    private void loginInWithGoogle(GoogleSignInAccount signInAccount, Integer roleId) {
        showProgress();

        GoogleLoginParams params = new GoogleLoginParams(
                organizationManager.getCurrentOrgId(),
                deploymentConfiguration.getSiteId(),
                roleId,
                signInAccount.getEmail(),
                signInAccount.getDisplayName(),
                firebaseTokenService.getToken(),
                signInAccount.getIdToken()
        );

        apiClient.instance()
                .googleLogin(params)
                .enqueue(new SimpleCallback<GenericApiOperationResult<AuthData>>() {
                    @Override
                    public void success(Response<GenericApiOperationResult<AuthData>> response) {
                        GenericApiOperationResult<AuthData> apiResult = response.body();

                        // A null body and a body whose `isSuccess` is false take the same path,
                        // which signs out of Google and shows the server message or a generic one.
                        if (apiResult != null && apiResult.isSuccess()) {
                            LoginActivity.this.onLoginSucceeded(apiResult.getResult(), AuthSource.Google);
                        } else {
                            String errorMessage = apiResult != null ? apiResult.getMessage() : null;
                            googleErrorHandler(errorMessage);
                        }
                    }

                    @Override
                    public void error(Response<?> response, String errorMessage, Throwable throwable) {
                        toaster.showToast(R.string.something_went_wrong_try_again);
                        hideProgress();
                    }
                });
    }

    /**
     * When the server asks for a role, any earlier dialog is dismissed and a new one is built, so
     * its callback captures the current account. The same roleSelectorDialog field also backs the
     * self-registration dialog, which re-shows whatever dialog the field holds.
     */
    private void onGoogleAuthSucceeded(GoogleSignInAccount signInAccount, GoogleAuthResult authResult) {
        if (authResult.isShouldSelectRole()) {
            if (roleSelectorDialog != null) {
                roleSelectorDialog.dismiss();
            }
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(this, organizationManager.getCurrentOrgId(), new RoleSelectedRunnable() {
                @Override
                public void run() {
                    // Logs in with the role the user picked, then closes the dialog through the
                    // shared field.
                    loginInWithGoogle(signInAccount, this.getAppRole().getId());
                    roleSelectorDialog.dismiss();
                }
            });
        } else {
            // The server chose the role itself; a null role id is treated as a failure.
            if (authResult.getRoleId() != null) {
                loginInWithGoogle(signInAccount, authResult.getRoleId());
            } else {
                // no role to log in with
                googleErrorHandler(null);
            }
        }
    }

    /**
     * First server step: it sends the server auth code and the Google account id rather than the
     * ID token. The result decides whether a role must be chosen before `loginInWithGoogle`.
     */
    private void authenticateWithGoogle(GoogleSignInAccount signInAccount) {
        showProgress();
        GoogleAuthParams params = new GoogleAuthParams(
                firebaseTokenService.getToken(),
                organizationManager.getCurrentOrgId(),
                deploymentConfiguration.getSiteId(),
                signInAccount.getEmail(),
                signInAccount.getDisplayName(),
                signInAccount.getServerAuthCode(),
                signInAccount.getId()
        );

        apiClient.instance()
                .googleAuth(params)
                .enqueue(new SimpleCallback<GenericApiOperationResult<GoogleAuthResult>>() {
                    @Override
                    public void success(Response<GenericApiOperationResult<GoogleAuthResult>> response) {
                        GenericApiOperationResult<GoogleAuthResult> apiResult = response.body();

                        if (apiResult!= null && apiResult.isSuccess()) {
                            LoginActivity.this.onGoogleAuthSucceeded(signInAccount, apiResult.getResult());
                        } else {
                            String errorMessage = apiResult != null ? apiResult.getMessage() : null;
                            googleErrorHandler(errorMessage);
                        }
                    }

                    @Override
                    public void error(Response<?> response, String errorMessage, Throwable throwable) {
                        toaster.showToast(R.string.something_went_wrong_try_again);
                        hideProgress();
                    }
                });
    }

    /**
     * Signs out of the Google client so the next attempt starts again from account selection,
     * swallowing any exception so the message and progress reset still happen. A null or empty
     * server message falls back to the generic retry text.
     */
    private void googleErrorHandler(String errorMessage) {
        try {
            googleSignInClient.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message = StringUtils.isNullOrEmpty(errorMessage) ? getString(R.string.something_went_wrong_try_again) : errorMessage;
        showMessage(message);
        hideProgress();
    }

    /**
     * Called from `onActivityResult` with the raw result intent, so the account is extracted here
     * and any failure is mapped to a message.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onGoogleSignInResult(Intent data) {
        showProgress();

        try {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            authenticateWithGoogle(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "Google signInResult:failed code=" + e.getStatusCode());
            // Cancelling the chooser or a sign-in already running closes silently; every other
            // status code shows the generic error.
            if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED && e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                showMessage(getString(R.string.something_went_wrong_try_again));
            }

            hideProgress();
        } catch (Exception exception) {
            // Non-API failures, such as a null account or a bad intent, also sign out of Google
            // and show the generic message.
            googleErrorHandler(null);
            hideProgress();
        }

        // Reached after the success path and after both catch blocks, so another sign-in can start
        // even when this one failed.
        googleSignInInProgress = false;
    }

    /**
     * The checks run in order, and each early return consumes the press.
     */
    @Override public void onBackPressed() {

        // While settings are still loading for a screen opened from My Profile with network
        // available, back does nothing.
        if (!loaded && openedFromMyProfile && networkCheckerService.hasNetwork())
            return;

        // The change-password page cannot be left with back.
        if (loginViewPager.getCurrentItem() == LoginFragmentAdapter.PAGE_CHANGE_PASSWORD)
            return;

        // The Clever login fragment gets the press first; `goBack()` returning true means it
        // handled the press itself.
        if (loginViewPager.getCurrentItem() == LoginFragmentAdapter.PAGE_CLEVER_LOGIN && ((CleverLoginFragment) loginFragmentAdapter.getItem(LoginFragmentAdapter.PAGE_CLEVER_LOGIN)).goBack())
            return;

        // Any page other than the main login page returns to the login page.
        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_LOGIN) {
            goToLogin();
        } else if (!doubleBackToExitPressedOnce && !openedFromMyProfile) {
            doubleBackToExitPressedOnce = true;

            toaster.showToast(R.string.press_back_again_to_exit);

            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the previous user's profile data before any settings are loaded for the new login.
     */
    @AfterViews protected void loginAfterViews() {
        userProfileService.clearCurrentUserData();

        // Keyboard open and close events are posted on the Bus only on screens shorter than 1200
        // px, where the layout must react to the keyboard.
        if (DisplayUtils.getScreenHeight() < 1200)
            KeyboardVisibilityEvent.setEventListener(this, isOpen -> Bus.post(new KeyboardVisibilityChangedEvent(isOpen)));

        hideProgress();
        loadAppSettings();
    }

    @Background protected void loadAppSettings() {
        // The org id resolves in order: the extra, the current org, the deployment org, then the
        // district setup. For example, with no extra, current 0, deployment 0 and a MULTI_SITE
        // district with no primary org, the id of the district's first organization is used.
        int orgId = (startOrgId != null ? startOrgId : 0);

        if (orgId == 0)
            orgId = organizationManager.getCurrentOrgId();

        if (orgId == 0)
            orgId = deploymentConfiguration.getOrgId();

        if (orgId == 0 && deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
            DistrictSetupModel districtSetupModel = districtService.getDistrictSetupModel(false);
            if (districtSetupModel.getPrimaryOrgId() != null)
                orgId = districtSetupModel.getPrimaryOrgId();
            else
                orgId = districtSetupModel.getDistrictModel().getOrganizations().get(0).getId();
        }

        // A blocking call, which is why this method runs on a background thread.
        AppSettings newAppSettings = appSettingsService.getLatestAppSettings(orgId);

        // Missing settings or missing auth options are treated as no network; `loaded` stays false
        // and the layout is not built.
        if (newAppSettings == null || newAppSettings.getAuthOptions() == null) {
            showNoNetworkDialog();
            return;
        }

        // With login disabled, the app moves straight to the next screen and `authOptions` stays
        // null.
        if (newAppSettings.getAuthOptions() == null || !newAppSettings.getAuthOptions().isLoginEnabled()) {
            showMessage("Login is disabled");
            startActivity();
            return;
        }

        // `authOptions` must be set before `setupGoogleSignIn`, and the org id and settings must
        // be stored before `setupLayout`, because `setupHeader` reads them from
        // `organizationManager`.
        authOptions = newAppSettings.getAuthOptions();

        organizationManager.setCurrentOrgId(orgId);
        organizationManager.setAppSettings(newAppSettings);

        setupGoogleSignIn();
        setupLayout();

        loaded = true;
    }

    /**
     * Skips the dialog when the activity is already finishing, so no dialog is attached to a
     * closing window.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE) protected void showNoNetworkDialog() {
        if (isFinishing())
            return;

        Utils.getNetworkUnreachableDialog(this).show();
    }

    /**
     * Themes the screen from the login colors, then builds the pager. Swiping is disabled so only
     * the `goTo*` methods change pages, and an offscreen limit of 4 keeps neighbouring login
     * fragments alive between page changes.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE) protected void setupLayout() {
        appThemeService.setStatusBarColor(this, appThemeService.getLoginPrimaryColor());
        showStatusBar();

        background.setBackgroundColor(appThemeService.getLoginLightColor());
        header.setBackgroundColor(appThemeService.getLoginPrimaryColor());
        headerText.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
        headerBottomLine.setBackgroundColor(appThemeService.getLoginSeparatorColor());

        appThemeService.setThemeForLoading(loginProgress);

        loginViewPager.setSwipeEnabled(false);
        loginViewPager.setOffscreenPageLimit(4);

        loginFragmentAdapter = new LoginFragmentAdapter(getSupportFragmentManager());
        loginViewPager.setAdapter(loginFragmentAdapter);

        setupHeader();

        // With REGISTER_FIRST deployments the registration page opens first, and subscribers are
        // told through `RegistrationStartedEvent`.
        if (deploymentConfiguration.getLoginType() == LoginType.REGISTER_FIRST) {
            goToRegister();
            Bus.post(new RegistrationStartedEvent());
        }
    }

    /**
     * MULTI_SITE apps whose district requires organization-level auth show the organization name
     * and logo. Other MULTI_SITE apps show the district name with the bundled app icon, and all
     * other app types show the organization.
     */
    @Background protected void setupHeader() {
        if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
            if (organizationManager.getAppSettings().getDistrictInfo().isRequireOrganizationLevelAuth()) {
                setHeaderText(organizationManager.getAppSettings().getOrganizationName());
                setOrganizationLogo();
            } else {
                setHeaderText(organizationManager.getAppSettings().getDistrictInfo().getName());
                setAppLogo();
            }
        } else {
            setHeaderText(organizationManager.getAppSettings().getOrganizationName());
            setOrganizationLogo();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE) protected void setHeaderText(String organizationName) {
        headerText.setText(organizationName);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE) protected void setOrganizationLogo() {
        LoginActivity loginActivity = this;
        // The callback passed to `SiaGlide.load` switches the header image to FIT_CENTER.
        SiaGlide.load(this, headerImage, UrlUtils.getFileResourceUrl(organizationManager.getAppSettings().getImages().getLogo()), () -> loginActivity.headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER));
    }

    @UiThread(propagation = UiThread.Propagation.REUSE) protected void setAppLogo() {
        // Skips loading when the activity context is no longer usable for Glide.
        if (ContextUtils.isContextInvalid(this))
            return;

        GlideApp.with(this)
                .load(R.drawable.android_device_icon_86)
                .listener(new RequestListener<Drawable>() {
                    // Returning false from both listener methods lets Glide handle the target as
                    // usual; the listener only adds the scale-type change.
                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (headerImage != null)
                            headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        return false;
                    }
                })
                .into(headerImage);
    }

    /**
     * Each `goTo*` method switches pages without smooth scrolling and only when the page differs.
     * This one shows the header and hides progress.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToLogin() {
        header.setVisibility(View.VISIBLE);
        hideProgress();

        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_LOGIN)
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_LOGIN, false);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToRegister() {
        header.setVisibility(View.VISIBLE);
        hideProgress();

        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_REGISTER)
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_REGISTER, false);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToChangePassword() {
        header.setVisibility(View.VISIBLE);
        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_CHANGE_PASSWORD) {
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_CHANGE_PASSWORD, false);
        }
        hideProgress();
    }

    /**
     * The Clever page hides the shared header; the other pages show it again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToCleverLogin() {
        header.setVisibility(View.GONE);
        hideProgress();

        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_CLEVER_LOGIN)
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_CLEVER_LOGIN, false);
    }

    public void showMessage(String message) {
        toaster.showToast(message);
    }

    /**
     * Runs on a background thread because it may make a blocking access check. Auth data is stored
     * first, so the access-check request can run under the new login.
     */
    @Background public void onLoginSucceeded(AuthData resultUser, AuthSource authSource) {
        preferencesManager.setAuthData(resultUser);

        showProgress();

        boolean allowSelfReg = organizationManager.getAppSettings().getAuthOptions() != null && organizationManager.getAppSettings().getAuthOptions().isRegistrationEnabled();

        UserProfileModel userProfileModel = userProfileService.getLatestUserProfile();

        if (allowSelfReg) {
            // With self-registration on, a user with no profile or no link to the current org must
            // pick a self-registration role (an empty list if none are configured). Login then
            // continues in `onRoleSelected` instead of here.
            if (userProfileModel == null || !userProfileModel.isConnectedToOrganization(organizationManager.getCurrentOrgId())) {
                List<AppRole> roles = new ArrayList<>();

                if (organizationManager.getAppSettings().getAuthOptions().getSelfRegistrationRoles() != null)
                    roles = organizationManager.getAppSettings().getAuthOptions().getSelfRegistrationRoles();

                showRoleSelectorDialog(organizationManager.getCurrentOrgId(), resultUser, authSource, userProfileModel, roles);

                hideProgress();
                loadingDialogService.hideDialog();
                return;
            }
        } else {
            OrganizationAccessResult result = null;
            try {
                // Blocking access check, used only when self-registration is off.
                Response<OrganizationAccessResult> response = apiClient.instance().checkOrganizationAccess(organizationManager.getCurrentOrgId(), deploymentConfiguration.getSiteId()).execute();
                if (response.isSuccessful()) {
                    result = response.body();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed request, a non-2xx response or an exception all leave `result` null and are
            // treated as denied. Stored auth and profile data are wiped and the error is reported
            // through `LoginErrorEvent`.
            if (result == null || !result.isHasAccess()) {
                preferencesManager.clearAuthData();
                preferencesManager.clearProfileData();
                Bus.post(new LoginErrorEvent(getString(R.string.access_denied)));
                hideProgress();
                loadingDialogService.hideDialog();
                return;
            }
        }

        finishLogin(resultUser, authSource, userProfileModel);
    }

    /**
     * Resets content revision hashes and the current org's first-start flag, then re-saves the
     * auth data.
     */
    @Background protected void finishLogin(AuthData resultUser, AuthSource authSource, UserProfileModel userProfileModel) {
        contentManager.clearAllRevisionHash();
        preferencesManager.setFirstStartCompleted(organizationManager.getCurrentOrgId(), false);

        preferencesManager.setAuthData(resultUser);

        if (userProfileModel != null) {
            // Copies the user's role for the current org from the profile into preferences.
            if (userProfileModel.getConnectedOrganizations() != null)
            for (ConnectedOrganizationModel connectedOrganization : userProfileModel.getConnectedOrganizations()) {
                if (connectedOrganization.getOrgId() == organizationManager.getCurrentOrgId())
                    preferencesManager.setCurrentRoleId(connectedOrganization.getOrgId(), connectedOrganization.getRoleId());
            }

            // Device registration is blocking and swallows its own errors, so a failed
            // registration does not stop the login.
            registerDevice(userProfileModel.getUserName());

            // Only logins with `AuthSource.SIA` remember the username for next time.
            if (authSource == AuthSource.SIA)
                preferencesManager.setLastLoginName(userProfileModel.getUserName());
        }

        // When a password change is required, login info is not saved and the user goes to the
        // change-password page instead of leaving.
        if (userProfileModel != null && userProfileModel.getAppProfile() != null && userProfileModel.getAppProfile().isMustChangePassword()) {
            loadingDialogService.hideDialog();
            goToChangePassword();
            return;
        }

        // Marks the current org as logged in; `onSkipLogin` passes the two flags the other way
        // round.
        preferencesManager.setLoginInfo(organizationManager.getCurrentOrgId(), true, false);
        cleanupContent();
        startActivity();
    }

    /**
     * Drops revision hashes so `checkContents` treats all content as changed, then refetches app
     * settings from the network.
     */
    public void cleanupContent() {
        contentManager.clearAllRevisionHash();
        contentCheckerService.checkContents();

        appSettingsService.getAppSettingsFromNetwork();
    }

    /**
     * The dialog and its callback are created once, so the callback keeps the arguments of the
     * first call. Later calls only re-show that same dialog.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE) protected void showRoleSelectorDialog(int orgId, AuthData authData, AuthSource authSource, UserProfileModel userProfileModel, List<AppRole> roles) {
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(this, roles, new RoleSelectedRunnable() {
                @Override public void run() {
                    roleSelectorDialog.dismiss();
                    onRoleSelected(getAppRole(), orgId, authData, authSource, userProfileModel, roles);
                }
            });
        } else {
            if (!roleSelectorDialog.isShowing())
                roleSelectorDialog.show();
        }
    }

    /**
     * Runs the role update in the background. On failure it toasts the error and re-shows the
     * dialog, repeating until an update succeeds.
     */
    @Background protected void onRoleSelected(AppRole role, int orgId, AuthData authData, AuthSource authSource, UserProfileModel userProfileModel, List<AppRole> roles) {
        RoleUpdateResult result = roleService.updateRole(role, orgId);

        if (!result.isSuccess()) {
            toaster.showToast(result.getErrorMessage());
            showRoleSelectorDialog(orgId, authData, authSource, userProfileModel, roles);
        } else {
            // Passes the profile loaded before the role change, so `finishLogin` stores role ids
            // from that earlier profile.
            finishLogin(authData, authSource, userProfileModel);
        }
    }

    private void registerDevice(String username) {
        try {
            Integer orgId = null;
            Integer siteId = null;

            // MULTI_SITE registers against the site with a null org; every other app type
            // registers against the current org with a null site.
            if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
                siteId = deploymentConfiguration.getSiteId();
            } else {
                orgId = organizationManager.getCurrentOrgId();
            }

            RegisterDevice registerDevice = new RegisterDevice(username, orgId, siteId, firebaseTokenService.getToken());
            apiClient.instance().registerDevice(registerDevice).execute();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Guest path: hides the keyboard, records a skipped login for the current org and routes
     * onward like a finished login.
     */
    public void onSkipLogin() {
        Utils.hideKeyboard(this);

        preferencesManager.setLoginInfo(organizationManager.getCurrentOrgId(), false, true);

        startActivity();
    }

    /**
     * Routes after login or skip, depending on app type. MULTI_SITE uses a positive `startOrgId`,
     * then the last organization, then the selector. For example, with `startOrgId` null and last
     * organization 7 it calls start(7). PORTAL starts any non-null `startOrgId`, including 0.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE) public void startActivity() {
        Utils.hideKeyboard(this);

        Integer lastOrganization;

        switch (deploymentConfiguration.getAppType()) {
            case MULTI_SITE:

                if (startOrgId != null && startOrgId > 0) {
                    start(startOrgId);
                    return;
                }

                lastOrganization = preferencesManager.getLastOrganization();

                if (lastOrganization == null || lastOrganization <= 0) {
                    startOrganizationSelectorActivity();
                    return;
                }

                start(lastOrganization);
                break;
            case STANDALONE:
                start(deploymentConfiguration.getOrgId());
                break;
            case PORTAL:
                if (startOrgId == null) {
                    startOrganizationSelectorActivity();
                    return;
                }
                start(startOrgId);
                break;
        }
    }

    /**
     * Hides the login UI, then prefers a positive saved last organization. Otherwise it opens the
     * district organization list for MULTI_SITE and the portal organization list for any other
     * type.
     */
    private void startOrganizationSelectorActivity() {
        hideStatusBar();

        loginContainer.setVisibility(View.GONE);

        Integer lastOrganization = preferencesManager.getLastOrganization();

        if (lastOrganization != null && lastOrganization > 0) {
            start(lastOrganization);
        } else if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
            startActivity(DistrictOrganizationsActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).get());
        } else {
            startActivity(PortalAppOrganizationsActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).get());
        }

        loadingDialogService.hideDialog();
        hideProgress();
    }

    /**
     * Resets the home grid to page 0 and points the API client at the organization's saved base
     * URL before `startupService` takes over.
     */
    private void start(int orgId) {
        loadingDialogService.hideDialog();

        preferencesManager.setCurrentHomeGridPage(0);

        setupRestServiceWithSavedBaseUrl(orgId);

        loginContainer.setVisibility(View.GONE);
        hideStatusBar();
        startupService.start(this, orgId);
    }

    /**
     * Only the first saved organization with a matching id is checked; a null or empty alternate
     * URL leaves the current API instance as it is.
     */
    private void setupRestServiceWithSavedBaseUrl(int orgId) {
        for (SavedOrganization savedOrg : preferencesManager.getSavedOrganizations()) {
            if (savedOrg.getId() == orgId) {
                if (!StringUtils.isNullOrEmpty(savedOrg.getAlternateBaseUrl())) {
                    apiClient.setupInstance(savedOrg.getAlternateBaseUrl());
                }
                break;
            }
        }
    }

    /**
     * Dismisses any open role dialog so it does not outlive the activity window.
     */
    @Override protected void onDestroy() {
        super.onDestroy();

        if (roleSelectorDialog != null) {
            roleSelectorDialog.dismiss();
            roleSelectorDialog = null;
        }
    }

    /**
     * Supplies this layout's progress bar as the progress indicator view for `SiaActivity`.
     */
    @Override
    protected View getProgressIndicatorView() {
        return loginProgress;
    }
}
