/*
 * Subclass of OkaloosaMyGradesFragment that carries out what the AndroidAnnotations annotations on
 * it declare. In onCreate it injects beans and the title argument, and when its view is created it
 * binds views and click listeners, routes menu selections and moves the annotated methods onto
 * their threads. init_ runs before super.onCreate, so beans and the DAO exist first. View binding
 * then runs the base afterViews hook and after it this class's. @UiThread methods run inline on
 * the main thread and are posted to it otherwise; @Background methods are queued on
 * BackgroundExecutor. View fields are nulled in onDestroyView and read as null until the view is
 * rebuilt.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.OkaloosaStudentsAdapter_;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OkaloosaMyGradesFragment_ extends OkaloosaMyGradesFragment
    implements HasViews, OnViewChangedListener {


    /**
     * Argument key written by the builder's title() and read into title by
     * injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";

    /**
     * Collects the listeners registered during onCreate and notifies them from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that the registration in init_ attaches to it;
        // the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup outside that
        // window gives null.
        return contentView_ == null ?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the superclass returns no view, the fragment_okaloosa_my_grades layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_okaloosa_my_grades, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root view and every bound view, so nothing outlives the destroyed view
        // hierarchy.
        contentView_ = null;
        okaloosaStudentsList = null;
        okaloosaStudentsListContainer = null;
        okaloosaNewStudentContainer = null;
        okaloosaNoStudents = null;
        okaloosaAddOrEditTitle = null;
        okaloosaAddButton = null;
        okaloosaPin = null;
        okaloosaStudentId = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, which onCreate arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // contentTrackerService is a superclass field; each bean comes from its own getInstance_
        // with the activity.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        studentsAdapter = OkaloosaStudentsAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        // The after-inject hook runs only after every bean is set, and it opens the ORMLite
        // helper.
        afterInjectOkaloosaMyGradesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which binds the views and then runs the
        // afterViews hooks.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields null; the click listeners below are attached only
        // when their view was found.
        okaloosaStudentsList = ((RecyclerView) hasViews.internalFindViewById(R.id.okaloosaStudentsList));
        okaloosaStudentsListContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.okaloosaStudentsListContainer));
        okaloosaNewStudentContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.okaloosaNewStudentContainer));
        okaloosaNoStudents = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.okaloosaNoStudents));
        okaloosaAddOrEditTitle = ((TextView) hasViews.internalFindViewById(R.id.okaloosaAddOrEditTitle));
        okaloosaAddButton = ((Button) hasViews.internalFindViewById(R.id.okaloosaAddButton));
        okaloosaPin = ((EditText) hasViews.internalFindViewById(R.id.okaloosaPin));
        okaloosaStudentId = ((EditText) hasViews.internalFindViewById(R.id.okaloosaStudentId));
        View view_okaloosaAddOrEditBackButton = hasViews.internalFindViewById(R.id.okaloosaAddOrEditBackButton);
        if (okaloosaAddButton != null) {
            okaloosaAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkaloosaMyGradesFragment_.this.okaloosaAddButtonClick();
                }
            });
        }
        if (view_okaloosaAddOrEditBackButton != null) {
            view_okaloosaAddOrEditBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkaloosaMyGradesFragment_.this.okaloosaAddOrEditBackButtonClick();
                }
            });
        }
        // Base-class setup comes first; this class's hook then wires the adapter and starts
        // checkStatus.
        afterViewsContentFragmentBase();
        afterViewsOkaloosaMyGradesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // title changes only when the key is present; otherwise it keeps its prior value.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int _id = item.getItemId();
        // Only actionStudentAdd is handled and consumed here; any other item goes to the
        // superclass.
        if (_id == R.id.actionStudentAdd) {
            actionStudentAddSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an OkaloosaMyGradesFragment_ instance with the collected fragment arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, OkaloosaMyGradesFragment> {

        @Override
        public OkaloosaMyGradesFragment build() {
            // Builds this subclass rather than the base class, so injection, binding and thread
            // routing all apply; args comes from FragmentBuilder.
            OkaloosaMyGradesFragment_ fragment_ = new OkaloosaMyGradesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title under TITLE_ARG, which onCreate reads back; it returns the builder so
         * calls can chain.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

    @Override
    protected void checkStatusDone(final boolean success) {
        // On the main thread it runs at once, as REUSE asks, so nested UI calls keep their order;
        // from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.checkStatusDone(success);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    OkaloosaMyGradesFragment_.super.checkStatusDone(success);
                }
            }, 0L);
        }
    }

    @Override
    protected void showListOrJumpToWebView() {
        // Same main-thread routing as checkStatusDone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showListOrJumpToWebView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    OkaloosaMyGradesFragment_.super.showListOrJumpToWebView();
                }
            }, 0L);
        }
    }

    @Override
    protected void reloadAdapter() {
        // Same routing; called from checkStatusDone on the main thread, it runs inline, before
        // showListOrJumpToWebView.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.reloadAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    OkaloosaMyGradesFragment_.super.reloadAdapter();
                }
            }, 0L);
        }
    }

    @Override
    protected void showList() {
        // Same routing; the delete callback and checkStudentDone call it after reloadAdapter.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    OkaloosaMyGradesFragment_.super.showList();
                }
            }, 0L);
        }
    }

    @Override
    protected void checkStudentDone(final boolean success, final OkaloosaStudent student, final boolean systemError) {
        // Same routing; the values are captured as finals so the posted task can use them.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.checkStudentDone(success, student, systemError);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    OkaloosaMyGradesFragment_.super.checkStudentDone(success, student, systemError);
                }
            }, 0L);
        }
    }

    @Override
    protected void checkStatus() {
        // Queues super.checkStatus with no delay; a Throwable that escapes it goes to the default
        // uncaught-exception handler and is not lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OkaloosaMyGradesFragment_.super.checkStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkStudent(final OkaloosaStudent student) {
        // Queues the lookup in the same way; the student object is captured as a final for the
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OkaloosaMyGradesFragment_.super.checkStudent(student);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
