/*
 * Ends the user session. It wipes stored login, profile and per-organization state, re-triggers
 * the content check and the app settings fetch, drops cached conversations, and signs out of
 * Google when the organization's auth options enable it. logout does this on the caller's thread.
 * logoutAndStartLogin, run in the background, does the same, then finishes the given activity and
 * opens the login screen for the current organization.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.db.ConversationRepository;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LogoutService {

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected ContentCheckerService contentCheckerService;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected ConversationRepository conversationRepository;

    public LogoutService() {
    }

    public void logout() {
        clearData();
        googleSignOut();
    }

    @Background
    public void logoutAndStartLogin(Activity activity) {
        clearData();
        googleSignOut();
        // With a null activity the data is still cleared and Google signed out, but the screen
        // stays as it is.
        if (activity != null) {
            activity.finish();
            // CLEAR_TOP with NEW_TASK opens login in a task cleared of the screens above it. The
            // org id is read after clearData, which only reads it and never sets it here.
            activity.startActivity(
                    LoginActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .startOrgId(organizationManager.getCurrentOrgId())
                            .get());
        }
    }

    private void clearData() {
        // The student id card and the first-start flag are keyed by the current org id, so these
        // two resets target that organization's entries.
        preferencesManager.clearStudentIdCard(organizationManager.getCurrentOrgId());
        preferencesManager.setCurrentHomeGridPage(0);
        preferencesManager.clearAuthData();
        preferencesManager.clearProfileData();
        preferencesManager.clearLoginInfos();
        preferencesManager.setFirstStartCompleted(organizationManager.getCurrentOrgId(), false);
        // checkContents runs after the revision hashes are cleared, so it works from an empty hash
        // set.
        contentManager.clearAllRevisionHash();
        contentCheckerService.checkContents();
        appSettingsService.getAppSettingsFromNetwork();
        conversationRepository.deleteAllConversationsCache();
    }

    private void googleSignOut() {
        // Sign-out is tried only when auth options are present and Google is enabled.
        AuthOptions authOptions = organizationManager.getAppSettings().getAuthOptions();
        if (authOptions != null && authOptions.isGoogleEnabled()) {
            // Any exception from building the client or signing out is printed and swallowed, so a
            // Google failure never stops the logout.
            try {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.google_web_client_id))
                        .requestEmail()
                        .build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
                // signOut returns a Task that is not awaited, so this method returns before the
                // Google sign-out completes.
                mGoogleSignInClient.signOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
