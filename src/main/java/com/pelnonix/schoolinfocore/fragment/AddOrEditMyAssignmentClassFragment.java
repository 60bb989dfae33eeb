/*
 * Lets the user create or edit a MyClass record with a name, a period, Monday–Friday switches, a
 * 24-hour time and an optional teacher, and saves it through an OrmLite DAO. After injection the
 * DAO is obtained. After the views are bound, the teacher button is disabled, contacts load in the
 * background, and outside ADD mode the current class is copied into the views. The teacher list is
 * a flattened copy of the leaf contacts, refilled both by that load and by ContactsChangedEvent,
 * and guarded by teachersLock. getTeachersDone re-enables the button and preselects the saved
 * teacher, and the done action reads the views back, writes the record and pops the back stack.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings({"unused", "ConstantConditions", "CanBeFinal", "SameParameterValue", "ResultOfMethodCallIgnored"})
@EFragment(R.layout.fragment_add_or_edit_assignment_class)
public class AddOrEditMyAssignmentClassFragment extends ContentFragmentBase {

    // afterViews tests only for ADD, so a null editMode takes the EDIT path, which shows the edit
    // title and binds currentClass when one is set.
    public static enum EditMode {
        ADD,
        EDIT
    }

    @ViewById
    protected SiaShadowLayout myClassesContainer;
    @ViewById
    protected Button classSelectTeacher;
    @ViewById
    protected EditText className;
    @ViewById
    protected EditText classPeriod;
    @ViewById
    protected Switch classMondaySwitch;
    @ViewById
    protected Switch classTuesdaySwitch;
    @ViewById
    protected Switch classWednesdaySwitch;
    @ViewById
    protected Switch classThursdaySwitch;
    @ViewById
    protected Switch classFridaySwitch;
    @ViewById
    protected TimePicker classTime;

    @Bean
    protected ContentManager contentManager;
    @Bean
    protected FilteredItemSelectorDialogFactory itemSelectorDialogFactory;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;

    // The record being edited; getMyClassFromViews writes into this instance when it is non-null,
    // so saving an edit updates the same object instead of building a second one.
    private MyClass currentClass;
    private EditMode editMode;

    // Flat list of leaf contact nodes; it stays null until the first load or contacts event.
    private List<ContactDataNode> teachers;
    // Null means no teacher, which is saved as a null teacher id.
    private ContactDataNode selectedTeacher;
    // Guards every read and write of teachers, which is filled off the UI thread.
    private final Object teachersLock = new Object();

    // Kept in a field so the item click listener can dismiss the dialog it belongs to.
    private AlertDialog teacherSelectorDialog;

    private SiaOrmLiteHelper ormLiteHelper;
    private Dao<MyClass, Long> myClassesDao;

    public AddOrEditMyAssignmentClassFragment() {
        // Registering in the constructor lets ContactsChangedEvent reach onContactsUpdated before
        // any view exists; onDestroy unregisters.
        Bus.register(this);
    }

    public void setCurrentClass(MyClass currentClass) {
        this.currentClass = currentClass;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    @AfterInject
    protected void afterInjectAddOrEditMyAssignmentClassFragment() {
        initOrmLite();
    }

    @AfterViews
    protected void afterViewsAddOrEditMyAssignmentClassFragment() {
        if (paused) {
            return;
        }
        // The button stays disabled until getTeachersDone runs, so the selector cannot open before
        // a list has been built.
        classSelectTeacher.setEnabled(false);
        // The work runs off the UI thread and this call returns at once; the edit binding below
        // does not wait for it.
        getTeachers();
        if (editMode == EditMode.ADD) {
            setToolBarTitle(R.string.Create_Class);
        } else {
            setToolBarTitle(R.string.Edit_Class);
            if (currentClass != null) {
                bindCurrentClassToView();
            }
        }
        appThemeService.setTheme(myClassesContainer);
    }

    @Click(R.id.classSelectTeacher)
    protected void selectTeacherClick() {
        List<ContactDataNode> teachersCopy;
        synchronized (teachersLock) {
            // The dialog gets a snapshot taken under the lock, so a later reload that clears
            // teachers does not change the list it shows; null is passed on if nothing has loaded
            // yet.
            teachersCopy = teachers != null ? new ArrayList<>(teachers) : null;
        }
        teacherSelectorDialog = itemSelectorDialogFactory.getBuilder(teachersCopy,
            (AdapterView<?> parent, View v, int pos, long id) -> {
                // The item comes from the adapter at the clicked position rather than from
                // teachersCopy, so the position matches what the adapter currently shows.
                setSelectedTeacher((ContactDataNode) parent.getAdapter().getItem(pos));
                teacherSelectorDialog.dismiss();
            }
        ).show();
    }

    private void setSelectedTeacher(ContactDataNode node) {
        selectedTeacher = node;
        if (selectedTeacher != null) {
            classSelectTeacher.setText(selectedTeacher.getName());
        } else {
            classSelectTeacher.setText(getString(R.string.Select_Teacher));
        }
    }

    @Background
    protected void getTeachers() {
        classSelectTeacher.setEnabled(false);
        List<ContactDataNode> allContacts = contentManager.getContacts(true);
        synchronized (teachersLock) {
            if (teachers != null) {
                teachers.clear();
            } else {
                teachers = new ArrayList<>();
            }
            // When there are no contacts the list is left empty and the return skips
            // getTeachersDone, so the button stays disabled.
            if (allContacts == null) {
                return;
            }
            addTeachers(allContacts);
        }
        getTeachersDone();
    }

    @Subscribe
    public void onContactsUpdated(ContactsChangedEvent e) {
        synchronized (teachersLock) {
            if (teachers != null) {
                teachers.clear();
            } else {
                teachers = new ArrayList<>();
            }
            addTeachers(e.getItems());
        }
        getTeachersDone();
    }

    // Recursive flattening in which leaves are appended and other nodes are descended into. For
    // example, a group holding leaves X and Y followed by a top-level leaf Z yields [X, Y, Z].
    // Callers hold teachersLock and have made teachers non-null.
    private void addTeachers(List<ContactDataNode> nodes) {
        if (nodes == null) {
            return;
        }
        for (ContactDataNode currentNode : nodes) {
            if (currentNode.isLeaf()) {
                teachers.add(currentNode);
            } else {
                addTeachers(currentNode.getChildren());
            }
        }
    }

    // With REUSE propagation the method runs inline when already on the main thread and is posted
    // there otherwise.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void getTeachersDone() {
        if (teachers == null || paused) {
            return;
        }
        classSelectTeacher.setEnabled(true);
        if (editMode == EditMode.EDIT && currentClass != null) {
            if (currentClass.getTeacherId() != null) {
                ContactDataNode thisTeacher;
                synchronized (teachersLock) {
                    // The first teacher whose node id matches the class's teacher id becomes the
                    // selection; if none matches, the button keeps its current text.
                    for (int i = 0; i < teachers.size(); i++) {
                        thisTeacher = teachers.get(i);
                        if (thisTeacher.getNodeId() == currentClass.getTeacherId()) {
                            setSelectedTeacher(thisTeacher);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void bindCurrentClassToView() {
        // The stored time is split at its last colon, so "08:05" gives hour 8 and minute 5; the
        // string must contain a colon.
        int classHour = Integer.valueOf(currentClass.getTime24hour().substring(0, currentClass.getTime24hour().lastIndexOf(':')));
        int classMinute = Integer.valueOf(currentClass.getTime24hour().substring(currentClass.getTime24hour().lastIndexOf(':') + 1));

        className.setText(currentClass.getClassName());
        classPeriod.setText(currentClass.getPeriod());
        classMondaySwitch.setChecked(currentClass.isMonday());
        classTuesdaySwitch.setChecked(currentClass.isTuesday());
        classWednesdaySwitch.setChecked(currentClass.isWednesday());
        classThursdaySwitch.setChecked(currentClass.isThursday());
        classFridaySwitch.setChecked(currentClass.isFriday());

        // The hour is on the 0–23 scale, matching the 24-hour format written by
        // getMyClassFromViews.
        classTime.setCurrentHour(classHour);
        classTime.setCurrentMinute(classMinute);
        classTime.invalidate();
    }

    private MyClass getMyClassFromViews() {
        // The org id is overwritten with the current organization on every save, including edits.
        MyClass myClass = currentClass != null ? currentClass : new MyClass();
        myClass.setOrgId(organizationManager.getCurrentOrgId());
        myClass.setClassName(className.getText().toString());
        myClass.setPeriod(classPeriod.getText().toString());
        myClass.setMonday(classMondaySwitch.isChecked());
        myClass.setTuesday(classTuesdaySwitch.isChecked());
        myClass.setWednesday(classWednesdaySwitch.isChecked());
        myClass.setThursday(classThursdaySwitch.isChecked());
        myClass.setFriday(classFridaySwitch.isChecked());

        myClass.setTeacherId(selectedTeacher != null ? selectedTeacher.getNodeId() : null);

        int hour = classTime.getCurrentHour();
        int minute = classTime.getCurrentMinute();

        // Both parts are zero-padded to two digits, so 9:05 becomes "09:05" and 14:30 stays
        // "14:30", the form bindCurrentClassToView parses back.
        String time = hour < 10 ? String.format("0%d", hour) : String.valueOf(hour);
        String tempMinuteValue = minute < 10 ? String.format("0%d", minute) : String.valueOf(minute);
        time += ":" + tempMinuteValue;

        myClass.setTime24hour(time);

        return myClass;
    }

    private void initOrmLite() {
        // OpenHelperManager counts references to its helper, and the releaseHelper call in
        // onDestroy balances this one.
        ormLiteHelper = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
        try {
            myClassesDao = ormLiteHelper.getDao(MyClass.class);
        } catch (java.sql.SQLException e) {
            Log.e("ORMLite", "Could not create DAO myClassesDao", e);
        }
    }

    @OptionsItem
    protected void actionClassDoneSelected() {
        MyClass newOrUpdatedClass = getMyClassFromViews();
        try {
            // Together the two calls act as an upsert: a new record is inserted, an existing one
            // is found by its id, and update then writes the current field values.
            myClassesDao.createIfNotExists(newOrUpdatedClass);
            myClassesDao.update(newOrUpdatedClass);
            currentClass = newOrUpdatedClass;
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        // The back stack is popped even when saving threw; the error is only printed.
        mainActivity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
        // Balances the helper obtained in initOrmLite; the field is cleared so the released helper
        // is not reused.
        OpenHelperManager.releaseHelper();
        ormLiteHelper = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The subclass's onOptionsItemSelected maps the actionClassDone item to
        // actionClassDoneSelected.
        inflater.inflate(R.menu.add_or_edit_assignment_class, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }
}
