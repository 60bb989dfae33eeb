/*
 * Drives the login screens of a standalone install whose manifest requires a login for
 * organization 101. openLogin sets the manifest values, takes the starter's intent and builds the
 * login activity; signIn and changePassword fill in and submit forms. openNext and openHome follow
 * the next started intent to the following screen, so the tap that starts a screen must come
 * before them. Sign-in state is checked through the preferences for organization 101.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in, registering, changing the password and signing out, in a standalone Lakeside Academy
 * app whose manifest requires a login.
 */
public class LoginJobTest extends HomeMenuTestBase {

    @Test
    public void signsInFromTheStartToTheHomeScreen() {
        LoginActivity_ login = openLogin();
        signIn(login, "parent@lakeside.example", "Parent123!");
        MainActivity_ main = openHome(login);
        // After a successful sign-in, the login is marked complete for organization 101 and the
        // profile keeps the user name used to sign in.
        assertTrue(PreferencesManager_.getInstance_(main).isLoginCompleted(101));
        assertEquals("parent@lakeside.example", UserProfileService_.getInstance_(main).getUserProfile().getUserName());
    }

    @Test
    public void refusesAnEmptyPasswordAndAWrongOne() {
        LoginActivity_ login = openLogin();
        TextView error = login.findViewById(R.id.loginError);
        signIn(login, "parent@lakeside.example", "");
        // The empty password is rejected at once with a string resource, so no wait is needed; the
        // wrong password below waits for the server's message.
        assertEquals(login.getString(R.string.login_enter_password), error.getText().toString());

        signIn(login, "parent@lakeside.example", "Parent999!");
        waitFor(() -> error.getText().toString().equals("The user name or password is incorrect."));
        // A refused sign-in starts no screen and leaves the login incomplete.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferencesManager_.getInstance_(login).isLoginCompleted(101));
    }

    @Test
    public void registersANewUserWhoSignsOutAndSignsInAgain() {
        LoginActivity_ login = openLogin();
        tap(login.findViewById(R.id.loginRegisterButton));
        ((EditText) login.findViewById(R.id.registerFirstName)).setText("Jamie");
        ((EditText) login.findViewById(R.id.registerLastName)).setText("Ortiz");
        ((Spinner) login.findViewById(R.id.registerRoleSelector)).setSelection(1); // Parent
        tap(login.findViewById(R.id.registerNextButton));
        // The address: Canada, then its only state
        ((Spinner) login.findViewById(R.id.registerAddressCountry)).setSelection(2);
        // The state list fills only after a country is chosen, so the test waits for its 2 entries
        // before selecting the second.
        waitFor(() -> ((Spinner) login.findViewById(R.id.registerAddressState)).getCount() == 2);
        ((Spinner) login.findViewById(R.id.registerAddressState)).setSelection(1);
        ((EditText) login.findViewById(R.id.registerAddressLine)).setText("1 Main St");
        ((EditText) login.findViewById(R.id.registerAddressCity)).setText("Ottawa");
        ((EditText) login.findViewById(R.id.registerAddressZip)).setText("K1A 0A1");
        // Three Next taps in a row pass over the student and additional-info pages, which are left
        // empty.
        tap(login.findViewById(R.id.registerNextButton)); // to student info
        tap(login.findViewById(R.id.registerNextButton)); // to additional info
        tap(login.findViewById(R.id.registerNextButton)); // to the password
        ((EditText) login.findViewById(R.id.registerEmail)).setText("jamie@lakeside.example");
        ((EditText) login.findViewById(R.id.registerPassword)).setText("Jamie123!");
        ((EditText) login.findViewById(R.id.registerConfirmPassword)).setText("Jamie123!");
        tap(login.findViewById(R.id.registerNextButton));
        MainActivity_ main = openHome(login);
        // Registering signs the user in; the role chosen on the first page is stored as role id 1
        // for organization 101.
        assertEquals(1, PreferencesManager_.getInstance_(main).getCurrentRoleId(101));

        openMenu(main, "My Profile");
        tap(main.findViewById(R.id.myProfileLogOutButton));
        // Log-out asks for confirmation; the positive button confirms it, and main then starts the
        // login screen.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        LoginActivity_ again = openLogin(openNext(main, LoginActivity_.class));
        assertFalse(PreferencesManager_.getInstance_(again).isLoginCompleted(101));

        signIn(again, "jamie@lakeside.example", "Jamie123!");
        // Here only the intent to the home screen is checked, without building it; the login state
        // is read through the login activity's context.
        openNext(again, MainActivity_.class);
        assertTrue(PreferencesManager_.getInstance_(again).isLoginCompleted(101));
    }

    @Test
    public void aUserWhoMustChangeThePasswordChangesItBeforeSigningIn() {
        LoginActivity_ login = openLogin();
        signIn(login, "newparent@lakeside.example", "ChangeMe1!");
        ViewPager pages = login.findViewById(R.id.loginViewPager);
        // This account must change its password, so the sign-in moves the pager to page 2, the
        // change-password form, instead of opening the home screen.
        waitFor(() -> pages.getCurrentItem() == 2);
        assertFalse(PreferencesManager_.getInstance_(login).isLoginCompleted(101));

        changePassword(login, "ChangeMe2!", "Better456!");
        waitFor(() -> "The current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong current password shows a toast and keeps the pager on page 2.
        assertEquals(2, pages.getCurrentItem());

        changePassword(login, "ChangeMe1!", "Better456!");
        // A successful change returns the pager to page 0, and the new password then signs in.
        waitFor(() -> pages.getCurrentItem() == 0);
        signIn(login, "newparent@lakeside.example", "Better456!");
        openNext(login, MainActivity_.class);
        assertTrue(PreferencesManager_.getInstance_(login).isLoginCompleted(101));
    }

    private static LoginActivity_ openLogin() {
        setManifestValue("AppType", "standalone");
        setManifestValue("OrgId", "101");
        setManifestValue("LoginType", "required");
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        // Read right after setup without waiting, so the starter is expected to start the login
        // screen during setup itself.
        Intent toLogin = shadowOf(starter).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), toLogin.getComponent().getClassName());
        return openLogin(toLogin);
    }

    private static LoginActivity_ openLogin(Intent toLogin) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, toLogin).setup().get();
        // The login form is usable only once its login button is shown.
        waitFor(() -> login.findViewById(R.id.loginLoginButton) != null && login.findViewById(R.id.loginLoginButton).isShown());
        return login;
    }

    private static void signIn(LoginActivity_ login, String userName, String password) {
        ((EditText) login.findViewById(R.id.loginUsername)).setText(userName);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        tap(login.findViewById(R.id.loginLoginButton));
    }

    private static void changePassword(LoginActivity_ login, String current, String newPassword) {
        ((EditText) login.findViewById(R.id.changePasswordOldPassword)).setText(current);
        ((EditText) login.findViewById(R.id.changePasswordNewPassword)).setText(newPassword);
        ((EditText) login.findViewById(R.id.changePasswordConfirmPassword)).setText(newPassword);
        tap(login.findViewById(R.id.changePasswordChangePasswordButton));
    }

    /** The home screen that the signed-in user reaches from the login screen. */
    private static MainActivity_ openHome(LoginActivity_ login) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, openNext(login, MainActivity_.class)).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);
        return main;
    }

    /** Waits for the activity to start the next screen and returns the intent, which must open the given one. */
    private static Intent openNext(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        // A one-slot array carries the intent out of the lambda; the poll ends at the first
        // started activity, which must then match the expected class.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
