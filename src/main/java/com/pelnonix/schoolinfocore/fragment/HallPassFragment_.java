/*
 * Connects HallPassFragment to its runtime. On creation it reads the title argument and fetches
 * each service, the adapter and the dialog factory it uses. Once the view exists it finds every
 * hall pass view and attaches click handlers for teacher selection, reason, issue, check-in and
 * pending passes, then runs the base setup followed by the hall pass setup. The loads
 * (tryGetActiveHallPass, getStudentIdCard, getTeachers, getReasons, downloadStudents) are pushed
 * onto a background executor. Their Done handlers, the dialogs and the screen setup methods are
 * forced onto the main thread, so any of them may be called from either thread.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.model.dto.HallPassCheckInQuery;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.StudentIdCardService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HallPassFragment that injects its beans and the title argument, binds the hall pass
 * views and their click handlers, and runs the annotated calls on the UI or a background thread.
 */
public final class HallPassFragment_
    extends HallPassFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder stores the title under this key and injectFragmentArguments_ reads it back, so
     * both sides must use the same key.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Owned by this instance; it gathers the listener registered during init_ and tells it once
     * the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView, kept so internalFindViewById can search it; it is null before
     * the view is created and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so the registration in init_ lands on it rather
        // than on whichever notifier was current; the previous one is restored after
        // super.onCreate, so these four steps must stay in order.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when the view is gone, which is why onViewChanged
        // checks each button before attaching a listener.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; fragment_hall_pass is inflated only when it returns
        // null, and it is not attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_hall_pass, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is dropped after the parent tears down its view, so the fragment holds
        // no old widgets while it lives on without one; code running after this sees null fields.
        contentView_ = null;
        hallPassNoPin = null;
        selectTeacherButton = null;
        hallPassDuration = null;
        otherReason = null;
        reasonContainer = null;
        checkInButton = null;
        reasonButton = null;
        issuedAt = null;
        issuedByName = null;
        hallPassIssuedByImage = null;
        hallPassImage = null;
        studentImage = null;
        countdown = null;
        reasonForHallPass = null;
        studentName = null;
        headerStudentName = null;
        remainingHallPassesContainer = null;
        remainingHallPassesText = null;
        pendingHallPassesContainer = null;
        pendingHallPassesTitle = null;
        hallPassPendingHallPassesButton = null;
        pendingHallPassesListView = null;
        issueButton = null;
        issueContainer = null;
        issueInnerContainer = null;
        activeContainer = null;
        separatorLine = null;
        hallPassDurationCtr = null;
        selectTeacherContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration and all injection happen before super.onCreate, so the title and every bean
        // are in place by the time the parent's onCreate and any later setup use them.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each bean comes from its getInstance_ factory with the hosting activity as context.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        studentIdCardService = StudentIdCardService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        hallPassAdapter = HallPassAdapter_.getInstance_(getActivity());
        confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
        dialogFactory = FilteredItemSelectorDialogFactory_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent's onViewCreated has run, so lookups see the
        // finished view hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HallPassFragment_.FragmentBuilder_ builder() {
        return new HallPassFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is found by id in contentView_, and an id missing from the layout leaves its
        // field null. Field names do not always match the ids: selectTeacherButton reads
        // hallPassSelectTeacher and reasonContainer reads hallPassReasonCtr.
        hallPassNoPin = ((TextView) hasViews.internalFindViewById(R.id.hallPassNoPin));
        selectTeacherButton = ((Button) hasViews.internalFindViewById(R.id.hallPassSelectTeacher));
        hallPassDuration = ((EditText) hasViews.internalFindViewById(R.id.hallPassDuration));
        otherReason = ((TextInputEditText) hasViews.internalFindViewById(R.id.hallPassOtherReason));
        reasonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassReasonCtr));
        checkInButton = ((Button) hasViews.internalFindViewById(R.id.hallPassCheckIn));
        reasonButton = ((Button) hasViews.internalFindViewById(R.id.hallPassReason));
        issuedAt = ((TextView) hasViews.internalFindViewById(R.id.hallPassIssuedAt));
        issuedByName = ((TextView) hasViews.internalFindViewById(R.id.hallPassIssuedByName));
        hallPassIssuedByImage = ((ImageView) hasViews.internalFindViewById(R.id.hallPassIssuedByImage));
        hallPassImage = ((ImageView) hasViews.internalFindViewById(R.id.hallPassImage));
        studentImage = ((ImageView) hasViews.internalFindViewById(R.id.hallPassStudentImage));
        countdown = ((TextView) hasViews.internalFindViewById(R.id.hallPassCountdown));
        reasonForHallPass = ((TextView) hasViews.internalFindViewById(R.id.hallPassReasonForHallPass));
        studentName = ((TextView) hasViews.internalFindViewById(R.id.hallPassStudentName));
        headerStudentName = ((TextView) hasViews.internalFindViewById(R.id.hallPassHeaderStudentName));
        remainingHallPassesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassRemainingContainer));
        remainingHallPassesText = ((TextView) hasViews.internalFindViewById(R.id.hallPassRemainingText));
        pendingHallPassesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.pendingHallPassesContainer));
        pendingHallPassesTitle = ((TextView) hasViews.internalFindViewById(R.id.pendingHallPassesTitle));
        hallPassPendingHallPassesButton = ((Button) hasViews.internalFindViewById(R.id.hallPassPendingHallPassesButton));
        pendingHallPassesListView = ((RecyclerView) hasViews.internalFindViewById(R.id.pendingHallPassesListView));
        issueButton = ((Button) hasViews.internalFindViewById(R.id.hallPassIssue));
        issueContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassIssueContainer));
        issueInnerContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.hallPassIssueInnerContainer));
        activeContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.hallPassActiveContainer));
        // Kept as a plain View, so no cast is applied.
        separatorLine = hasViews.internalFindViewById(R.id.hallPassSeparatorLine);
        hallPassDurationCtr = ((RelativeLayout) hasViews.internalFindViewById(R.id.hallPassDurationCtr));
        selectTeacherContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassSelectTeacherCtr));
        // Each button gets a listener only if the layout contains it, and each listener forwards
        // to the matching click handler in the parent.
        if (selectTeacherButton != null) {
            selectTeacherButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HallPassFragment_.this.hallPassSelectTeacherClick();
                }
            });
        }
        if (reasonButton != null) {
            reasonButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HallPassFragment_.this.hallPassReasonClick();
                }
            });
        }
        if (issueButton != null) {
            issueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HallPassFragment_.this.hallPassIssueClick();
                }
            });
        }
        if (checkInButton != null) {
            checkInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HallPassFragment_.this.hallPassCheckInClick();
                }
            });
        }
        if (hallPassPendingHallPassesButton != null) {
            hallPassPendingHallPassesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HallPassFragment_.this.pendingHallPassesClick();
                }
            });
        }
        // The base setup runs before the hall pass setup, so afterViewsHallPassFragment can rely
        // on what the base prepared; both run only after every field above is bound.
        afterViewsContentFragmentBase();
        afterViewsHallPassFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no title key, title keeps its current value.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void tryGetActiveHallPassDone() {
        // On the main thread the parent runs at once and synchronously. From any other thread it
        // is posted to the main thread with no delay, and this call returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.tryGetActiveHallPassDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.tryGetActiveHallPassDone();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupForActiveHallPass() {
        // Follows the same rule: a background caller returns at once and the active-pass layout is
        // built later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupForActiveHallPass();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.setupForActiveHallPass();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupForIssue() {
        // The issue screen is set up on the main thread whichever thread calls this.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupForIssue();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.setupForIssue();
                }
            }, 0L);
        }
    }

    @Override
    protected void studentIdCardDone() {
        // The ID card result is applied on the main thread; a background caller only queues it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.studentIdCardDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.studentIdCardDone();
                }
            }, 0L);
        }
    }

    @Override
    protected void resetIssueScreen() {
        // Resetting the issue screen is moved to the main thread when called from elsewhere, so a
        // background caller cannot rely on the reset having happened when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetIssueScreen();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.resetIssueScreen();
                }
            }, 0L);
        }
    }

    @Override
    protected void getTeachersDone() {
        // The teacher list result is applied on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getTeachersDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.getTeachersDone();
                }
            }, 0L);
        }
    }

    @Override
    protected void getReasonsDone() {
        // The reason list result is applied on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getReasonsDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.getReasonsDone();
                }
            }, 0L);
        }
    }

    @Override
    protected void showSelectStudentDialog() {
        // The student selection dialog is always shown from the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSelectStudentDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.showSelectStudentDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void startDownloadingStudentsFromUIThread() {
        // Runs on the main thread whichever thread calls it; from a background thread it is only
        // queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startDownloadingStudentsFromUIThread();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.startDownloadingStudentsFromUIThread();
                }
            }, 0L);
        }
    }

    @Override
    protected void showTeacherPinDialog(final Runnable runnable) {
        // The runnable is captured by the posted task and passed through unchanged; when it runs
        // is decided by the parent's dialog.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTeacherPinDialog(runnable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.showTeacherPinDialog(runnable);
                }
            }, 0L);
        }
    }

    @Override
    protected void checkInWithPin(final HallPassCheckInQuery query) {
        // The posted task captures the same query object the caller passed, so changes the caller
        // makes to it before the task runs are seen on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.checkInWithPin(query);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HallPassFragment_.super.checkInWithPin(query);
                }
            }, 0L);
        }
    }

    @Override
    protected void tryGetActiveHallPass() {
        // The parent always runs on the background executor, with no delay, so the caller never
        // blocks on the lookup. Any Throwable is handed to the default uncaught exception handler
        // instead of reaching the caller, which has already returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.tryGetActiveHallPass();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getStudentIdCard() {
        // The ID card fetch runs off the calling thread, with the same error forwarding as above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.getStudentIdCard();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getTeachers() {
        // The teacher list is loaded on the background executor, and failures go to the uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.getTeachers();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getReasons() {
        // The reason list is loaded on the background executor, and failures go to the uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.getReasons();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void downloadStudents() {
        // The student download runs on the background executor, and failures go to the uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.downloadStudents();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a Bundle and hands them to a new instance, which is how the title
     * reaches injectFragmentArguments_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HallPassFragment_.FragmentBuilder_, HallPassFragment>
    {

        @Override
        public HallPassFragment build() {
            HallPassFragment_ fragment_ = new HallPassFragment_();
            // Arguments are attached before the fragment is returned, and init_ reads them later.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title under TITLE_ARG; a null title is stored as null and then read back as
         * null.
         */
        public HallPassFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

