/*
 * Lets the user create a new assignment or edit an existing one, stores it through ORMLite DAOs,
 * and can add a calendar event with a reminder for new ones. The host must call setEditMode, and
 * for edits setCurrentAssignment, before the view is built, because the after-views step reads
 * both to fill the form. The done action reads the form into an assignment through
 * getAssignmentFromViews. It can ask for a reminder time and write a calendar event, then it saves
 * and pops the back stack. Turning the reminder switch on requests calendar permissions, and the
 * permission result sets the switch.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.DateTimePickerDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_add_or_edit_assignment)
public class AddOrEditMyAssignmentFragment extends ContentFragmentBase {
    /**
     * Request code shared by the request in onSetReminderChanged and the check in
     * onRequestPermissionsResult.
     */
    private static final int CALENDAR_PERMISSION_REQUEST_CODE = 1;

    /**
     * ADD shows the reminder switch and hides sharing; any other value, including null, takes the
     * edit branches in afterViews and onCreateOptionsMenu.
     */
    public enum EditMode {
        ADD,
        EDIT
    }

    @ViewById
    protected SiaShadowLayout assignmentContainer;

    @ViewById
    protected Spinner assignmentType;

    @ViewById
    protected EditText assignmentName;

    @ViewById
    protected DatePicker assignmentDate;

    @ViewById
    protected EditText assignmentNotes;

    @ViewById
    protected Button assignmentSelectClass;

    @ViewById
    protected Switch assignmentSetReminder;

    @OptionsMenuItem
    protected MenuItem actionAssignmentShare;

    @Bean
    protected ShareDialogFactory shareDialogFactory;

    @Bean
    protected Toaster toaster;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected FilteredItemSelectorDialogFactory itemSelectorDialogFactory;

    @Bean
    protected DateTimePickerDialogFactory dateTimePickerDialogFactory;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Both DAOs are opened in initOrmLite right after injection; a DAO whose getDao throws is left
     * unset.
     */
    private Dao<MyClass, Integer> myClassesDao;
    private Dao<MyAssignment, Integer> myAssignmentsDao;
    private SiaOrmLiteHelper ormLiteHelper;
    /**
     * Class picked in the selector dialog or loaded from the edited assignment; it is copied into
     * the assignment when the form is read.
     */
    private MyClass selectedClass;
    /**
     * When set, getAssignmentFromViews mutates this object in place, so its id carries into the
     * update; a successful save points it at the saved assignment.
     */
    private MyAssignment currentAssignment;

    private EditMode editMode;
    /**
     * Held in a field so the item-click lambda created with the dialog can dismiss it.
     */
    private AlertDialog classSelectorDialog;

    /**
     * Must be called before the view is created so setupForEditing has something to load.
     */
    public void setCurrentAssignment(MyAssignment currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    /**
     * A request is made only when the switch is turned on while either calendar permission is
     * missing; the answer arrives in onRequestPermissionsResult, which resets the switch. Turning
     * the switch off revokes nothing.
     */
    @CheckedChange(R.id.assignmentSetReminder)
    protected void onSetReminderChanged(CompoundButton buttonView, boolean isChecked) {
        boolean hasWritePermissions =
                ContextCompat.checkSelfPermission(mainActivity,
                        Manifest.permission.WRITE_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED;
        boolean hasReadPermissions =
                ContextCompat.checkSelfPermission(mainActivity,
                        Manifest.permission.READ_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED;
        if (isChecked && (!hasWritePermissions || !hasReadPermissions)) {
            requestPermissions(
                    new String[] {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                    CALENDAR_PERMISSION_REQUEST_CODE);

        }
    }

    @AfterInject
    protected void afterInjectAddOrEditMyAssignmentFragment() {
        initOrmLite();
    }

    /**
     * Pairs with OpenHelperManager.releaseHelper in onDestroy; a failing getDao is only logged.
     */
    private void initOrmLite() {
        ormLiteHelper = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
        try {
            myClassesDao = ormLiteHelper.getDao(MyClass.class);
            myAssignmentsDao = ormLiteHelper.getDao(MyAssignment.class);
        } catch (SQLException e) {
            Log.e("ORMLite", "Could not create DAO myClassesDao", e);
        }
    }

    @AfterViews
    protected void afterViewsAddOrEditMyAssignmentFragment() {
        setupTypeSpinner();
        appThemeService.setTheme(assignmentContainer);

        // New assignments start with the switch on only if both permissions are already granted,
        // so this setChecked never leads to a permission request.
        if (editMode == EditMode.ADD) {
            setToolBarTitle(R.string.Create_Assignment);
            assignmentSetReminder.setVisibility(View.VISIBLE);
            boolean hasWritePermissions =
                    ContextCompat.checkSelfPermission(mainActivity,
                            Manifest.permission.WRITE_CALENDAR) ==
                            PackageManager.PERMISSION_GRANTED;
            boolean hasReadPermissions =
                    ContextCompat.checkSelfPermission(mainActivity,
                            Manifest.permission.READ_CALENDAR) ==
                            PackageManager.PERMISSION_GRANTED;
            assignmentSetReminder.setChecked(hasWritePermissions && hasReadPermissions);
        } else {
            // The reminder switch is hidden here, and actionAssignmentDoneSelected also checks for
            // ADD, so edits never add a calendar event.
            setToolBarTitle(R.string.Edit_Assignment);
            assignmentSetReminder.setVisibility(View.GONE);
            setupForEditing();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper obtained in initOrmLite.
        OpenHelperManager.releaseHelper();
        ormLiteHelper = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_or_edit_assignment, menu);

        // find action item
        actionAssignmentShare = menu.findItem(R.id.actionAssignmentShare);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);

        // hide on add, show when editing the old ones
        if (editMode == EditMode.ADD) {
            if (actionAssignmentShare != null) {
                actionAssignmentShare.setVisible(false);
            }
        } else {
            if (actionAssignmentShare != null) {
                actionAssignmentShare.setVisible(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_REQUEST_CODE:
                // Both permissions must come back granted, in the two-entry order requested.
                // setChecked(true) fires onSetReminderChanged again, which then finds both granted
                // and requests nothing.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    assignmentSetReminder.setChecked(true);
                } else {
                    assignmentSetReminder.setChecked(false);
                }
                return;
        }
    }

    private void setupForEditing() {
        if (currentAssignment == null) {
            return;
        }

        // Spinner positions follow the order built in setupTypeSpinner: 0 HOMEWORK, 1 PROJECT, 2
        // TEST, 3 OTHER.
        int selected = 0;
        switch (currentAssignment.getType()) {
            case HOMEWORK:
                selected = 0;
                break;
            case PROJECT:
                selected = 1;
                break;
            case TEST:
                selected = 2;
                break;
            case OTHER:
                selected = 3;
                break;
        }

        // load up the fields
        assignmentName.setText(currentAssignment.getName());
        assignmentNotes.setText(currentAssignment.getNotes());
        assignmentType.setSelection(selected);
        setSelectedClass(currentAssignment.getMyClass());

        // dateStr is year-month-day as written by getAssignmentFromViews; DatePicker months are
        // 0-based, so a stored month 3 becomes picker month 2.
        String[] pieces = currentAssignment.getDateStr().split("-");
        assignmentDate.updateDate(
                Integer.valueOf(pieces[0]),
                Integer.valueOf(pieces[1]) - 1,
                Integer.valueOf(pieces[2]));
    }

    private MyAssignment getAssignmentFromViews() {
        MyAssignment assignment;
        // Reusing the edited object keeps its id, so the later update writes to the same row
        // rather than a new one.
        if (currentAssignment != null) {
            assignment = currentAssignment;
        } else {
            assignment = new MyAssignment();
        }

        // Stamps the current organization, the same id that selectClassClick filters classes by.
        assignment.setOrgId(organizationManager.getCurrentOrgId());

        MyAssignment.MyAssignmentType type = MyAssignment.MyAssignmentType.HOMEWORK;
        // Inverse of the mapping in setupForEditing; any position other than 1, 2 or 3 stays
        // HOMEWORK.
        int selected = assignmentType.getSelectedItemPosition();
        if (selected == 1) {
            type = MyAssignment.MyAssignmentType.PROJECT;
        }
        if (selected == 2) {
            type = MyAssignment.MyAssignmentType.TEST;
        }
        if (selected == 3) {
            type = MyAssignment.MyAssignmentType.OTHER;
        }

        assignment.setName(assignmentName.getText().toString());
        assignment.setNotes(assignmentNotes.getText().toString());
        assignment.setMyClass(selectedClass);
        // The date is written without zero padding, e.g. picker month 0 and day 7 end in "-1-7";
        // setupForEditing parses this back with split and Integer.valueOf.
        assignment.setDateStr(String.format(
                "%d-%d-%d",
                assignmentDate.getYear(),
                assignmentDate.getMonth() + 1,
                assignmentDate.getDayOfMonth()));
        assignment.setType(type);

        return assignment;
    }

    private void setupTypeSpinner() {
        List<Map<String, String>> classTypes = new ArrayList<>();
        // The order here fixes the spinner positions used by setupForEditing and
        // getAssignmentFromViews.
        final String[] assignmentTypes = {
                getString(R.string.Homework),
                getString(R.string.Project),
                getString(R.string.Test),
                getString(R.string.Other),
        };

        for (String assignmentTypeName : assignmentTypes) {
            classTypes.add(addData(assignmentTypeName));
        }

        SimpleAdapter typeAdapter =
                new SimpleAdapter(
                        mainActivity,
                        classTypes,
                        android.R.layout.simple_list_item_1,
                        new String[] {"assignmentTypes"},
                        new int[] {android.R.id.text1});

        assignmentType.setAdapter(typeAdapter);
    }

    /**
     * Wraps one label under the key that the SimpleAdapter maps onto text1.
     */
    private Map<String, String> addData(String name) {
        Map<String, String> item = new HashMap<>();
        item.put("assignmentTypes", name);
        return item;
    }

    // this is the add button
    @OptionsItem
    protected void actionAssignmentDoneSelected() {
        // The form is read before any dialog, so the callbacks capture the assignment as it was
        // when done was pressed.
        final MyAssignment assignment = getAssignmentFromViews();

        // A reminder is offered only for a new assignment with the switch on; otherwise the save
        // happens at once.
        if (assignmentSetReminder.isChecked() && editMode == EditMode.ADD) {
            // Midnight of the due date in the device's default time zone, built from the
            // assignment's date fields.
            final DateTime startOfDay =
                    new DateTime(assignment.getDate().year().get(),
                                 assignment.getDate().monthOfYear().get(),
                                 assignment.getDate().dayOfMonth().get(),
                            0, 0);
            if (assignment.getMyClass() != null) {
                // getTime24hour is split as hours:minutes; for 14:30 the default is midnight +
                // 14h30 - 16h, i.e. 22:30 on the day before the due date.
                String[] pieces = assignment.getMyClass().getTime24hour().split(":");
                int hours = Integer.valueOf(pieces[0]);
                int minutes = Integer.valueOf(pieces[1]);
                // factor in class period in 24 hour time, then shift back 16 hours
                DateTime offsetDate = startOfDay.plusSeconds(hours * 60 * 60 + minutes * 60)
                        .plusSeconds((-16) * 60 * 60);

                // The save waits for a picked time; addReminder runs first, and its failures do
                // not stop the save.
                dateTimePickerDialogFactory.showDialog(
                        getString(R.string.Set_Reminder),
                        offsetDate,
                        time -> {
                            addReminder(assignment, time);
                            saveAssignmentAndGoBack(assignment);
                        });
            } else {
                // With no class, midnight + 8h - 16h gives a default of 16:00 on the day before.
                final DateTime defaultDate = startOfDay
                        // factor in 8 am
                        .plusSeconds((8) * 60 * 60)
                        // shift back 16 hours
                        .plusSeconds((-16) * 60 * 60);
                dateTimePickerDialogFactory.showDialog(
                        getString(R.string.Set_Reminder),
                        defaultDate,
                        time -> {
                            addReminder(assignment, time);
                            saveAssignmentAndGoBack(assignment);
                        });
            }
        } else {
            saveAssignmentAndGoBack(assignment);
        }
    }

    private void saveAssignmentAndGoBack(MyAssignment assignment) {
        try {
            // createIfNotExists inserts a new row or leaves an existing one as is, then update
            // writes the current field values, so one path serves both add and edit.
            myAssignmentsDao.createIfNotExists(assignment);
            myAssignmentsDao.update(assignment);
            currentAssignment = assignment;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The back stack is popped even when the save threw.
        mainActivity.getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.assignmentSelectClass)
    protected void selectClassClick() {
        try {
            // Only classes of the current organization are offered; an empty result shows a toast
            // instead of the dialog.
            List<MyClass> classes =
                    myClassesDao.queryBuilder().where()
                            .eq("orgId", organizationManager.getCurrentOrgId())
                            .query();

            // show toast if there aren't any classes
            if (classes == null || classes.size() == 0) {
                toaster.showToast(R.string.No_Classes);
                return;
            }

            classSelectorDialog = itemSelectorDialogFactory.getBuilder(classes, (parent, view, position, id) -> {
                // The adapter item at the clicked position is the chosen class; the dialog is
                // closed through the stored field.
                setSelectedClass((MyClass) parent.getAdapter().getItem(position));
                classSelectorDialog.dismiss();
            }).show();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void setSelectedClass(MyClass newSelectedClass) {
        selectedClass = newSelectedClass;
        // A null class keeps the button's current text.
        if (selectedClass != null) {
            assignmentSelectClass.setText(selectedClass.getClassName());
        }
    }

    @OptionsItem
    protected void actionAssignmentShareSelected() {
        // Shares currentAssignment as last loaded or saved; edits not yet saved with done are not
        // included.
        shareDialogFactory.showShareDialogFor(currentAssignment);
    }

    private void addReminder(MyAssignment assignment, DateTime time) {
        // Only WRITE_CALENDAR is checked here; without it no event is written, but the caller
        // still saves.
        boolean hasWritePermissions =
                ContextCompat.checkSelfPermission(mainActivity,
                        Manifest.permission.WRITE_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED;
        if (!hasWritePermissions) {
            return;
        }

        // first determine the available calendars we can use, pick the first by default
        String[] projection = new String[] {
                "_id",
                "account_name",
        };
        ContentResolver cr = mainActivity.getContentResolver();
        // Reads every calendar's id and account name; only the first id is used, so the event goes
        // to whichever calendar the provider returns first.
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");

        Cursor calendarCursor = cr.query(calendars, projection, null, null, null);
        int[] calendarIds = null;
        if (calendarCursor.moveToFirst()) {
            String[] calendarNames = new String[calendarCursor.getCount()];
            calendarIds = new int[calendarCursor.getCount()];
            for (int i = 0; i < calendarNames.length; i++) {
                calendarIds[i] = calendarCursor.getInt(0);
                calendarNames[i] = calendarCursor.getString(1);
                calendarCursor.moveToNext();
            }
        }
        calendarCursor.close();

        // build the actual event
        try {
            ContentValues eventValues = new ContentValues();
            // Start and end are the same instant, giving a zero-length event at the picked time,
            // tagged with the device's time zone.
            eventValues.put(CalendarContract.Events.DTSTART, time.getMillis());
            eventValues.put(CalendarContract.Events.DTEND, time.getMillis());
            eventValues.put(CalendarContract.Events.TITLE, assignment.getName());
            eventValues.put(CalendarContract.Events.DESCRIPTION, assignment.getNotes());
            eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarIds[0]);
            eventValues.put(
                    CalendarContract.Events.EVENT_TIMEZONE,
                    TimeZone.getDefault().getID());

            Uri eventsUri = cr.insert(CalendarContract.Events.CONTENT_URI, eventValues);
            // The new event's id is the last path segment of the returned URI; it links the
            // reminder row to the event.
            long eventId = Long.parseLong(eventsUri.getLastPathSegment());

            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // An alert 15 minutes before the event starts.
            reminders.put(CalendarContract.Reminders.MINUTES, 15);

            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
