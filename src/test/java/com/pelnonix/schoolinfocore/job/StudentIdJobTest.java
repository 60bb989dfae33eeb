/*
 * Runs the Student ID card and Hall Pass screens against the test server. A card is associated by
 * student ID and last name. A pass is then issued with a teacher, a reason, a duration and a
 * teacher PIN, and checked in with the same PIN. Navigation goes through open, which first returns
 * to the home screen when needed, then taps a tile and waits for the expected fragment's view;
 * openStudentId, openHallPass and associate build on it. Dialogs are driven by pick and enterPin:
 * each takes the latest alert dialog, waits until it shows and searches its decor view. post plays
 * a second device, calling the server's HTTP API with OkHttp to set up state before the app
 * starts.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.HallPassFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.StudentIdFragment_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.pelnonix.schoolinfocore.job.ListRows.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Student ID card and hall passes at Lakeside Academy, where issuing and checking in a pass both
 * take a teacher's PIN (Marcus Lee: 1234) and a student has three passes a day.
 */
public class StudentIdJobTest extends HomeMenuTestBase {

    @Test
    public void associatesACardAndIssuesAndChecksInAHallPass() {
        MainActivity_ main = openHome("Lakeside Academy");
        // associate only taps the button, so the card's appearance is awaited separately here.
        View card = associate(main, "100234", "Rivers");
        waitFor(() -> card.findViewById(R.id.studentIdContainer).isShown());
        assertFalse(card.findViewById(R.id.studentIdFormContainer).isShown());
        String shown = texts(card);
        // A single contains check covers name, ID, grade and award together, and on failure its
        // message prints all of the shown text.
        assertTrue(shown, shown.contains("Jordan Rivers") && shown.contains("100234") && shown.contains("8")
                && shown.contains("Honor Roll"));

        View pass = openHallPass(main);
        // Three passes remain before any is issued today.
        waitFor(() -> texts(pass).contains("3 hall passes remaining"));
        assertTrue(texts(pass).contains("Jordan Rivers"));
        // After the Issue tap, the teacher's PIN goes into a second dialog, which issue fills
        // through enterPin.
        issue(pass, "Marcus Lee", "Nurse", "10", "1234");
        waitFor(() -> pass.findViewById(R.id.hallPassActiveContainer).isShown());
        assertEquals("Jordan Rivers", text(pass, R.id.hallPassStudentName));
        assertEquals("Nurse", text(pass, R.id.hallPassReasonForHallPass));
        assertEquals("Marcus Lee", text(pass, R.id.hallPassIssuedByName));

        tap(pass.findViewById(R.id.hallPassCheckIn));
        // Check-in asks for confirmation first, then for a teacher, then for the PIN, in that
        // order.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        pick("Marcus Lee");
        enterPin("1234");
        // After check-in the screen goes back to issuing, and the count drops from three to two.
        waitFor(() -> pass.findViewById(R.id.hallPassIssueContainer).isShown() && texts(pass).contains("2 hall passes remaining"));
        assertEquals("You have checked in successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(pass.findViewById(R.id.hallPassActiveContainer).isShown());
    }

    @Test
    public void aStudentWithNoPassesLeftTodayIsRefusedAnother() {
        // Earlier today the front office issued and checked in all three of the student's passes.
        for (int i = 0; i < 3; i++) {
            // Each round issues a pass and then checks it in through the API, so three rounds use
            // up the day's three passes for student 9001 with contact 1102.
            JsonObject issued = post("api/101/HallPass/Issue", "{\"pin\":\"1234\",\"contactId\":1102,\"deviceId\":\"front-office\","
                    + "\"expires\":5,\"reasonId\":1,\"studentId\":9001}");
            // If an issue fails, the assertion message carries the server's whole reply.
            assertTrue(issued.toString(), issued.get("success").getAsBoolean());
            // The check-in needs the pass id, which is taken from the result object of the issue
            // reply.
            post("api/101/HallPass/CheckIn", "{\"deviceId\":\"front-office\",\"hallPassId\":"
                    + issued.getAsJsonObject("result").get("hallPassId").getAsInt() + ",\"teacherContactId\":1102,\"teacherPin\":\"1234\"}");
        }
        MainActivity_ main = openHome("Lakeside Academy");
        View card = associate(main, "100234", "Rivers");
        waitFor(() -> card.findViewById(R.id.studentIdContainer).isShown());

        View pass = openHallPass(main);
        // The screen reads the server's record, so it already shows none left.
        waitFor(() -> texts(pass).contains("No hall passes remaining"));
        issue(pass, "Marcus Lee", "Library", "5", "1234");
        // The server refuses the pass, and the screen stays on issuing with no active pass.
        waitFor(() -> "Jordan Rivers has no hall passes left today".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pass.findViewById(R.id.hallPassIssueContainer).isShown());
        assertFalse(pass.findViewById(R.id.hallPassActiveContainer).isShown());
    }

    @Test
    public void aWrongCardIsRefusedAndARemovedCardLeavesTheForm() {
        MainActivity_ main = openHome("Lakeside Academy");
        // The last name does not match this ID, so no student is found.
        View form = associate(main, "100234", "Smith");
        waitFor(() -> "No student matches that student ID and last name".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.studentIdFormContainer).isShown());
        assertFalse(form.findViewById(R.id.studentIdContainer).isShown());

        ((EditText) form.findViewById(R.id.studentIdLastName)).setText("Rivers");
        tap(form.findViewById(R.id.studentIdGetIdButton));
        waitFor(() -> form.findViewById(R.id.studentIdContainer).isShown());
        // Removing the card asks for confirmation before it is cleared.
        tap(form.findViewById(R.id.studentIdCardDisassociate));
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> form.findViewById(R.id.studentIdFormContainer).isShown());
        assertFalse(form.findViewById(R.id.studentIdContainer).isShown());
        // The stored student ID is cleared on the device as well.
        assertNull(PreferencesManager_.getInstance_(main).getAssociatedStudentId());

