/*
 * Drives the hall pass screen, which shows either a form to issue a pass or the active pass with a
 * live countdown. Each resume looks up the active pass on a background thread, through the student
 * ID card's status when a card exists and otherwise by the device token, then picks the issue view
 * or the active view. Issuing checks the form, may ask for a teacher PIN, picks or downloads the
 * student, and sends a create request; success switches to the active view. Check-in ends the
 * pass, possibly after a confirm dialog and a teacher PIN, and returns to a reset issue form.
 * Selections, the entered PIN and the current pass live in shared fields, and most UI callbacks do
 * nothing while the fragment is paused.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.model.dto.HallPassCheckInQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassCreateQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassParamsQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassReason;
import com.pelnonix.schoolinfocore.model.dto.HallPassStatus;
import com.pelnonix.schoolinfocore.model.dto.HallPassStudent;
import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;
import com.pelnonix.schoolinfocore.model.dto.RemainingHallPasses;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StudentIdCardService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DateTimeUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EFragment(R.layout.fragment_hall_pass)
public class HallPassFragment extends ContentFragmentBase {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected StudentIdCardService studentIdCardService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected Toaster toaster;

    /**
     * Filled only by downloadStudents, from the server or from the per-organization cache;
     * showSelectStudentDialog does nothing while it is null.
     */
    protected List<HallPassStudent> students;

    /**
     * Replaced as a whole by getTeachers with a name-sorted list; read by the teacher selector and
     * by checkInWithPin.
     */
    protected List<HallPassTeacher> teachers;

    /**
     * Set by getReasons, sorted by reason text; the reason selector ignores clicks while it is
     * null.
     */
    protected List<HallPassReason> reasons;

    /**
     * Visible only when the organization requires a PIN to issue and the selected teacher has
     * none.
     */
    @ViewById(R.id.hallPassNoPin)
    protected TextView hallPassNoPin;

    @ViewById(R.id.hallPassSelectTeacher)
    protected Button selectTeacherButton;

    /**
     * Read as an integer by studentSelected; the length filter set in afterViewsHallPassFragment
     * caps it at two characters.
     */
    @ViewById(R.id.hallPassDuration)
    protected EditText hallPassDuration;

    @ViewById(R.id.hallPassOtherReason)
    protected TextInputEditText otherReason;

    @ViewById(R.id.hallPassReasonCtr)
    protected LinearLayout reasonContainer;

    @ViewById(R.id.hallPassCheckIn)
    protected Button checkInButton;

    @ViewById(R.id.hallPassReason)
    protected Button reasonButton;

    @ViewById(R.id.hallPassIssuedAt)
    protected TextView issuedAt;

    @ViewById(R.id.hallPassIssuedByName)
    protected TextView issuedByName;

    @ViewById(R.id.hallPassIssuedByImage)
    protected ImageView hallPassIssuedByImage;

    @ViewById(R.id.hallPassImage)
    protected ImageView hallPassImage;

    @ViewById(R.id.hallPassStudentImage)
    protected ImageView studentImage;

    @ViewById(R.id.hallPassCountdown)
    protected TextView countdown;

    @ViewById(R.id.hallPassReasonForHallPass)
    protected TextView reasonForHallPass;

    @ViewById(R.id.hallPassStudentName)
    protected TextView studentName;

    @ViewById(R.id.hallPassHeaderStudentName)
    protected TextView headerStudentName;

    @ViewById(R.id.hallPassRemainingContainer)
    protected LinearLayout remainingHallPassesContainer;

    @ViewById(R.id.hallPassRemainingText)
    protected TextView remainingHallPassesText;

    @Bean
    protected HallPassAdapter hallPassAdapter;

    @ViewById(R.id.pendingHallPassesContainer)
    protected LinearLayout pendingHallPassesContainer;

    @ViewById(R.id.pendingHallPassesTitle)
    protected TextView pendingHallPassesTitle;

    @ViewById(R.id.hallPassPendingHallPassesButton)
    protected Button hallPassPendingHallPassesButton;

    @ViewById(R.id.pendingHallPassesListView)
    protected RecyclerView pendingHallPassesListView;

    @ViewById(R.id.hallPassIssue)
    protected Button issueButton;

    @ViewById(R.id.hallPassIssueContainer)
    protected LinearLayout issueContainer;

    @ViewById(R.id.hallPassIssueInnerContainer)
    protected SiaShadowLayout issueInnerContainer;

    @ViewById(R.id.hallPassActiveContainer)
    protected SiaShadowLayout activeContainer;

    @ViewById(R.id.hallPassSeparatorLine)
    protected View separatorLine;

    @ViewById(R.id.hallPassDurationCtr)
    protected RelativeLayout hallPassDurationCtr;

    @ViewById(R.id.hallPassSelectTeacherCtr)
    protected LinearLayout selectTeacherContainer;

    @Bean
    protected ConfirmDialogService confirmDialogService;

    @Bean
    protected FilteredItemSelectorDialogFactory dialogFactory;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * The dialog fields are kept so that the item-click lambdas can dismiss the dialog that
     * invoked them.
     */
    private AlertDialog studentSelectorDialog;

    private AlertDialog teacherSelectorDialog;

    private AlertDialog reasonSelectorDialog;

    /**
     * Written on background threads by tryGetActiveHallPass and getStudentIdCard; when non-null,
     * the pass is looked up by status and the remaining-pass count is shown.
     */
    private StudentIdCard studentIdCard;

    /**
     * Starts as the associated student from preferences; while non-null, issuing uses it directly
     * and skips the student picker.
     */
    private Integer selectedStudentId;

    private HallPassTeacher selectedTeacher;

    private HallPassReason selectedReason;

    /**
     * Set by the countdown's onFinish; an expired pass is checked in without the confirm dialog.
     */
    private boolean hallPassExpired = false;

    /**
     * Null means the issue form is shown; non-null means the active view is shown.
     */
    private HallPass currentHallPass;

    /**
     * Set only on the student ID card path; supplies the pending passes for the button, the list
     * and the pending screen.
     */
    private HallPassStatus currentHallPassStatus;

    /**
     * Only one timer is kept: each new one replaces the old after cancelling it, and onPause
     * cancels it so no ticks arrive while paused.
     */
    private CountDownTimer countDownTimer;

    /**
     * Last PIN taken by showTeacherPinDialog, or null if none was entered; read by
     * studentSelected, downloadStudents and the PIN check-in lambda.
     */
    private String currentPin;

    @AfterViews
    protected void afterViewsHallPassFragment() {
        // Stays disabled until getTeachersDone has a teacher list to offer.
        selectTeacherButton.setEnabled(false);
        hallPassDuration.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        selectedStudentId = preferencesManager.getAssociatedStudentId();

        appThemeService.setTheme(issueInnerContainer);
        appThemeService.setTheme(activeContainer);
        appThemeService.setTextColor(pendingHallPassesTitle);
    }

    /**
     * The lookup runs on every resume, so returning to the screen also rebuilds the timer that
     * onPause cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();

        tryGetActiveHallPass();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Asynchronous request for the count of passes the card's student has left. It uses
     * getStudentId(), while the status lookup uses getId(). A null body or an error hides the
     * count and its separator line.
     */
    private void setupRemainingHallPasses() {
        if (studentIdCard == null) {
            return;
        }

        apiClient.instance().getRemainingHallPasses(organizationManager.getCurrentOrgId(), studentIdCard.getStudentId()).enqueue(new SimpleCallback<RemainingHallPasses>() {
            @Override
            public void success(Response<RemainingHallPasses> response) {
                RemainingHallPasses result = response.body();

                if (result != null) {
                    onSetupRemainingHallPassesDone(result.getRemainingHallPasses());
                } else {
                    remainingHallPassesContainer.setVisibility(View.GONE);
                    separatorLine.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(Response<?> response, String middleErrorMessage, Throwable t) {
                remainingHallPassesContainer.setVisibility(View.GONE);
                separatorLine.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Picks the text by count: 3 gives the plural format with 3 filled in, 1 the singular text,
     * and 0 or anything lower the no-passes text.
     */
    private void onSetupRemainingHallPassesDone(int remainingHallPasses) {
        if (paused) {
            return;
        }

        if (remainingHallPasses > 1) {
            remainingHallPassesText.setText(String.format(getString(R.string.more_remaining_hallpasses), remainingHallPasses));
        } else if (remainingHallPasses == 1) {
            remainingHallPassesText.setText(R.string.one_remaining_hallpass);
        } else {
            remainingHallPassesText.setText(R.string.no_hall_passes);
        }

        remainingHallPassesContainer.setVisibility(View.VISIBLE);
        separatorLine.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a background thread with blocking execute() calls. If a call fails or throws, the
     * fields keep their earlier values. The finally block makes sure tryGetActiveHallPassDone
     * runs, so the progress indicator shown here is always hidden.
     */
    @Background
    protected void tryGetActiveHallPass() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        try {
            studentIdCard = studentIdCardService.getStudentIdCard();

            if (studentIdCard != null) {
                int orgId = organizationManager.getCurrentOrgId();
                Response<HallPassStatus> statusResponse = apiClient.instance().getHallPassStatus(orgId, studentIdCard.getId()).execute();

                // On a failed status response, currentHallPassStatus keeps its earlier value and
                // is still used just below.
                if (statusResponse.isSuccessful()) {
                    currentHallPassStatus = statusResponse.body();
                }

                if (currentHallPassStatus != null) {
                    // A status without an active pass sets currentHallPass to null, which leads to
                    // the issue view.
                    currentHallPass = currentHallPassStatus.getActiveHallPass();
                }
            } else {
                Response<HallPass> response = apiClient.instance().getActiveHallPass(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken()).execute();

                if (response.isSuccessful()) {
                    currentHallPass = response.body();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tryGetActiveHallPassDone();
        }
    }

    /**
     * Both branches hide the progress indicator, so a pause during loading does not leave it on
     * screen.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void tryGetActiveHallPassDone() {
        if (paused) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        if (currentHallPass == null) {
            setupForIssue();
        } else {
            setupForActiveHallPass();
        }

        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    /**
     * Builds the active view: restarts the countdown, fills the pass details, swaps the containers
     * and loads both images.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupForActiveHallPass() {
        if (paused || currentHallPass == null) {
            return;
        }

        Utils.hideKeyboard(mainActivity);
        // Expiry is issuedAt plus expiration minutes, measured against the server's systemTime
        // rather than the device clock. Example: issued 10:00, expiration 15, system time 10:05
        // gives 10 minutes, or 600000 ms. A zero or negative result makes CountDownTimer call
        // onFinish at once, which marks the pass expired.
        long millisRemaining = currentHallPass.getIssuedAt().getMillis() + currentHallPass.getExpiration() * 60 * 1000 - currentHallPass.getSystemTime().getMillis();

        // Cancelling the previous timer keeps two timers from writing to the same text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // A newly shown pass starts as not expired; onFinish sets this flag again when time runs
        // out.
        hallPassExpired = false;

        countDownTimer = new CountDownTimer(millisRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                // Ticks can arrive after the views are gone, so a null view is skipped.
                if (countdown == null) {
                    return;
                }

                String remainingTimeText = remainingTimeFromMillis(millisUntilFinished);

                countdown.setText(remainingTimeText);
            }

            public void onFinish() {
                hallPassExpired = true;

                if (countdown == null) {
                    return;
                }

                countdown.setText(R.string.Expired);
            }
        };

        // Loads teachers here too, because check-in with a PIN picks from this list.
        getTeachers();

        countDownTimer.start();

        issuedAt.setText(Utils.commonDateFormat(DateTimeUtils.convertServerTimeToLocal(currentHallPass.getIssuedAt())));
        studentName.setText(currentHallPass.getIssuedToName());
        reasonForHallPass.setText(currentHallPass.getReasonString());
        // Lets a long reason scroll inside its text view.
        reasonForHallPass.setMovementMethod(new ScrollingMovementMethod());
        issuedByName.setText(currentHallPass.getIssuedByName());

        if (currentHallPassStatus != null && currentHallPassStatus.getPendingHallPasses().size() > 0) {
            hallPassPendingHallPassesButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            hallPassPendingHallPassesButton.setVisibility(View.INVISIBLE);
        }

        issueContainer.setVisibility(View.GONE);
        activeContainer.setVisibility(View.VISIBLE);

        SiaGlide.load(
                mainActivity,
                hallPassImage,
                UrlUtils.getFileResourceUrl(currentHallPass.getIssuedToImageUrl()),
                null,
                false,
                false,
                true,
                null,
                null,
                R.drawable.user);

        // With no issuer image URL, the default user drawable is set as the background instead of
        // loading an image.
        if (StringUtils.isNullOrEmpty(currentHallPass.getIssuedByImageUrl())) {
            hallPassIssuedByImage.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.user));
        } else {
            SiaGlide.load(
                    mainActivity,
                    hallPassIssuedByImage,
                    UrlUtils.getFileResourceUrl(currentHallPass.getIssuedByImageUrl()),
                    null,
                    false,
                    false,
                    true,
                    null,
                    null,
                    R.drawable.user);
        }
    }

    /**
     * Formats as HH:MM:SS. Example: 3725000 ms gives s = 3725 % 60 = 5, m = 62 % 60 = 2, h = 1, so
     * "01:02:05". Hours wrap at 24, so days are not shown.
     */
    private String remainingTimeFromMillis(long millis) {
        int s = (int) (millis / 1000) % 60;
        int m = (int) ((millis / (1000 * 60)) % 60);
        int h = (int) ((millis / (1000 * 60 * 60)) % 24);

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Stops and drops the countdown and colors the separator from the app theme; the rest of the
     * issue setup continues after the background card load.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupForIssue() {
        if (paused) {
            return;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (separatorLine != null) {
            separatorLine.setBackgroundColor(organizationManager.getAppTheme().getNavbarColor());
        }

        getStudentIdCard();
    }

    /**
     * Reads the card off the main thread, then passes control to studentIdCardDone on the UI
     * thread.
     */
    @Background
    protected void getStudentIdCard() {
        studentIdCard = studentIdCardService.getStudentIdCard();

        studentIdCardDone();
    }

    /**
     * Shows the issue form. Without a card, the remaining-pass row is hidden; with one, the count
     * is requested. Then teachers and reasons are loaded so their buttons can become usable.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void studentIdCardDone() {
        if (paused) {
            return;
        }

        if (studentIdCard == null) {
            // If these views are null, the method returns here, before the form is shown.
            if (remainingHallPassesContainer == null || separatorLine == null) {
                return;
            }

            separatorLine.setVisibility(View.GONE);
            remainingHallPassesContainer.setVisibility(View.GONE);
        } else {
            setupRemainingHallPasses();
        }

        issueButton.setEnabled(true);
        selectTeacherContainer.setVisibility(View.VISIBLE);
        reasonContainer.setVisibility(View.VISIBLE);
        otherReason.setVisibility(View.VISIBLE);
        hallPassDurationCtr.setVisibility(View.VISIBLE);
        issueButton.setVisibility(View.VISIBLE);

        activeContainer.setVisibility(View.GONE);
        issueContainer.setVisibility(View.VISIBLE);

        // The pending list uses the status from the last lookup, which exists only on the card
        // path.
        if (currentHallPassStatus != null && currentHallPassStatus.getPendingHallPasses().size() > 0) {
            pendingHallPassesContainer.setVisibility(View.VISIBLE);

            hallPassAdapter.initAdapter(pendingHallPassesListView);
            hallPassAdapter.setItems(currentHallPassStatus.getPendingHallPasses());
        } else {
            pendingHallPassesContainer.setVisibility(View.GONE);
        }

        if (studentIdCard != null) {
            SiaGlide.load(mainActivity, studentImage, UrlUtils.getFileResourceUrl(studentIdCard.getImageUrl()));
            headerStudentName.setText(String.format("%s %s", studentIdCard.getFirstName(), studentIdCard.getLastName()));
        } else {
            studentImage.setVisibility(View.GONE);
        }

        getTeachers();
        getReasons();
    }

    /**
     * Clears the form and selections. The student id is read again from preferences, so an
     * associated student stays preselected.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void resetIssueScreen() {
        if (paused) {
            return;
        }

        selectTeacherButton.setText(mainActivity.getString(R.string.Select_Teacher));
        selectedTeacher = null;
        reasonButton.setText(mainActivity.getString(R.string.Select_Reason));
        selectedReason = null;
        hallPassExpired = false;
        otherReason.setText("");
        hallPassDuration.setText("");
        selectedStudentId = preferencesManager.getAssociatedStudentId();
    }

    /**
     * A non-null item becomes the selected teacher and updates the button and PIN warning; the
     * dialog is dismissed either way.
     */
    @Click(R.id.hallPassSelectTeacher)
    protected void hallPassSelectTeacherClick() {
        HallPassFragment fragmentRef = this;

        teacherSelectorDialog = dialogFactory.getBuilder(
                getString(R.string.select_teacher), null, teachers, (adapterView, view, i, l) -> {
                    Object item = adapterView.getAdapter().getItem(i);
                    HallPassTeacher selectedItem = (HallPassTeacher) item;

                    if (selectedItem != null) {
                        fragmentRef.selectedTeacher = selectedItem;
                        fragmentRef.teacherSelected();
                    }

                    fragmentRef.teacherSelectorDialog.dismiss();
                }).show();
    }

    /**
     * The warning is shown only when issuing needs a PIN and this teacher has none; every other
     * case hides it.
     */
    private void teacherSelected() {
        if (selectedTeacher == null) {
            return;
        }

        selectTeacherButton.setText(selectedTeacher.getFullName());

        if (organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin()) {
            if (selectedTeacher.isHasPin()) {
                hallPassNoPin.setVisibility(View.GONE);
            } else {
                hallPassNoPin.setVisibility(View.VISIBLE);
            }
        } else {
            hallPassNoPin.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches teachers, drops blank names, sorts by name and caches the result per organization.
     * The cache is used only if no list is held in memory, so a failed refresh keeps the earlier
     * list.
     */
    @Background
    protected void getTeachers() {
        try {
            Response<List<HallPassTeacher>> response = apiClient.instance().getHallPassTeachers(organizationManager.getCurrentOrgId()).execute();

            if (response.isSuccessful()) {
                // A new list is filled and only then published, so the current list is never
                // changed while it is read.
                List<HallPassTeacher> loadedTeachers = new ArrayList<>();

                for (HallPassTeacher teacher : response.body()) {
                    if (StringUtils.isNullOrWhiteSpace(teacher.getFullName())) {
                        continue;
                    }
                    loadedTeachers.add(teacher);
                }

                // String.compareTo is case-sensitive: "Adams" sorts before "Baker", but "adams"
                // sorts after "Zane".
                Collections.sort(loadedTeachers, (t1, t2) -> t1.getFullName().compareTo(t2.getFullName()));

                preferencesManager.setHallPassTeachers(organizationManager.getCurrentOrgId(), loadedTeachers);
                teachers = loadedTeachers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (teachers == null) {
            teachers = preferencesManager.getHallPassTeachers(organizationManager.getCurrentOrgId());
        }

        getTeachersDone();
    }

    /**
     * Enables the teacher button once a list exists; the null check covers a view that is already
     * gone.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void getTeachersDone() {
        if (paused) {
            return;
        }

        if (teachers == null || selectTeacherButton == null) {
            return;
        }

        selectTeacherButton.setEnabled(true);
    }

    /**
     * Same pattern as getTeachers: sorts the server list in place by reason text and caches it,
     * falling back to the cache while reasons is still null.
     */
    @Background
    protected void getReasons() {
        try {
            Response<List<HallPassReason>> response = apiClient.instance().getHallPassReasons(organizationManager.getCurrentOrgId()).execute();

            if (response.isSuccessful()) {
                reasons = response.body();

                if (reasons != null) {
                    Collections.sort(reasons, (t1, t2) -> t1.getReason().compareTo(t2.getReason()));

                    preferencesManager.setHallPassReasons(organizationManager.getCurrentOrgId(), reasons);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reasons == null) {
            reasons = preferencesManager.getHallPassReasons(organizationManager.getCurrentOrgId());
        }

        getReasonsDone();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void getReasonsDone() {
        if (paused) {
            return;
        }

        if (reasons == null || reasonButton == null) {
            return;
        }

        reasonButton.setEnabled(true);
    }

    /**
     * Runs on the UI thread because downloadStudents calls it from a background thread; picking a
     * student stores its id and issues the pass right away.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showSelectStudentDialog() {
        if (paused) {
            return;
        }

        if (students == null) {
            return;
        }

        HallPassFragment fragmentRef = this;

        studentSelectorDialog = dialogFactory.getBuilder(
                getString(R.string.Select_Student), null, students, (adapterView, view, i, l) -> {
                    Object item = adapterView.getAdapter().getItem(i);
                    HallPassStudent selectedItem = (HallPassStudent) item;

                    if (selectedItem != null) {
                        fragmentRef.selectedStudentId = selectedItem.getStudentId();
                        fragmentRef.studentSelected();
                    }

                    fragmentRef.studentSelectorDialog.dismiss();
                }).show();
    }

    /**
     * Builds the create request from the form. hallPassIssueClick has already required a teacher
     * and a non-empty duration, which is parsed with Integer.valueOf. The reason id is optional,
     * the other-reason text is always sent (even empty), and the PIN is whatever currentPin holds.
     */
    private void studentSelected() {
        HallPassCreateQuery query = new HallPassCreateQuery();

        query.setPin(currentPin);
        query.setContactId(selectedTeacher.getContactId());
        query.setDeviceId(firebaseTokenService.getToken());
        query.setExpires(Integer.valueOf(hallPassDuration.getText().toString()));
        query.setOtherReason(otherReason.getText().toString());

        if (selectedReason != null) {
            query.setReasonId(selectedReason.getReasonId());
        }

        query.setStudentId(selectedStudentId);

        issueHallPass(query);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startDownloadingStudentsFromUIThread() {
        downloadStudents();
    }

    /**
     * Requests the students the selected teacher may issue to, using the entered PIN. On success
     * the list is sorted and cached; otherwise the cached list is used. A non-empty list opens the
     * picker.
     */
    @Background
    protected void downloadStudents() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        try {
            HallPassParamsQuery query = new HallPassParamsQuery();

            query.setPin(currentPin);
            query.setContactId(selectedTeacher.getContactId());

            Response<GenericApiOperationResult<List<HallPassStudent>>> response = apiClient.instance().getHallPassStudents(organizationManager.getCurrentOrgId(), query).execute();

            GenericApiOperationResult<List<HallPassStudent>> result = response.body();

            if (result != null && result.isSuccess()) {
                students = result.getResult();

                if (students != null) {
                    Collections.sort(students, (s1, s2) ->

                            s1.getFullName().compareTo(s2.getFullName()));
                    preferencesManager.setHallPassStudents(organizationManager.getCurrentOrgId(), students);
                }
            } else {
                students = preferencesManager.getHallPassStudents(organizationManager.getCurrentOrgId());
            }

            if (students != null && students.size() > 0) {
                showSelectStudentDialog();
            } else {
                // An empty list shows a generic message when there is no body and the server
                // message on failure; a successful but empty result shows nothing.
                if (result == null) {
                    toaster.showToast(R.string.something_went_wrong_try_again);
                } else if (!result.isSuccess()) {
                    toaster.showToast(result.getMessage());
                }
            }
        } catch (Exception e) {
            toaster.showToast(R.string.something_went_wrong_try_again);
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
    }

    /**
     * Clicks are ignored until reasons have loaded; choosing one stores it and shows its text on
     * the button.
     */
    @Click(R.id.hallPassReason)
    protected void hallPassReasonClick() {
        if (reasons == null) {
            return;
        }

        HallPassFragment fragmentRef = this;

        reasonSelectorDialog = dialogFactory.getBuilder(
                getString(R.string.select_reason), null, reasons, (adapterView, view, i, l) -> {
                    Object item = adapterView.getAdapter().getItem(i);
                    HallPassReason selectedItem = (HallPassReason) item;

                    if (selectedItem != null) {
                        fragmentRef.selectedReason = selectedItem;
                        fragmentRef.reasonSelected();
                    }

                    fragmentRef.reasonSelectorDialog.dismiss();
                }).show();
    }

    private void reasonSelected() {
        reasonButton.setText(selectedReason.getReason());
    }

    /**
     * Checks in order: a teacher, a PIN for that teacher when PINs are required, a reason or
     * other-reason text, and a duration; the first gap shows a toast and stops. Then, after a PIN
     * when needed, it issues for a known student or downloads students to choose from.
     */
    @Click(R.id.hallPassIssue)
    protected void hallPassIssueClick() {
        if (selectedTeacher == null) {
            toaster.showToast(R.string.select_teacher);
            return;
        }

        if (organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin() && !selectedTeacher.isHasPin()) {
            toaster.showToast(R.string.Hall_Pass_No_Pin);
            return;
        }

        if (selectedReason == null && StringUtils.isNullOrEmpty(otherReason.getText())) {
            toaster.showToast(R.string.select_reason);
            return;
        }

        if (StringUtils.isNullOrEmpty(hallPassDuration.getText())) {
            toaster.showToast(R.string.add_duration);
            return;
        }

        if (organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin()) {
            HallPassFragment fragmentRef = this;

            showTeacherPinDialog(() -> {
                if (fragmentRef.selectedStudentId != null) {
                    fragmentRef.studentSelected();
                } else {
                    fragmentRef.startDownloadingStudentsFromUIThread();
                }
            });
        } else {
            if (selectedStudentId != null) {
                studentSelected();
            } else {
                startDownloadingStudentsFromUIThread();
            }
        }
    }

    /**
     * Asks for a numeric, masked PIN of up to 16 characters in a dialog that cannot be cancelled
     * by back or an outside tap. OK stores the trimmed PIN and runs the action only when it is not
     * empty.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showTeacherPinDialog(Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle(R.string.Teacher_Pin);
        builder.setCancelable(false);

        final EditText pin = new EditText(mainActivity);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        pin.setTransformationMethod(PasswordTransformationMethod.getInstance());

        FrameLayout container = new FrameLayout(mainActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        int dimensionPx = DisplayUtils.dpToPx(10, mainActivity);

        params.topMargin = dimensionPx;
        params.leftMargin = dimensionPx;
        params.rightMargin = dimensionPx;
        pin.setLayoutParams(params);

        container.addView(pin);

        builder.setView(container);

        builder.setPositiveButton(R.string.Ok, (dialog, which) -> {
            // Stored before the empty check, so an empty entry also replaces the earlier PIN.
            currentPin = pin.getText().toString().trim();

            if (StringUtils.isNullOrEmpty(currentPin)) {
                toaster.showToast(R.string.wrong_pin_format);
                return;
            }

            runnable.run();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();

        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.show();

        pin.requestFocus();
    }

    /**
     * Sends the create request asynchronously; the body, even null, goes to issueHallPassDone, and
     * a failed call shows a generic toast.
     */
    private void issueHallPass(HallPassCreateQuery query) {
        apiClient.instance().issueHallPass(organizationManager.getCurrentOrgId(), query)
                .enqueue(new SimpleCallback<GenericApiOperationResult<HallPass>>() {
                    @Override
                    public void success(Response<GenericApiOperationResult<HallPass>> response) {
                        issueHallPassDone(response.body());
                    }

                    @Override
                    public void error(Response<?> response, String middleErrorMessage, Throwable t) {
                        toaster.showToast(R.string.something_went_wrong_try_again);
                    }
                });
    }

    /**
     * A null body is ignored. Success makes the returned pass current and shows the active view;
     * failure shows the server message.
     */
    private void issueHallPassDone(GenericApiOperationResult<HallPass> result) {
        if (paused) {
            return;
        }

        if (result == null) {
            return;
        }

        if (result.isSuccess()) {
            currentHallPass = result.getResult();
            setupForActiveHallPass();
        } else {
            toaster.showToast(result.getMessage());
        }
    }

    /**
     * Ignored with no current pass or while a check-in request is in flight. Four paths follow
     * from two settings: a PIN is required or not, and the pass is expired or not; an expired pass
     * skips the confirm dialog.
     */
    @Click(R.id.hallPassCheckIn)
    protected void hallPassCheckInClick() {
        if (currentHallPass == null) {
            return;
        }

        if (checkInInProgress) {
            return;
        }

        final HallPassCheckInQuery query = new HallPassCheckInQuery();

        query.setDeviceId(firebaseTokenService.getToken());
        query.setHallPassId(currentHallPass.getHallPassId());

        if (organizationManager.getAppSettings().getHallPassSettings().isCheckinRequiresPin()) {
            if (hallPassExpired) {
                checkInWithPin(query);
            } else {
                HallPassFragment fragmentRef = this;

                confirmDialogService.showConfirmDialog(
                        mainActivity,
                        R.string.Checking_in_will_end_this_Hall_Pass,
                        R.string.Check_In,
                        () -> {
                            fragmentRef.checkInWithPin(query);
                        });
            }
        } else {
            if (hallPassExpired) {
                checkIn(query);
            } else {
                HallPassFragment fragmentRef = this;

                confirmDialogService.showConfirmDialog(
                        mainActivity,
                        R.string.Checking_in_will_end_this_Hall_Pass,
                        R.string.Check_In,
                        () -> {
                            fragmentRef.checkIn(query);
                        });
            }
        }
    }

    /**
     * Lets the user pick the checking-in teacher, passing the issuer's name as the builder's
     * second argument. A teacher with a PIN gets the PIN dialog, and the request carries that
     * teacher's contact id and PIN. A teacher without one gets a toast and the list stays open.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void checkInWithPin(final HallPassCheckInQuery query) {
        HallPassFragment fragmentRef = this;

        teacherSelectorDialog = dialogFactory.getBuilder(
                getString(R.string.select_teacher), currentHallPass.getIssuedByName(), teachers, (adapterView, view, i, l) -> {
                    Object item = adapterView.getAdapter().getItem(i);
                    HallPassTeacher selectedItem = (HallPassTeacher) item;

                    if (selectedItem != null) {
                        if (selectedItem.isHasPin()) {
                            fragmentRef.showTeacherPinDialog(() -> {
                                query.setTeacherContactId(selectedItem.getContactId());
                                query.setTeacherPin(fragmentRef.currentPin);
                                fragmentRef.checkIn(query);
                            });

                            fragmentRef.teacherSelectorDialog.dismiss();
                        } else {
                            fragmentRef.toaster.showToast(R.string.Hall_Pass_No_Pin);
                        }
                    }
                }).show();
    }

    /**
     * Opens the pending passes screen with the list from the last status lookup; it does nothing
     * when there are none.
     */
    @Click(R.id.hallPassPendingHallPassesButton)
    protected void pendingHallPassesClick() {
        if (currentHallPassStatus == null || currentHallPassStatus.getPendingHallPasses().size() == 0) {
            return;
        }

        PendingHallPassesFragment fragment = PendingHallPassesFragment_.builder().title(getString(R.string.pending_hall_passes)).build();
        fragment.setHallPasses(currentHallPassStatus.getPendingHallPasses());

        mainActivity.openFragment(fragment, true);
    }

    /**
     * Set when the request is sent and cleared by the error callback or checkInDone; repeated taps
     * are ignored meanwhile. The confirm and PIN dialogs do not set it.
     */
    private boolean checkInInProgress = false;

    private void checkIn(final HallPassCheckInQuery query) {
        checkInInProgress = true;

        apiClient.instance().checkInHallPass(organizationManager.getCurrentOrgId(), query)
                .enqueue(new SimpleCallback<ApiOperationResult>() {
                    @Override
                    public void success(Response<ApiOperationResult> response) {
                        checkInDone(response.body());
                    }

                    @Override
                    public void error(Response<?> response, String middleErrorMessage, Throwable t) {
                        checkInInProgress = false;
                        toaster.showToast(R.string.something_went_wrong_try_again);
                    }
                });
    }

    /**
     * Clears the flag before the paused check, so a pause cannot leave it stuck. On success the
     * pass is dropped, the student reset, and the issue view set up and cleared; on failure the
     * server message is shown.
     */
    private void checkInDone(ApiOperationResult result) {
        checkInInProgress = false;

        if (paused) {
            return;
        }

        if (result == null) {
            return;
        }

        if (result.isSuccess()) {
            currentHallPass = null;

            toaster.showToast(R.string.You_have_checked_in_successfully);

            selectedStudentId = preferencesManager.getAssociatedStudentId();

            setupForIssue();
            resetIssueScreen();
        } else {
            toaster.showToast(result.getMessage());
        }
    }
}
