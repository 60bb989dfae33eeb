/*
 * Drives the My Assignments screens of a school's main screen as a user would, through the stub
 * server's school. One test adds a class and an assignment and finds both again in a newly built
 * main screen. Another shows that an assignment cannot pick a class when there is none, and that a
 * class deleted by long press and confirmation leaves the class list. The third edits an
 * assignment in place and deletes its class while the assignment stays listed without it. Toolbar
 * actions are run by handing a RoboMenuItem with the action's id to the fragment's
 * onOptionsItemSelected.
 */
package com.pelnonix.schoolinfocore.job;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.AddOrEditMyAssignmentClassFragment_;
import com.pelnonix.schoolinfocore.fragment.AddOrEditMyAssignmentFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAssignmentClassesFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAssignmentsFragment_;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelnonix.schoolinfocore.job.ListRows.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AssignmentsJobTest extends HomeMenuTestBase {

    @Test
    public void addsAClassAndAnAssignmentThatAreListedAfterARestart() {
        MainActivity_ main = openHome("Lakeside Academy");
        addClass(main, "Biology");
        addAssignment(main, "Lab report");

        // Built from the first screen's intent, so the new activity opens the same school but
        // fills its lists with its own fragments.
        MainActivity_ restarted = Robolectric.buildActivity(MainActivity_.class, main.getIntent()).setup().get();
        // Any fragment in the content area means the main screen is ready for the menu.
        waitFor(() -> restarted.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        openMenu(restarted, "My Assignments");
        Fragment listed = screen(restarted, MyAssignmentsFragment_.class);
        waitFor(() -> texts(listed.getView()).contains("Lab report"));
        listed.onOptionsItemSelected(new RoboMenuItem(R.id.actionMyClasses));
        Fragment classList = screen(restarted, MyAssignmentClassesFragment_.class);
        waitFor(() -> texts(classList.getView()).contains("Biology"));
    }

    @Test
    public void anAssignmentNeedsAClassToChooseAndADeletedClassLeavesTheList() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "My Assignments");
        screen(main, MyAssignmentsFragment_.class).onOptionsItemSelected(new RoboMenuItem(R.id.actionAssignmentAdd));
        Fragment add = screen(main, AddOrEditMyAssignmentFragment_.class);
        // With no class yet, tapping the class field shows the No_Classes toast and no class list.
        tap(add.getView().findViewById(R.id.assignmentSelectClass));
        assertEquals(main.getString(R.string.No_Classes), ShadowToast.getTextOfLatestToast());
        // popBackStack runs asynchronously, so screen waits for My Assignments to be back.
        main.getSupportFragmentManager().popBackStack();
        screen(main, MyAssignmentsFragment_.class);

        addClass(main, "Chemistry");
        screen(main, MyAssignmentsFragment_.class).onOptionsItemSelected(new RoboMenuItem(R.id.actionMyClasses));
        Fragment classes = screen(main, MyAssignmentClassesFragment_.class);
        RecyclerView list = classes.getView().findViewById(R.id.myClassesList);
        waitFor(() -> list.getChildCount() == 1);
        // The long press opens a confirmation dialog, and its positive button deletes the class.
        find(list.getChildAt(0), SiaCell.class).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The class list's empty-state view only shows once no class is left.
        waitFor(() -> classes.getView().findViewById(R.id.myClassesNoClasses).isShown());
        assertFalse(texts(classes.getView()).contains("Chemistry"));
    }

    @Test
    public void anEditedAssignmentKeepsItsRowAndOutlivesItsDeletedClass() {
        MainActivity_ main = openHome("Lakeside Academy");
        addClass(main, "Physics");
        addAssignment(main, "Essay");
        Fragment assignments = screen(main, MyAssignmentsFragment_.class);
        RecyclerView list = assignments.getView().findViewById(R.id.myAssignmentsList);
        // The assignment's row shows its class name, which the end of this test expects to
        // disappear.
        waitFor(() -> list.getChildCount() == 1 && texts(list).contains("Physics"));
        tap(find(list.getChildAt(0), SiaCell.class));
        Fragment edit = screen(main, AddOrEditMyAssignmentFragment_.class);
        EditText name = edit.getView().findViewById(R.id.assignmentName);
        assertEquals("Essay", name.getText().toString());
        name.setText("Final essay");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionAssignmentDone));
        Fragment edited = screen(main, MyAssignmentsFragment_.class);
        RecyclerView editedList = edited.getView().findViewById(R.id.myAssignmentsList);
        waitFor(() -> editedList.getChildCount() == 1 && texts(editedList).contains("Final essay"));
        // contains is case-sensitive and "Final essay" has no capital "Essay", so this passes only
        // if the old name is gone from the list.
        assertFalse(texts(editedList).contains("Essay"));

        edited.onOptionsItemSelected(new RoboMenuItem(R.id.actionMyClasses));
        Fragment classes = screen(main, MyAssignmentClassesFragment_.class);
        RecyclerView classList = classes.getView().findViewById(R.id.myClassesList);
        waitFor(() -> classList.getChildCount() == 1);
        find(classList.getChildAt(0), SiaCell.class).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> classes.getView().findViewById(R.id.myClassesNoClasses).isShown());
        // Returns from the classes screen to the assignments, whose list is filled again after the
        // deletion.
        main.getSupportFragmentManager().popBackStack();
        Fragment after = screen(main, MyAssignmentsFragment_.class);
        RecyclerView afterList = after.getView().findViewById(R.id.myAssignmentsList);
        waitFor(() -> afterList.getChildCount() == 1 && texts(afterList).contains("Final essay"));
        // The assignment survives its class, but its row no longer shows that class.
        assertFalse(texts(afterList).contains("Physics"));
    }

    /** From My Assignments, adds an assignment of the first class and comes back to the list. */
    private static void addAssignment(MainActivity_ main, String name) {
        screen(main, MyAssignmentsFragment_.class).onOptionsItemSelected(new RoboMenuItem(R.id.actionAssignmentAdd));
        Fragment add = screen(main, AddOrEditMyAssignmentFragment_.class);
        ((EditText) add.getView().findViewById(R.id.assignmentName)).setText(name);
        tap(add.getView().findViewById(R.id.assignmentSelectClass));
        // The class choice appears as a dialog, and its ListView is found in the latest dialog's
        // window. A class must already exist, because with none the tap only shows a toast.
        ListView classes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 0 chooses the first class, and no row view is passed.
        classes.performItemClick(null, 0, 0);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionAssignmentDone));
        screen(main, MyAssignmentsFragment_.class);
    }

    /** Opens My Assignments, adds a class from its classes screen and comes back to the assignments. */
    private static void addClass(MainActivity_ main, String name) {
        // Opens the menu only when My Assignments is not already showing, so the helper works both
        // from the home screen and from the assignments list.
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyAssignmentsFragment_)) {
            openMenu(main, "My Assignments");
        }
        screen(main, MyAssignmentsFragment_.class).onOptionsItemSelected(new RoboMenuItem(R.id.actionMyClasses));
        screen(main, MyAssignmentClassesFragment_.class).onOptionsItemSelected(new RoboMenuItem(R.id.actionClassAdd));
        Fragment add = screen(main, AddOrEditMyAssignmentClassFragment_.class);
        ((EditText) add.getView().findViewById(R.id.className)).setText(name);
        ((EditText) add.getView().findViewById(R.id.classPeriod)).setText("3");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.actionClassDone));
        // Saving the class goes back to the classes screen, and the wait for its name makes sure
        // the new class is listed before the helper leaves.
        Fragment classes = screen(main, MyAssignmentClassesFragment_.class);
        waitFor(() -> texts(classes.getView()).contains(name));
        // One pop from the classes screen returns to My Assignments, where the callers carry on.
        main.getSupportFragmentManager().popBackStack();
        screen(main, MyAssignmentsFragment_.class);
    }
}
