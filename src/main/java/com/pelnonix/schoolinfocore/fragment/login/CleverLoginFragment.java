package com.pelnonix.schoolinfocore.fragment.login;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.CleverLoginParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

/**
 * The Clever sign-in page of the login screen. It opens the organization's Clever sign-in address
 * (AuthOptions.cleverLoginUrl) when the page is shown. Clever sends the browser back to the content
 * server with a code; that code is exchanged for the user's tokens through the API, and the login
 * is then finished by LoginActivity like any other. A refused sign-in returns to the login page.
 */
@EFragment(R.layout.fragment_clever_login)
public class CleverLoginFragment extends LoginFragmentBase {

    private static final String CODE_PARAMETER = "code";
    private static final String ERROR_PARAMETER = "error";

    @ViewById(R.id.cleverLoginWebView)
    protected WebView webView;

    @Bean
    protected ApiClient apiClient;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected Toaster toaster;

    private boolean loginInProgress;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    protected void afterViewsCleverLoginFragment() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }
        });

        if (getUserVisibleHint()) {
            startCleverLogin();
        }
    }

    /**
     * The pager tells the page when it is shown; LoginActivity shows it when Clever sign-in is
     * chosen. Each visit starts again at Clever's page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && webView != null) {
            startCleverLogin();
        }
    }

    /**
     * Steps back within Clever's pages. False when there is nothing to go back to, so the login
     * screen leaves this page.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void startCleverLogin() {
        AuthOptions authOptions = loginActivity != null ? loginActivity.getAuthOptions() : null;
        if (authOptions == null || StringUtils.isNullOrEmpty(authOptions.getCleverLoginUrl())) {
            if (loginActivity != null) {
                loginActivity.goToLogin();
            }
            return;
        }

        loginInProgress = false;
        webView.clearHistory();
        webView.loadUrl(authOptions.getCleverLoginUrl());
    }

    /**
     * The return to the content server ends the sign-in: with a code it is exchanged, without one
     * (the user declined) the login page comes back. Other addresses are Clever's own pages.
     */
    private boolean handleRedirect(String url) {
        if (url == null || StringUtils.isNullOrEmpty(ApiClient.CURRENT_BASE_URL) || !url.startsWith(ApiClient.CURRENT_BASE_URL)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter(CODE_PARAMETER);
        if (!StringUtils.isNullOrEmpty(code)) {
            String redirectUri = uri.buildUpon().clearQuery().fragment(null).build().toString();
            login(code, redirectUri);
        } else {
            if (uri.getQueryParameter(ERROR_PARAMETER) != null) {
                toaster.showToast(R.string.something_went_wrong_try_again);
            }
            loginActivity.goToLogin();
        }
        return true;
    }

    private void login(String code, String redirectUri) {
        // The redirect can be reported twice (page start and link); the code is used once.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        loginActivity.showProgress();

        CleverLoginParams params = new CleverLoginParams(
                organizationManager.getCurrentOrgId(),
                deploymentConfiguration.getSiteId(),
                code,
                redirectUri,
                firebaseTokenService.getToken());

        apiClient.instance()
                .cleverLogin(params)
                .enqueue(new SimpleCallback<GenericApiOperationResult<AuthData>>() {
                    @Override
                    public void success(Response<GenericApiOperationResult<AuthData>> response) {
                        GenericApiOperationResult<AuthData> apiResult = response.body();
                        if (apiResult != null && apiResult.isSuccess()) {
                            loginActivity.onLoginSucceeded(apiResult.getResult(), AuthSource.Clever);
                        } else {
                            String message = apiResult != null ? apiResult.getMessage() : null;
                            onLoginFailed(message);
                        }
                    }

                    @Override
                    public void error(Response<?> response, String errorMessage, Throwable throwable) {
                        onLoginFailed(null);
                    }
                });
    }

    private void onLoginFailed(String message) {
        loginInProgress = false;
        if (loginActivity == null) {
            return;
        }
        loginActivity.hideProgress();
        showMessage(StringUtils.isNullOrEmpty(message) ? loginActivity.getString(R.string.something_went_wrong_try_again) : message);
        loginActivity.goToLogin();
    }
}
