/*
 * Drives the My Grades screen through the whole app on Robolectric. Each test opens the school's
 * home screen, reaches My Grades from its menu, fills the add-student form and then waits on the
 * UI until the gradebook's answer shows. The helpers build on one another: openMyGrades waits for
 * the empty notice, enterStudent opens the form and taps Add, and addStudent also waits for a
 * one-row list. So callers use them in that order on a fresh screen. Results are read back from
 * the list's texts, the WebView's last loaded address, the action bar title, toasts and dialogs.
 */
package com.pelnonix.schoolinfocore.job;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.OkaloosaMyGradesFragment_;
import com.pelnonix.schoolinfocore.fragment.OkaloosaWebFragment_;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OkaloosaJobTest extends HomeMenuTestBase {

    @Test
    public void addsAStudentAndOpensTheStudentsGrades() {
        MainActivity_ main = openHome("Lakeside Academy");
        OkaloosaMyGradesFragment_ grades = openMyGrades(main);
        RecyclerView list = addStudent(grades, "123456", "4321");
        // The row text is compared exactly, leading space and separator included, so any change in
        // the row's layout shows up here.
        assertEquals(" | Jordan Rivers", texts(list));

        tap(list.getChildAt(0));
        OkaloosaWebFragment_ page = screen(main, OkaloosaWebFragment_.class);
        WebView web = page.getView().findViewById(R.id.webView);
        // The address is polled rather than read at once, because the WebView may not have loaded
        // anything yet when the fragment appears.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the start and end of the address are checked, since the test does not fix the
        // randKey value between them; the end shows that the saved ID and PIN go into the query.
        assertTrue(url, url.startsWith("https://gradebook.district.example/parentportal/PP903.pgm?task=dspstdts&os=android&randKey="));
        assertTrue(url, url.endsWith("&stdt=123456&pin=4321"));
        assertEquals("Jordan Rivers", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aStudentIdTypedWithSpacesAddsTheStudent() {
        MainActivity_ main = openHome("Lakeside Academy");
        // Spaces around the ID still bring back the same single student as the bare ID does.
        RecyclerView list = addStudent(openMyGrades(main), " 123456 ", "4321");
        assertEquals(" | Jordan Rivers", texts(list));
    }

    @Test
    public void aWrongPinAddsNoStudentAndARemovedStudentLeavesTheList() {
        MainActivity_ main = openHome("Lakeside Academy");
        OkaloosaMyGradesFragment_ grades = openMyGrades(main);
        View form = grades.getView().findViewById(R.id.okaloosaNewStudentContainer);

        enterStudent(grades, "123456", "1111");
        waitFor(() -> "Invalid student ID or PIN.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused PIN, the form stays visible and Add is enabled again, and the next
        // addStudent starts from this state.
        assertTrue(form.isShown());
        assertTrue(grades.getView().findViewById(R.id.okaloosaAddButton).isEnabled());

        RecyclerView list = addStudent(grades, "654321", "1111");
        // A long press on the only row asks for confirmation; accepting it removes the student,
        // which brings back the empty notice and hides the list.
        list.getChildAt(0).performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> grades.getView().findViewById(R.id.okaloosaNoStudents).isShown());
        assertFalse(list.isShown());
    }

    private static OkaloosaMyGradesFragment_ openMyGrades(MainActivity_ main) {
        openMenu(main, "My Grades");
        OkaloosaMyGradesFragment_ grades = screen(main, OkaloosaMyGradesFragment_.class);
        // The gradebook answers its status check; with no student saved yet the empty notice shows.
        waitFor(() -> grades.getView().findViewById(R.id.okaloosaNoStudents).isShown());
        return grades;
    }

    private static void enterStudent(OkaloosaMyGradesFragment_ grades, String studentId, String pin) {
        // Selecting the add action directly on the fragment shows the form without going through
        // the toolbar menu.
        grades.onOptionsItemSelected(new RoboMenuItem(R.id.actionStudentAdd));
        ((EditText) grades.getView().findViewById(R.id.okaloosaStudentId)).setText(studentId);
        ((EditText) grades.getView().findViewById(R.id.okaloosaPin)).setText(pin);
        tap(grades.getView().findViewById(R.id.okaloosaAddButton));
    }

    private static RecyclerView addStudent(OkaloosaMyGradesFragment_ grades, String studentId, String pin) {
        enterStudent(grades, studentId, pin);
        RecyclerView list = grades.getView().findViewById(R.id.okaloosaStudentsList);
        // Waiting for exactly one row assumes the list was empty before; with a second student
        // already present, this wait would never be met.
        waitFor(() -> list.isShown() && list.getChildCount() == 1);
        return list;
    }
}
