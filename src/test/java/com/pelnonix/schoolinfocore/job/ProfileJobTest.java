/*
 * Exercises My Profile after a parent signs in. Each test starts from the school's home screen,
 * signs in through the profile, and then opens My Profile via openProfile, which waits until both
 * the form container and the Update button show. Edits are typed straight into the EditTexts and
 * sent with the Update button. Outcomes are read from the field texts, field errors, toasts and
 * the main progress view. The last test switches the server dispatcher to unreachable before
 * sending, so the update's failure path runs.
 */
package com.pelnonix.schoolinfocore.job;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.MyProfileFragment_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My Profile of a parent who signs in from it (the app then restarts on its home screen).
 */
public class ProfileJobTest extends HomeMenuTestBase {

    @Test
    public void savesANameChangeThatShowsAfterAReload() {
        MainActivity_ main = signIn();
        View profile = openProfile(main);
        // The fields start filled from the signed-in account; the role is shown on a button rather
        // than in a text field.
        assertEquals("parent@lakeside.example", text(profile, R.id.myProfileUserName));
        assertEquals("Morgan", text(profile, R.id.myProfileFirstName));
        assertEquals("Rivers", text(profile, R.id.myProfileLastName));
        assertEquals("Parent", text(profile, R.id.myProfileRoleButton));

        ((EditText) profile.findViewById(R.id.myProfileFirstName)).setText("Morgana");
        tap(profile.findViewById(R.id.myProfileUpdateButton));
        waitFor(() -> "Your profile has been updated.".equals(ShadowToast.getTextOfLatestToast()));

        // Going back and reopening makes the screen load the profile again, so the new first name
        // must come from saved data, not from the form left open.
        main.onBackPressed();
        View reloaded = openProfile(main);
        assertEquals("Morgana", text(reloaded, R.id.myProfileFirstName));
        assertEquals("Rivers", text(reloaded, R.id.myProfileLastName));
    }

    @Test
    public void theFormRefusesAnEmptyLastName() {
        MainActivity_ main = signIn();
        View profile = openProfile(main);
        EditText lastName = profile.findViewById(R.id.myProfileLastName);
        lastName.setText("");
        tap(profile.findViewById(R.id.myProfileUpdateButton));
        // String.valueOf turns a missing error into the text null, so the comparison fails plainly
        // when no error was set.
        assertEquals("Required", String.valueOf(lastName.getError()));
        // Only the emptied field is flagged; the first name keeps no error.
        assertNull(((EditText) profile.findViewById(R.id.myProfileFirstName)).getError());
        // The button stays enabled, so the user can fix the field and send again.
        assertTrue(profile.findViewById(R.id.myProfileUpdateButton).isEnabled());
    }

    @Test
    public void anUpdateThatCannotReachTheServerCanBeTriedAgain() {
        MainActivity_ main = signIn();
        View profile = openProfile(main);
        ((EditText) profile.findViewById(R.id.myProfileFirstName)).setText("Morgana");

        // Switching the dispatcher to unreachable makes the update fail on its way to the server.
        server.dispatcher().setReachable(false);
        tap(profile.findViewById(R.id.myProfileUpdateButton));

        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress view must be hidden again after the failure, otherwise the screen would
        // stay in its busy state.
        waitFor(() -> main.findViewById(R.id.mainActivityProgress).getVisibility() == View.GONE);
        assertTrue(profile.findViewById(R.id.myProfileUpdateButton).isEnabled());
    }

    /**
     * From the home screen: My Profile offers to log in, the parent logs in, and the app starts
     * again on the home screen.
     */
    private static MainActivity_ signIn() {
        return signInFromProfile(openHome("Lakeside Academy"), "parent@lakeside.example", "Parent123!");
    }

    /** Opens My Profile from the home screen and waits for the user's profile. */
    private static View openProfile(MainActivity_ main) {
        // Waiting for the home fragment and its view first lets this helper be called right after
        // signing in or after going back.
        waitFor(() -> current(main) instanceof HomeFragment_ && current(main).getView() != null);
        openMenu(main, "My Profile");
        waitFor(() -> current(main) instanceof MyProfileFragment_ && main.findViewById(R.id.myProfileContainer).isShown()
                && main.findViewById(R.id.myProfileUpdateButton).isShown());
        return current(main).getView();
    }

    private static String text(View screen, int id) {
        // The cast to TextView also covers EditText and Button, which extend it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
