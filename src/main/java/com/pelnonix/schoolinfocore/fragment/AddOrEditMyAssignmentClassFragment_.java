/*
 * A concrete subclass that supplies the wiring its parent's annotations declare. In onCreate it
 * injects the title argument and the service singletons, then runs the after-inject hook. Once the
 * view is created, onViewChanged looks up each annotated view, attaches the teacher button click
 * and runs the after-views hooks of the base class and then this fragment. It overrides
 * getTeachers to run on BackgroundExecutor and getTeachersDone to run on the main thread, and it
 * routes the done menu item. FragmentBuilder_ builds instances carrying a title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class AddOrEditMyAssignmentClassFragment_
    extends AddOrEditMyAssignmentClassFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's title() and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed for the duration of init_, so
        // registerOnViewChangedListener attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the services, the title and the DAO are ready when
        // the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, in which case onViewChanged
        // leaves the view fields null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the fragment's own layout when the base class supplies no
            // view.
            contentView_ = inflater.inflate(R.layout.fragment_add_or_edit_assignment_class, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view references keeps a destroyed hierarchy from staying reachable while
        // the fragment instance lives on.
        myClassesContainer = null;
        classSelectTeacher = null;
        className = null;
        classPeriod = null;
        classMondaySwitch = null;
        classTuesdaySwitch = null;
        classWednesdaySwitch = null;
        classThursdaySwitch = null;
        classFridaySwitch = null;
        classTime = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        itemSelectorDialogFactory = FilteredItemSelectorDialogFactory_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        // Runs last so that every bean is set; it opens the OrmLite helper and DAO.
        afterInjectAddOrEditMyAssignmentClassFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then runs the after-views hooks.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myClassesContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myClassesContainer));
        classSelectTeacher = ((Button) hasViews.internalFindViewById(R.id.classSelectTeacher));
        className = ((EditText) hasViews.internalFindViewById(R.id.className));
        classPeriod = ((EditText) hasViews.internalFindViewById(R.id.classPeriod));
        classMondaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classMondaySwitch));
        classTuesdaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classTuesdaySwitch));
        classWednesdaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classWednesdaySwitch));
        classThursdaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classThursdaySwitch));
        classFridaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classFridaySwitch));
        classTime = ((TimePicker) hasViews.internalFindViewById(R.id.classTime));
        // The click is wired only when the button exists in the inflated layout.
        if (classSelectTeacher!= null) {
            classSelectTeacher.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddOrEditMyAssignmentClassFragment_.this.selectTeacherClick();
                }
            });
        }
        // The base class's hook runs first, so its setup is done before this fragment's views are
        // themed and filled.
        afterViewsContentFragmentBase();
        afterViewsAddOrEditMyAssignmentClassFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.actionClassDone) {
            actionClassDoneSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getTeachersDone() {
        // Runs the real body inline on the main thread; from any other thread it is posted to the
        // UI thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getTeachersDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The super call reaches the parent's body and not this override, so the post
                    // does not loop.
                    AddOrEditMyAssignmentClassFragment_ .super.getTeachersDone();
                }

            }, 0L);
        }
    }

    @Override
    protected void getTeachers() {
        // Each call queues one task that runs the parent's body on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AddOrEditMyAssignmentClassFragment_.super.getTeachers();
                } catch (Throwable e) {
                    // Failures are passed to the default uncaught exception handler, so they are
                    // not silently lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The builder always creates this subclass, so the returned fragment comes with the wiring
     * above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AddOrEditMyAssignmentClassFragment>
    {


        @Override
        public AddOrEditMyAssignmentClassFragment build() {
            AddOrEditMyAssignmentClassFragment_ fragment_ = new AddOrEditMyAssignmentClassFragment_();
            // The arguments are attached before the fragment is added and are read back by
            // injectFragmentArguments_ during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(AddOrEditMyAssignmentClassFragment_.TITLE_ARG, title);
            return this;
        }

    }

}
