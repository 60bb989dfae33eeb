/*
 * Shows the student ID card this device is linked to, or a form to link one. Right after injection
 * the card is fetched in the background, and the UI-thread result handler shows the card (name,
 * grade, card image, logo, barcode and badges) when one comes back and the form otherwise.
 * Submitting the form sends the device's token, last name and student ID to the server and, on
 * success, fetches the card again; removing the ID after confirmation asks the server to unlink
 * the token, then shows the form and clears the cached card and stored student id. A paused
 * fragment ignores fetch and link results, but a successful unlink is still written to
 * preferences.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.StudentBadgeAdapter;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.StudentBadge;
import com.pelnonix.schoolinfocore.model.dto.StudentIdAssociation;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StudentIdCardService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaListView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

@EFragment(R.layout.fragment_student_id)
public class StudentIdFragment extends ContentFragmentBase {

    @ViewById(R.id.studentIdCardGrade)
    protected TextView grade;

    @ViewById(R.id.studentIdCardGradeLabel)
    protected TextView gradeLabel;

    @ViewById(R.id.studentIdCardDisassociate)
    protected Button disassociateButton;

    @ViewById(R.id.studentIdCardStudentId)
    protected TextView studentId;

    @ViewById(R.id.studentIdCardName)
    protected TextView name;

    @ViewById(R.id.studentIdCardLogo)
    protected ImageView logo;

    @ViewById(R.id.studentIdCardBarcode)
    protected ImageView barcode;

    @ViewById(R.id.studentIdCardImage)
    protected ImageView cardImage;

    @ViewById(R.id.studentIdContainer)
    protected SiaShadowLayout studentIdContainer;

    @ViewById(R.id.studentIdFormContainer)
    protected SiaShadowLayout studentIdFormContainer;

    @ViewById(R.id.studentIdCardBadgesListView)
    protected SiaListView badgeListView;

    @ViewById(R.id.studentIdStudentId)
    protected EditText studentIdStudentId;

    @ViewById(R.id.studentIdLastName)
    protected EditText lastName;

    @ViewById(R.id.studentIdGetIdButton)
    protected Button getIdButton;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ConfirmDialogService confirmDialogService;

    @Bean
    protected StudentIdCardService studentIdCardService;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected StudentBadgeAdapter studentBadgeAdapter;

    /**
     * Card on display; set only when a non-null card arrives and read by showStudentIdCard and
     * loadBarcode.
     */
    protected StudentIdCard studentIdCard;

    @AfterInject
    protected void afterInjectStudentIdFragment() {
        // The fetch starts before views are bound, which is why the result handler returns when
        // studentIdContainer is still null.
        getStudentIdCard();
    }

    @AfterViews
    protected void afterViewsStudentIdFragment() {
        // setup container/panel theme
        appThemeService.setTheme(studentIdFormContainer);
        appThemeService.setTheme(studentIdContainer);

        // setup text color theme
        appThemeService.setTextColor(disassociateButton);
    }

    @Background
    protected void getStudentIdCard() {
        mainActivity.showProgress();
        // The service call runs on this background thread; its result, which may be null, goes to
        // the UI-thread handler.
        getStudentIdCardDone(studentIdCardService.getStudentIdCard());
    }

    /**
     * With REUSE propagation this runs inline when already on the UI thread and is posted to it
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void getStudentIdCardDone(StudentIdCard studentIdCard) {
        mainActivity.hideProgress();
        // Progress is hidden before the early return so a paused or viewless fragment does not
        // leave the indicator showing.
        if(paused || studentIdContainer == null) return;

        // A null card means the device has no linked card, so the form is shown instead.
        if(studentIdCard != null) {
            this.studentIdCard = studentIdCard;
            showStudentIdCard();
        } else {
            showAssociateForm();
        }
    }

    private void showStudentIdCard() {

        Utils.hideKeyboard(mainActivity);

        // Stores the card's id as the associated student id; a successful unlink sets it back to
        // 0.
        preferencesManager.setAssociatedStudentId(studentIdCard.getId());

        studentIdFormContainer.setVisibility(View.GONE);

        studentIdContainer.setVisibility(View.VISIBLE);

        // The grade views are shown for a card with a grade and hidden for a card without one.
        if(!StringUtils.isNullOrEmpty(studentIdCard.getGrade())) {
            gradeLabel.setVisibility(View.VISIBLE);
            grade.setVisibility(View.VISIBLE);
            grade.setText(studentIdCard.getGrade());
        } else {
            gradeLabel.setVisibility(View.GONE);
            grade.setVisibility(View.GONE);
            grade.setText(null);
        }

        // First and last name joined by one space, so "A" and "B" show as "A B".
        name.setText(String.format("%s %s", studentIdCard.getFirstName(), studentIdCard.getLastName()));

        studentId.setText(studentIdCard.getStudentId());

        // load student id card image
        SiaGlide.load(mainActivity, cardImage, UrlUtils.getFileResourceUrl(studentIdCard.getImageUrl()));

        // set organization logo
        if(organizationManager.getAppSettings().getImages() != null
                && !StringUtils.isNullOrEmpty(organizationManager.getAppSettings().getImages().getLogo())) {
            String logoUrl = UrlUtils.getFileResourceUrl(organizationManager.getAppSettings().getImages().getLogo());
            SiaGlide.load(mainActivity, logo, logoUrl);
        } else {
            logo.setVisibility(View.GONE);
        }

        loadBarcode();

        // set the background color of the remove id button
        ImageUtils.setColorFilter(
                disassociateButton.getBackground(),
                organizationManager.getAppTheme().getButtonColor());

        // set the badges on the student badge adapter
        studentBadgeAdapter.setBadges(studentIdCard.getBadges());

        // have the badge list view use the student badge adapter
        badgeListView.setAdapter(studentBadgeAdapter);
        studentBadgeAdapter.notifyDataSetChanged();

        var fragment = this;

        // add click handlers for student badge items
        badgeListView.setOnItemClickListener((parent, v, position, id) -> {
            StudentBadge selectedStudentBadge = (StudentBadge) parent.getItemAtPosition(position);

            // show the dialog
            Dialog studentBadgeDialog = new Dialog(fragment.mainActivity);
            studentBadgeDialog.setContentView(R.layout.dialog_studentbadge);
            studentBadgeDialog.setTitle("Badge Info");

            // display badge name
            TextView studentBadgeDialogName = studentBadgeDialog
                    .findViewById(R.id.studentBadgeDialogName);
            studentBadgeDialogName.setText(selectedStudentBadge.getName());

            // display badge image
            ImageView studentBadgeDialogImage = studentBadgeDialog
                    .findViewById(R.id.studentBadgeDialogImage);
            SiaGlide.load(
                    fragment.mainActivity,
                    studentBadgeDialogImage,
                    UrlUtils.getFileResourceUrl(selectedStudentBadge.getImageUrl()));

            // dismiss the dialog with the OK button
            Button okButton = studentBadgeDialog.findViewById(R.id.dialogButtonOK);
            okButton.setOnClickListener(v1 -> studentBadgeDialog.dismiss());

            // show the student badge dialog
            studentBadgeDialog.show();
        });
    }

    private void loadBarcode() {
        // load student id barcode image
        String barcodeUrl = UrlUtils.getAbsoluteUrl(String.format("BarCode/GenerateBarCode?organizationId=%d&data=%s",
                organizationManager.getCurrentOrgId(),
                studentIdCard.getStudentIdBarcodeData()));

        // exit out if we are not in a valid context
        if(ContextUtils.isContextInvalid(mainActivity)) {
            return;
        }

        // download the barcode image
        GlideApp.with(mainActivity)
                .asBitmap()
                .load(barcodeUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.NORMAL)
                .into(new CustomTarget<>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // convert the bitmap height from dp to px, capped at 200dp
                        int heightInDp = DisplayUtils.dpToPx(resource.getHeight(), mainActivity);
                        int maxHeightInDp = DisplayUtils.dpToPx(200, mainActivity);
                        int height = heightInDp > maxHeightInDp ? maxHeightInDp : heightInDp;

                        barcode.getLayoutParams().height = height;

                        barcode.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    private void showAssociateForm() {
        studentIdContainer.setVisibility(View.GONE);
        studentIdFormContainer.setVisibility(View.VISIBLE);
    }

    @Click(R.id.studentIdGetIdButton)
    protected void studentIdGetIdButtonClick() {
        // Without a network the check shows its own toast and nothing is sent.
        if(!networkCheckerService.checkNetworkAndShowToast()) return;

        StudentIdAssociation studentIdAssociation = new StudentIdAssociation();
        // The Firebase token is used as the device id, the same value sent later to unlink the
        // device.
        studentIdAssociation.setDeviceId(firebaseTokenService.getToken());
        studentIdAssociation.setLastName(lastName.getText().toString());
        studentIdAssociation.setStudentId(studentIdStudentId.getText().toString());

        associateDevice(studentIdAssociation);
    }

    @Click(R.id.studentIdCardDisassociate)
    protected void setStudentIdCardDisassociateClick() {

        var fragment = this;

        // disassociateDevice runs only if the user confirms the dialog.
        confirmDialogService.showConfirmDialog(mainActivity, R.string.Student_Id_Will_Remove, R.string.remove_id,
                () -> fragment.disassociateDevice());
    }

    /**
     * The request is enqueued rather than executed, so the callbacks run later, on the main thread
     * with Retrofit on Android.
     */
    @Background
    protected void associateDevice(StudentIdAssociation studentIdAssociation) {

        // ask to associate this device with a student id card
        Call<ApiOperationResult> call = apiClient.instance().associateStudentId(organizationManager.getCurrentOrgId(), studentIdAssociation);

        // make the request
        call.enqueue(new SimpleCallback<>() {
            @Override
            public void success(Response<ApiOperationResult> response) {
                // A null body is passed through and associationDone ignores it.
                associationDone(response.body());
            }

            @Override
            public void error(Response<?> response, String errorMessage, Throwable t) {
                // Any failed request shows the same generic toast, whatever the error.
                toaster.showToast(R.string.something_went_wrong_try_again);
            }
        });
    }

    private void disassociateDevice() {
        // Runs on whatever thread the confirm callback uses; enqueue keeps the network work off
        // it.
        if(!networkCheckerService.checkNetworkAndShowToast()) return;

        // ask for a student id card disassociation
        Call<ApiOperationResult> call = apiClient.instance().disassociateStudentId(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken());

        // make the request
        call.enqueue(new SimpleCallback<>() {
            @Override
            public void success(Response<ApiOperationResult> response) {
                disassociationDone(response.body());
            }

            @Override
            public void error(Response<?> response, String errorMessage, Throwable t) {
                toaster.showToast(R.string.something_went_wrong_try_again);
            }
        });
    }

    private void associationDone(ApiOperationResult result) {
        // On success the card is fetched again, so it is shown through the normal fetch path.
        if(paused || result == null) return;

        if(result.isSuccess()) {
            getStudentIdCard();
        } else {
            // On failure the server's message is shown as a toast.
            toaster.showToast(result.getMessage());
        }
    }

    private void disassociationDone(ApiOperationResult result) {
        if(result == null) return;

        if(result.isSuccess()) {
            // show the associate form
            if(studentIdContainer != null) showAssociateForm();

            // clear student id card from cache
            preferencesManager.setStudentIdCard(organizationManager.getCurrentOrgId(), null);

            // remember that this device is disassociated
            preferencesManager.setAssociatedStudentId(0);
        } else if(!paused) {
            toaster.showToast(result.getMessage());
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        // Only delegates to the parent; no extra setup happens on attach.
        super.onAttach(context);
    }

}
