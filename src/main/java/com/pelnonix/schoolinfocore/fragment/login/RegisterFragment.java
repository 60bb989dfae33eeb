/*
 * A multi-page registration wizard hosted in the login flow. A ViewPager with swiping disabled
 * holds five pages, and Back and Next move between them through the goTo methods. These methods
 * skip any page whose fields the organization's registration options turn off, continuing forward
 * or backward in the direction of travel. Next validates the current page, and on the password
 * page it calls register(), which collects values from every page into one request and posts it.
 * Skip opens a confirmation dialog only when settings allow skipping, and a bus subscription hides
 * the bottom bar while the keyboard is shown.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RegisterFragmentAdapter;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LoginType;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@EFragment(R.layout.fragment_register)
public class RegisterFragment extends LoginFragmentBase{

    @ViewById(R.id.registerWelcomeHeader)
    protected TextView welcomeHeader;

    @ViewById(R.id.registerBackButton)
    protected Button backButton;
    @ViewById(R.id.registerNextButton)
    protected Button nextButton;
    @ViewById(R.id.registerSkipButton)
    protected Button skipButton;

    @ViewById(R.id.registerViewPager)
    protected SiaViewPager registerViewPager;
    /**
     * Created in registerFragmentAfterViews; onNextClick and register() use it through its
     * page-fragment getters.
     */
    private RegisterFragmentAdapter adapter;
    @ViewById(R.id.registerBottomBar)
    protected RelativeLayout bottomBar;
    @Bean
    protected ApiClient apiClient;
    @ViewById(R.id.registerError)
    protected TextView errorView;

    /**
     * Blocks a second submission while a request is pending. It is set before the call and cleared
     * in both callback branches.
     */
    private boolean registrationInProgress;
    /**
     * Built on the first Skip click and reused afterwards; dismissed and cleared in onDestroy.
     */
    private MaterialDialog skipConfirmDialog;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Back from the first page returns to login. From any other page it goes to the previous page
     * with goingForward false, so hidden pages are skipped backward. For example, on student info
     * with address hidden: goToAddress(false) finds address off and calls goToBasicInfo().
     */
    @Click(R.id.registerBackButton)
    protected void onBackClick() {
        int pageNumber = registerViewPager.getCurrentItem();

        // A page index that matches no case leaves the click with no effect.
        switch(pageNumber) {
            case RegisterFragmentAdapter.PAGE_BASIC_INFO:
                loginActivity.goToLogin();
                break;
            case RegisterFragmentAdapter.PAGE_ADDRESS:
                goToBasicInfo();
                break;
            case RegisterFragmentAdapter.PAGE_STUDENT_INFO:
                goToAddress(false);
                break;
            case RegisterFragmentAdapter.PAGE_ADDITIONAL_INFO:
                goToStudentInfo(false);
                break;
            case RegisterFragmentAdapter.PAGE_PASSWORD:
                goToAdditionalInfo(false);
                break;
        }
    }

    /**
     * Each page is validated before moving on, except additional info, which advances without a
     * check. On the password page a valid form starts registration instead of navigating.
     */
    @Click(R.id.registerNextButton)
    protected void onNextClick() {
        int pageNumber = registerViewPager.getCurrentItem();

        switch(pageNumber) {
            case RegisterFragmentAdapter.PAGE_BASIC_INFO:
                if (adapter.getRegisterBasicInfoFragment().validate()) {
                    goToAddress(true);
                }
                break;
            case RegisterFragmentAdapter.PAGE_ADDRESS:
                if (adapter.getRegisterAddressFragment().validate()) {
                    goToStudentInfo(true);
                }
                break;
            case RegisterFragmentAdapter.PAGE_STUDENT_INFO:
                if(adapter.getRegisterStudentInfoFragment().validate()) {
                    goToAdditionalInfo(true);
                }
                break;
            case RegisterFragmentAdapter.PAGE_ADDITIONAL_INFO:
                goToPassword();
                break;
            case RegisterFragmentAdapter.PAGE_PASSWORD:
                if (adapter.getRegisterPasswordFragment().validate()) {
                    register();
                }
                break;
        }
    }

    @Click(R.id.registerSkipButton)
    protected void onSkipClick() {
        // Returns without a dialog unless the organization allows skipping login or the
        // deployment's login type is OPTIONAL, the same condition that sets skipButton's
        // visibility.
        if(!organizationManager.getAppSettings().getAuthOptions().isCanSkipLogin()  && deploymentConfiguration.getLoginType() != LoginType.OPTIONAL) {
            return;
        }

        // The first click builds and shows the dialog; later clicks show it again only if it is
        // not already showing, so it is never shown twice at once.
        if (skipConfirmDialog == null){
            skipConfirmDialog = new MaterialDialog.Builder(loginActivity)
                    .title(R.string.skip_registration_confirm_title)
                    .cancelable(true)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.skip_without_arrow)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .onPositive((dialog, which) -> loginActivity.onSkipLogin())
                    .build();
            skipConfirmDialog.show();
        }
        else if(!skipConfirmDialog.isShowing()){
            skipConfirmDialog.show();
        }
    }

    @AfterViews
    protected void registerFragmentAfterViews() {
        // paused comes from the base class; while it is set, all the setup below is skipped.
        if(paused) return;

        appThemeService.setLoginButtonTheme(nextButton, true);
        appThemeService.setLoginSecondaryButton(backButton);
        appThemeService.setLoginSecondaryButton(skipButton);

        adapter = new RegisterFragmentAdapter(getChildFragmentManager());

        // With swiping off, pages change only through the goTo methods, which apply the skip rules
        // and set the button labels.
        registerViewPager.setSwipeEnabled(false);
        // Keeps the other pages' fragments from being torn down as the user moves, so values
        // entered earlier are still held when register() reads every page.
        registerViewPager.setOffscreenPageLimit(5);
        registerViewPager.setAdapter(adapter);

        // The header is shown, in the theme's navbar text color, only when the welcome text is
        // non-empty; otherwise it is removed from layout.
        String welcomeText = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions().getWelcomeText();
        if (StringUtils.isNullOrEmpty(welcomeText)) {
            welcomeHeader.setVisibility(View.GONE);
        }
        else {
            welcomeHeader.setTextColor(appThemeService.getCurrentAppTheme().getNavbarTextColor());
            welcomeHeader.setText(welcomeText);
            welcomeHeader.setVisibility(View.VISIBLE);
        }

        //Skip is optional if configured or if CanSkipLogin is true
        boolean skipVisible = deploymentConfiguration.getLoginType() == LoginType.OPTIONAL || organizationManager.getAppSettings().getAuthOptions().isCanSkipLogin();
        skipButton.setVisibility(skipVisible ? View.VISIBLE : View.GONE);

    }

    /**
     * REUSE runs the method directly when already on the main thread and posts it otherwise. Back
     * is relabelled as login because Back on this page leaves registration.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToBasicInfo() {
        if(registerViewPager.getCurrentItem() != RegisterFragmentAdapter.PAGE_BASIC_INFO) {
            registerViewPager.setCurrentItem(RegisterFragmentAdapter.PAGE_BASIC_INFO, false);
            backButton.setText(R.string.login);
            nextButton.setText(R.string.next);

            if (!StringUtils.isNullOrEmpty(organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions().getWelcomeText())) {
                welcomeHeader.setVisibility(View.VISIBLE);
            }
            else {
                welcomeHeader.setVisibility(View.GONE);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToAddress(boolean goingForward) {
        // When the address page is disabled, navigation continues in the direction of travel:
        // forward to student info, backward to basic info.
        if(organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions().showAddress()) {
            if (registerViewPager.getCurrentItem() != RegisterFragmentAdapter.PAGE_ADDRESS) {
                registerViewPager.setCurrentItem(RegisterFragmentAdapter.PAGE_ADDRESS, false);
                backButton.setText(R.string.back);
                nextButton.setText(R.string.next);
                welcomeHeader.setVisibility(View.GONE);
            }
        }
        else if(goingForward) {
            goToStudentInfo(true);
        }
        else {
            goToBasicInfo();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToStudentInfo(boolean goingForward) {
        RegistrationOptions registrationOptions = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions();

        // The student page appears if either the student-name field or the relationship field is
        // enabled; otherwise navigation continues in the direction of travel.
        if (registrationOptions.showStudentName() ||
                registrationOptions.showRelationshipToStudent()) {
            if (registerViewPager.getCurrentItem() != RegisterFragmentAdapter.PAGE_STUDENT_INFO) {
                registerViewPager.setCurrentItem(RegisterFragmentAdapter.PAGE_STUDENT_INFO, false);
                backButton.setText(R.string.back);
                nextButton.setText(R.string.next);
                welcomeHeader.setVisibility(View.GONE);
            }
        }
        else if (goingForward) {
            goToAdditionalInfo(true);
        }
        else {
            goToAddress(false);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToAdditionalInfo(boolean goingForward) {
        RegistrationOptions registrationOptions = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions();

        // Any one of these four enabled fields is enough to show the page.
        if (registrationOptions.showMaritalStatus() ||
                registrationOptions.showHouseholdIncome() ||
                registrationOptions.showPreferredLanguage() ||
                registrationOptions.showRegisteredToVote()) {
            if (registerViewPager.getCurrentItem() != RegisterFragmentAdapter.PAGE_ADDITIONAL_INFO) {
                registerViewPager.setCurrentItem(RegisterFragmentAdapter.PAGE_ADDITIONAL_INFO, false);
                backButton.setText(R.string.back);
                nextButton.setText(R.string.next);
                welcomeHeader.setVisibility(View.GONE);
            }
        }
        else if (goingForward) {
            goToPassword();
        }
        else {
            goToStudentInfo(false);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void goToPassword() {
        // The password page has no skip check, so forward skipping always stops here. Next becomes
        // Register because the next click submits.
        if(registerViewPager.getCurrentItem() != RegisterFragmentAdapter.PAGE_PASSWORD) {
            registerViewPager.setCurrentItem(RegisterFragmentAdapter.PAGE_PASSWORD, false);
            backButton.setText(R.string.back);
            nextButton.setText(R.string.register);
            welcomeHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is registered only between onResume and onPause, so keyboard events are not
        // received while the fragment is paused.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still open when the fragment is destroyed, and drops the
        // reference.
        if (skipConfirmDialog != null) {
            skipConfirmDialog.dismiss();
            skipConfirmDialog = null;
        }
    }

    private void register() {
        // A tap while a request is pending is ignored.
        if(registrationInProgress) return;
        clearError();
        loginActivity.showProgress();
        registrationInProgress = true;

        RegistrationParams rp = new RegistrationParams();

        // Organization, site and device token are set first. Each page fragment then writes its
        // own fields into the same params object, including pages that were skipped.
        rp.setOrgId(organizationManager.getCurrentOrgId());
        rp.setSiteId(deploymentConfiguration.getSiteId());
        rp.setDeviceId(firebaseTokenService.getToken());

        adapter.getRegisterBasicInfoFragment().fillRegistrationParams(rp);
        adapter.getRegisterAddressFragment().fillRegistrationParams(rp);
        adapter.getRegisterStudentInfoFragment().fillRegistrationParams(rp);
        adapter.getRegisterAdditionalInfoFragment().fillRegistrationParams(rp);
        adapter.getRegisterPasswordFragment().fillRegistrationParams(rp);

        //Call API
        apiClient.instance().register(rp).enqueue(new SimpleCallback<GenericApiOperationResult<AuthData>>() {
            @Override
            public void success(Response<GenericApiOperationResult<AuthData>> response) {
                //Success means we got a response from the server
                //However that response may or may not mean that the user was registered successfully
                //Parse the status and display a different message
                // depending on whether registration was successful
                GenericApiOperationResult<AuthData> result = response.body();
                // A response counts as a registration only if the body is non-null and reports
                // success. Otherwise the server's message is shown when it is non-empty, and the
                // generic string when it is not.
                if (result != null && result.isSuccess()) {
                    //Registration succeeded
                    //Notify the user and log them in
                    showMessage("Registration completed!");
                    clearError();
                    // The returned auth data is handed to the activity as a login with source SIA.
                    loginActivity.onLoginSucceeded(response.body().getResult(), AuthSource.SIA);
                }
                else {
                    String errorMsg = getString(R.string.something_went_wrong_try_again);
                    if (result != null &&
                            !StringUtils.isNullOrEmpty(result.getMessage())) {
                        errorMsg = result.getMessage();
                    }

                    showError(errorMsg);
                }

                // Progress is hidden and the guard cleared in both branches, so the user can
                // correct input and submit again.
                loginActivity.hideProgress();
                registrationInProgress = false;
            }

            @Override
            public void error(Response<?> response, String responseRaw, Throwable t) {
                //Request failed
                //Notify the user and let them try again
                showError(getString(R.string.something_went_wrong_try_again));
                // A failed request always shows the generic message, whatever the response or
                // throwable contains.
                loginActivity.hideProgress();
                registrationInProgress = false;
            }
        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showError(String error) {
        // An error raised while paused is dropped, not queued, so it will not appear on resume.
        if(paused) return;

        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void clearError() {
        if(paused) return;

        errorView.setVisibility(View.GONE);
        errorView.setText("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardVisibilityChanged(KeyboardVisibilityChangedEvent event) {
        // Returns early when the bottom bar has not been bound yet.
        if(bottomBar == null) return;

        // Hides the bottom bar while the keyboard is visible and restores it when the keyboard is
        // hidden.
        if(event.isVisible()) {
            bottomBar.setVisibility(View.GONE);
        }
        else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
