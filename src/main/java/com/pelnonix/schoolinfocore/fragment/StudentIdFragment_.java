/*
 * Student ID fragment: it supplies this screen's dependencies, binds its views and moves work
 * between threads. onCreate briefly installs this fragment's own view notifier, so that init_
 * registers on it while it reads the "title" argument, fetches each collaborator and runs the
 * after-inject hook; the previous notifier is then put back. onCreateView keeps the root view, and
 * onViewCreated fires the notifier, so onViewChanged looks up every view, wires the two buttons
 * and runs the after-views hooks. Card loading and device association run on BackgroundExecutor,
 * and the card result is delivered back on the main thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.adapter.StudentBadgeAdapter_;
import com.pelnonix.schoolinfocore.model.dto.StudentIdAssociation;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.StudentIdCardService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaListView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can find views through internalFindViewById, and
 * OnViewChangedListener so onViewChanged is called once the view exists.
 */
public final class StudentIdFragment_
    extends StudentIdFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key read by injectFragmentArguments_; the builder's title method writes the same
     * literal "title", so the two must stay equal.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Notifier owned by this fragment: init_ registers the fragment on it while it is the current
     * one, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, and then
     * internalFindViewById returns null for every id.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the previous one, so the
        // registration inside init_ lands on onViewChangedNotifier_; the old notifier is restored
        // once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Dependencies and arguments are assigned before the base onCreate runs, so
        // afterInjectStudentIdFragment and the base class already see them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes priority; fragment_student_id is inflated only
        // when super returns null, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.pelnonix.schoolinfocore.R.layout.fragment_student_id, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, every view reference is cleared so the fragment holds nothing
        // from the destroyed hierarchy; onViewChanged fills them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        studentIdFormContainer = null;
        lastName = null;
        studentIdStudentId = null;
        getIdButton = null;
        studentIdContainer = null;
        name = null;
        gradeLabel = null;
        grade = null;
        studentId = null;
        cardImage = null;
        barcode = null;
        disassociateButton = null;
        badgeListView = null;
        logo = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each collaborator comes from its getInstance_ factory with the hosting activity as
        // context; during onCreate the fragment is attached, so getActivity() returns that
        // activity.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        studentBadgeAdapter = StudentBadgeAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        studentIdCardService = StudentIdCardService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
        // The after-inject hook runs last, once every field above is assigned.
        afterInjectStudentIdFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews, after the base onViewCreated has
        // finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StudentIdFragment_.FragmentBuilder_ builder() {
        return new StudentIdFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_; an id missing from the layout leaves its field null.
        studentIdFormContainer = ((SiaShadowLayout) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdFormContainer));
        lastName = ((EditText) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdLastName));
        studentIdStudentId = ((EditText) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdStudentId));
        getIdButton = ((Button) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdGetIdButton));
        studentIdContainer = ((SiaShadowLayout) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdContainer));
        name = ((TextView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardName));
        gradeLabel = ((TextView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardGradeLabel));
        grade = ((TextView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardGrade));
        studentId = ((TextView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardStudentId));
        cardImage = ((ImageView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardImage));
        barcode = ((ImageView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardBarcode));
        disassociateButton = ((Button) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardDisassociate));
        badgeListView = ((SiaListView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardBadgesListView));
        logo = ((ImageView) hasViews.internalFindViewById(com.pelnonix.schoolinfocore.R.id.studentIdCardLogo));
        // Listeners are attached only to buttons that were found: the get-ID button calls
        // studentIdGetIdButtonClick and the disassociate button calls
        // setStudentIdCardDisassociateClick.
        if (getIdButton!= null) {
            getIdButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    studentIdGetIdButtonClick();
                }

            }
            );
        }
        if (disassociateButton!= null) {
            disassociateButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    setStudentIdCardDisassociateClick();
                }

            }
            );
        }
        // Base-class after-views setup runs first, then the student ID one, both after every field
        // above is bound.
        afterViewsContentFragmentBase();
        afterViewsStudentIdFragment();
    }

    private void injectFragmentArguments_() {
        // With no arguments, or no title key, title keeps its current value.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void getStudentIdCardDone(final StudentIdCard card) {
        // On the main thread the base method runs at once; from any other thread it is posted to
        // the main thread with no delay, so the caller returns before the UI work happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getStudentIdCardDone(card);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super is needed here: a plain call would reach this override
                    // again and repost in a loop instead of running the base implementation.
                    StudentIdFragment_.super.getStudentIdCardDone(card);
                }

            }, 0L);
        }
    }

    @Override
    protected void getStudentIdCard() {
        // The base implementation runs on a BackgroundExecutor thread, so this returns at once and
        // the card is not loaded yet when it does.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StudentIdFragment_.super.getStudentIdCard();
                } catch (Throwable e) {
                    // Any throwable, errors included, is passed with the worker thread to the
                    // default uncaught-exception handler rather than being swallowed by the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void associateDevice(final StudentIdAssociation request) {
        // Same pattern as getStudentIdCard: request is captured final and the base association
        // call runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StudentIdFragment_.super.associateDevice(request);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args bundle; build attaches them before returning, so
     * injectFragmentArguments_ sees the title during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<StudentIdFragment_.FragmentBuilder_, StudentIdFragment>
    {


        @Override
        public StudentIdFragment build() {
            // build returns this subclass, so the injection and thread routing above apply even
            // though the declared type is StudentIdFragment.
            StudentIdFragment_ fragment_ = new StudentIdFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public StudentIdFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