        // Opened again, the screen finds no card on the device or the server.
        View again = openStudentId(main);
        waitFor(() -> again.findViewById(R.id.studentIdFormContainer).isShown());
        assertFalse(again.findViewById(R.id.studentIdContainer).isShown());
    }

    /** Opens Student ID from the home screen and asks for the card of the student ID and last name. */
    private static View associate(MainActivity_ main, String studentId, String lastName) {
        View screen = openStudentId(main);
        // Waiting for the form first makes sure its fields are showing before anything is typed.
        waitFor(() -> screen.findViewById(R.id.studentIdFormContainer).isShown());
        ((EditText) screen.findViewById(R.id.studentIdStudentId)).setText(studentId);
        ((EditText) screen.findViewById(R.id.studentIdLastName)).setText(lastName);
        tap(screen.findViewById(R.id.studentIdGetIdButton));
        return screen;
    }

    private static View openStudentId(MainActivity_ main) {
        return open(main, "Student ID", StudentIdFragment_.class);
    }

    /** Opens Hall Pass and waits until its issue screen has its teachers and reasons. */
    private static View openHallPass(MainActivity_ main) {
        View screen = open(main, "Hall Pass", HallPassFragment_.class);
        // Waiting until both selectors are enabled lets issue tap them straight away.
        waitFor(() -> screen.findViewById(R.id.hallPassIssueContainer).isShown()
                && screen.findViewById(R.id.hallPassSelectTeacher).isEnabled() && screen.findViewById(R.id.hallPassReason).isEnabled());
        return screen;
    }

    /** Goes back to the home screen when elsewhere, taps the tile and returns the screen's view. */
    private static View open(MainActivity_ main, String tile, Class<? extends Fragment> screen) {
        // Tiles are reached from the home screen, so any other screen is left with a back press
        // first.
        if (!(current(main) instanceof HomeFragment_)) {
            main.onBackPressed();
            waitFor(() -> current(main) instanceof HomeFragment_ && current(main).getView() != null);
        }
        openMenu(main, tile);
        // isInstance lets one helper wait for whichever fragment class is passed in.
        waitFor(() -> screen.isInstance(current(main)) && current(main).getView() != null);
        return current(main).getView();
    }

    private static void issue(View pass, String teacher, String reason, String minutes, String pin) {
        // Order matters here: each tap opens a selector, and pick closes it before the next one
        // opens.
        tap(pass.findViewById(R.id.hallPassSelectTeacher));
        pick(teacher);
        tap(pass.findViewById(R.id.hallPassReason));
        pick(reason);
        ((EditText) pass.findViewById(R.id.hallPassDuration)).setText(minutes);
        tap(pass.findViewById(R.id.hallPassIssue));
        enterPin(pin);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the item in the open selector dialog. */
    private static void pick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(dialog::isShowing);
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // performItemClick needs the row's child view, which is offset by the first
                // visible position; for a label at index 3 with the first visible position 0,
                // child 3 is used.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                waitFor(() -> true);
                return;
            }
        }
        // Reaching the end of the list means the label is not offered.
        throw new AssertionError("No " + label + " to pick");
    }

    /** Types the teacher's PIN into the open PIN dialog and confirms it. */
    private static void enterPin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(dialog::isShowing);
        // The PIN field is found by its type inside the dialog's views.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(pin);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A call of another device (the front office's) to the server. */
    private JsonObject post(String path, String json) {
        // The path is appended directly to the base URL, so it is given without a leading slash.
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response even when reading or parsing the body fails.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            // A network error fails the test at once instead of leaving the setup half done.
            throw new AssertionError(e);
        }
    }
}
