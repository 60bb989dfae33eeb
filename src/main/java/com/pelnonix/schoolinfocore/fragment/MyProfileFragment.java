/*
 * Shows and edits the signed-in user's profile: name fields, role, photo, password change and
 * logout. After the views are bound, init fetches the latest profile off the UI thread and then
 * shows either the login view or the filled-in profile. A new photo goes through several steps: a
 * storage permission check, the image picker, onActivityResult switching to the crop view, a
 * second button press that starts an async crop, and a crop listener that saves the bitmap and
 * submits the whole profile. A role pick goes from the selector dialog to updateRole, which may
 * reload the app. The event bus is registered only between onResume and onPause, so the
 * password-dialog close event arrives only while the fragment is resumed.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.LogoutEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppLogout;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserProfileModel;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppReloadService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LoadingDialogService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TextDrawable;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog_;
import com.pelnonix.schoolinfocore.view.NeedToLoginView;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@EFragment(R.layout.fragment_my_profile)
public class MyProfileFragment extends ContentFragmentBase {

    /**
     * Request code passed to the image picker; onActivityResult acts only on results that carry
     * it.
     */
    private static final int IMAGE_PICKER_RESULT_CODE = 100;
    /**
     * Request code for the storage permission prompt; matched in onRequestPermissionsResult before
     * the picker is opened.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 200;

    @Bean protected ApiClient apiClient;
    @Bean protected AppReloadService appReloadService;
    @Bean protected AppSettingsService appSettingsService;
    @Bean protected AppThemeService appThemeService;
    @Bean protected ConfirmDialogService confirmDialogService;
    @Bean protected ContentRepository contentRepository;
    @Bean protected DeploymentConfiguration deploymentConfiguration;
    @Bean protected FirebaseTokenService firebaseTokenService;
    @Bean protected LoadingDialogService loadingDialogService;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected PreferencesManager preferencesManager;
    @Bean protected RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean protected RoleService roleService;
    @Bean protected Toaster toaster;
    @Bean protected UserProfileService userProfileService;

    @ViewById(R.id.loginView) protected NeedToLoginView loginView;
    @ViewById(R.id.myProfileContainer) protected SiaShadowLayout myProfileContainer;
    @ViewById(R.id.myProfilePhotoContainer) protected LinearLayout photoContainer;
    @ViewById(R.id.myProfilePhoto) protected ImageView photoView;
    @ViewById(R.id.myProfilePhotoCropper) protected CropImageView photoCropView;
    @ViewById(R.id.myProfileChoosePhotoButton) protected Button choosePhotoButton;
    @ViewById(R.id.myProfileUserName) protected TextView userName;
    @ViewById(R.id.myProfileFirstName) protected TextInputEditText firstNameEditor;
    @ViewById(R.id.myProfileLastName) protected TextInputEditText lastNameEditor;
    @ViewById(R.id.myProfileUpdateButton) protected Button updateButton;
    @ViewById(R.id.myProfileLogOutButton) protected Button logOutButton;
    @ViewById(R.id.myProfileRoleButton) protected Button roleButton;
    @ViewById(R.id.myProfileChangePasswordButton) protected Button changePassword;

    /**
     * Set by init from the latest profile and later read by logout for the user name; null means
     * the login view was shown instead.
     */
    private UserProfileModel userProfileModel;

    /**
     * Starts as the role of the connected organization found in setupProfileView and is replaced
     * by each pick in the selector dialog; it is also used to preselect the dialog's row.
     */
    private AppRole selectedAppRole;

    /**
     * Set by the crop listener and sent with every later profile update, because nothing clears it
     * after an upload; only a failed pick resets it.
     */
    private Bitmap croppedPhoto;
    /**
     * Source of the MIME type for the uploaded photo part.
     */
    private Uri selectedImageUri;
    /**
     * Used only to derive the upload file name; may be null when the URI does not resolve to a
     * path.
     */
    private String selectedImagePath;
    /**
     * True from a successful pick until the crop completes; while true, the choose-photo button
     * triggers the crop instead of opening the picker.
     */
    private boolean cropMode;

    /**
     * Built once on the first click and then reused, so later clicks only reset its selection and
     * show it again.
     */
    private MaterialDialog roleSelectorDialog;
    /**
     * Replaced by a new dialog on each open; the old one is dismissed first so only one stays on
     * screen.
     */
    private Dialog changePasswordDialog;

    /**
     * The first click builds and shows the dialog through the factory. Later clicks reset its
     * selected index to selectedAppRole and show it again, and a click while it is showing does
     * nothing. The callback updates the button text right away, before updateRole finishes.
     */
    @Click(R.id.myProfileRoleButton)
    protected void onRoleButtonClick() {
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(mainActivity, organizationManager.getCurrentOrgId(), selectedAppRole, true, true, new RoleSelectedRunnable() {
                @Override
                public void run() {
                    selectedAppRole = getAppRole();
                    roleButton.setText(selectedAppRole.getName());
                    roleSelectorDialog.dismiss();
                    updateRole(selectedAppRole);
                }
            });
        } else if (!roleSelectorDialog.isShowing()) {
            roleSelectorDialog.setSelectedIndex(roleSelectorDialogFactory.getIndexOfAppRole(organizationManager.getCurrentOrgId(), selectedAppRole));
            roleSelectorDialog.show();
        }
    }

    @Click(R.id.myProfileChoosePhotoButton)
    protected void onChoseProfilePhotoButtonClick() {
        // Second press in crop mode: the result arrives asynchronously in the crop listener set up
        // in setupProfileView.
        if (cropMode) {
            photoCropView.getCroppedImageAsync();
        } else {
            // The request goes through the fragment, so the answer comes back to this fragment's
            // onRequestPermissionsResult, which opens the picker once access is granted.
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                openImagePicker();
            }
        }
    }

    /**
     * Runs off the UI thread. It returns without a network call when the role is null or its id
     * equals the role id already stored for the current organization. On failure it shows the
     * error message; on a successful change it locks the role and password buttons and the menu,
     * then reloads the app. A successful call that reports no change does nothing more.
     */
    @Background
    protected void updateRole(AppRole appRole) {
        if (appRole == null)
            return;

        if (preferencesManager.getCurrentRoleId(organizationManager.getCurrentOrgId()) == appRole.getId()) {
            return;
        }

        RoleUpdateResult result = roleService.updateRole(appRole, organizationManager.getCurrentOrgId());

        if (!result.isSuccess()) {
            toaster.showToast(result.getErrorMessage());
        } else if (result.isChanged()) {
            disableButtons();
            mainActivity.disableMenu();
            appReloadService.reloadApp(mainActivity);
        }
    }

    /**
     * REUSE runs the body directly when already on the UI thread and otherwise posts it there, so
     * updateRole can call it from its background thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void disableButtons() {
        roleButton.setEnabled(false);
        changePassword.setEnabled(false);
    }

    @AfterViews
    protected void myProfileAfterViews() {
        // The progress indicator shown here is hidden in initForLogin, or by the hide broadcast at
        // the end of setupProfileView.
        mainActivity.showProgress();
        init();
    }

    @Background
    protected void init() {
        loadingDialogService.showDialog(mainActivity);

        // A null result means there is no usable profile, which leads to the login view.
        userProfileModel = userProfileService.getLatestUserProfile();

        if (userProfileModel == null) {
            initForLogin();
        } else {
            initForProfile();
        }
        loadingDialogService.hideDialog();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initForLogin() {
        // The inherited paused flag stops view changes after the fragment has paused, because this
        // may run after the background load ends.
        if (paused)
            return;

        myProfileContainer.setVisibility(View.GONE);
        loginView.setVisibility(View.VISIBLE);
        mainActivity.hideProgress();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initForProfile() {
        if (paused)
            return;

        loginView.setVisibility(View.GONE);
        myProfileContainer.setVisibility(View.VISIBLE);
        initProfileView();
    }

    private void initProfileView() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        appThemeService.setTheme(myProfileContainer);
        setupProfileView(userProfileModel);
    }

    /**
     * Linear search of the profile's connected organizations for the one whose org id equals the
     * current one. The first match wins, and the result is null when the list is null or nothing
     * matches.
     */
    private ConnectedOrganizationModel getConnectedOrganization(UserProfileModel userProfile) {
        ConnectedOrganizationModel connectedOrganizationModel = null;

        if (userProfile.getConnectedOrganizations() != null) {
            for (ConnectedOrganizationModel connectedOrganization : userProfile.getConnectedOrganizations()) {
                if (connectedOrganization.getOrgId() == organizationManager.getCurrentOrgId()) {

                    connectedOrganizationModel = connectedOrganization;
                    break;
                }
            }
        }

        return connectedOrganizationModel;
    }

    /**
     * Skipped while paused. A profile without an app profile falls back to the login view. Editing
     * is allowed only with a network connection and when the app profile does not forbid changes.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupProfileView(final UserProfileModel userProfileModel){
        if (paused)
            return;

        AppUserProfileModel appUserProfileModel = userProfileModel.getAppProfile();
        if (appUserProfileModel == null) {
            initForLogin();
            return;
        }

        boolean enabled = networkCheckerService.hasNetwork() && !appUserProfileModel.isForbidChanges();

        userName.setText(userProfileModel.getUserName());

        firstNameEditor.setText(appUserProfileModel.getFirstName());
        firstNameEditor.setEnabled(enabled);

        lastNameEditor.setText(appUserProfileModel.getLastName());
        lastNameEditor.setEnabled(enabled);

        ConnectedOrganizationModel connectedOrganizationModel = getConnectedOrganization(userProfileModel);
        // With a connected organization, the role button follows only that organization's forbid
        // flag, even offline. The selected role is looked up by id among all roles and keeps its
        // earlier value if none matches.
        if (connectedOrganizationModel != null) {
            roleButton.setText(connectedOrganizationModel.getRoleName());
            roleButton.setEnabled(!connectedOrganizationModel.isForbidChangeRole());
            for (AppRole appRole : organizationManager.getAppSettings().getAuthOptions().getAllRoles()) {
                if (appRole.getId() == connectedOrganizationModel.getRoleId()) {
                    selectedAppRole = appRole;
                    break;
                }
            }
        } else {
            roleButton.setEnabled(enabled);
        }

        // The update button is only ever made visible here, never hidden, so a later call with
        // editing off leaves it as it was.
        if (enabled) {
            updateButton.setVisibility(View.VISIBLE);
        }

        if (userProfileModel.isDisablePasswordChange()) {
            changePassword.setVisibility(View.GONE);
        } else {
            changePassword.setVisibility(View.VISIBLE);
        }

        logOutButton.setVisibility(View.VISIBLE);

        if (!StringUtils.isNullOrEmpty(appUserProfileModel.getPhoto())) {
            GlideApp
                    .with(mainActivity)
                    .load(UrlUtils.getFileResourceUrl(appUserProfileModel.getPhoto()))
                    .placeholder(R.drawable.progress_animation)
                    .into(photoView);

            choosePhotoButton.setText(R.string.change_picture);
        } else {
            // Initials come from the first letters of the first and last names, e.g. "Anna" and
            // "Berg" give "AB". If both names are blank, the first two characters of the user name
            // are used, e.g. "jdoe" gives "jd", which the drawable upper-cases to "JD".
            String initials = "";

            if (!StringUtils.isNullOrWhiteSpace(appUserProfileModel.getFirstName())){
                initials = appUserProfileModel.getFirstName().substring(0, 1);
            }
            if (!StringUtils.isNullOrWhiteSpace(appUserProfileModel.getLastName())){
                initials += appUserProfileModel.getLastName().substring(0, 1);
            }
            if (initials.equals("")){
                initials = userProfileModel.getUserName().substring(0,2);
            }

            // A round 200x200 text drawable in the current theme's navbar colours stands in for a
            // missing photo.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(appThemeService.getCurrentAppTheme().getNavbarTextColor())
                    .toUpperCase()
                    .width(200)
                    .height(200)
                    .endConfig()
                    .buildRound(initials, appThemeService.getCurrentAppTheme().getNavbarColor());

            photoView.setImageDrawable(drawable);
        }

        // Registered again on each setup and replacing the previous listener. It saves the cropped
        // bitmap, leaves crop mode and then runs the update click path with the update button.
        // Saving a photo therefore validates and submits the current name fields too, and disables
        // the update button.
        photoCropView.setOnCropImageCompleteListener((v, result) -> {
            croppedPhoto = result.getBitmap();
            photoView.setImageBitmap(croppedPhoto);

            photoCropView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            choosePhotoButton.setText(R.string.change_picture);

            cropMode = false;

            onUpdateProfileClick(updateButton);
        });

        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    /**
     * Fetches a fresh profile from the service rather than reusing the field; if that fails, it
     * re-enables the button, shows a toast and stops before any request is built.
     */
    private void updateProfile() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        UserProfileModel userProfile = userProfileService.getUserProfile();
        if (userProfile == null) {
            updateButton.setEnabled(true);
            toaster.showToast(R.string.something_went_wrong_try_again);
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        MultipartBody.Part filePart = null;

        if (croppedPhoto != null) {
            byte[] photoBytes = ImageUtils.getBytesFromBitmap(croppedPhoto);
            // The MIME type comes from the content resolver for the picked URI, while the bytes
            // come from the cropped bitmap.
            RequestBody requestFile = RequestBody.create(MediaType.parse(mainActivity.getContentResolver().getType(selectedImageUri)), photoBytes);
            // Takes the last path segment as the file name, e.g. "/sdcard/DCIM/a.jpg" gives
            // "a.jpg"; without a resolved path a fixed default name is used.
            String filename = selectedImagePath != null ? selectedImagePath.substring(selectedImagePath.lastIndexOf('/') + 1) : "profile_picture.jpg";

            filePart = MultipartBody.Part.createFormData("photo", filename, requestFile);
        }

        // The user name part comes from the fetched profile, not from the on-screen label, while
        // both name parts come from the editors.
        RequestBody usernamePart = RequestBody.create(MultipartBody.FORM, userProfile.getUserName());
        RequestBody firstNamePart = RequestBody.create(MultipartBody.FORM, firstNameEditor.getText().toString());
        RequestBody lastNamePart = RequestBody.create(MultipartBody.FORM, lastNameEditor.getText().toString());

        // Async request; a null file part leaves the photo out of the multipart body. Both
        // callbacks must re-enable the update button that onUpdateProfileClick disabled.
        apiClient.instance().updateAppProfile(usernamePart, firstNamePart, lastNamePart, filePart).enqueue(new SimpleCallback<ApiOperationResult>() {
            @Override
            public void success(Response<ApiOperationResult> response) {
                onUpdateProfileFinished(response.body());
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                toaster.showToast(R.string.something_went_wrong_try_again);
                // The null check guards against the views being gone by the time the callback
                // runs.
                if (updateButton != null)
                    updateButton.setEnabled(true);
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            }
        });
    }

    /**
     * Called from the success callback. A null body re-enables the button and hides the progress
     * without any toast; otherwise the server's success flag picks the message.
     */
    private void onUpdateProfileFinished(ApiOperationResult apiOperationResult) {
        if (paused)
            return;

        updateButton.setEnabled(true);

        if (apiOperationResult == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        if (apiOperationResult.isSuccess()) {
            toaster.showToast(R.string.profile_update_success);
        } else {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }

        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    private void openImagePicker() {
        ImageUtils.openImagePicker(this, IMAGE_PICKER_RESULT_CODE);
    }

    /**
     * Acts only on a successful pick with the picker's code. It stores the selection, swaps the
     * photo for the crop view, loads the image and enters crop mode. Any exception, such as null
     * intent data, shows a toast and clears the selection and the cropped photo, so the next
     * update sends no photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMAGE_PICKER_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                selectedImageUri = data.getData();
                selectedImagePath = FileUtils.getPath(mainActivity, selectedImageUri);

                photoView.setVisibility(View.GONE);
                photoCropView.setVisibility(View.VISIBLE);
                photoCropView.setImageUriAsync(selectedImageUri);
                choosePhotoButton.setText(R.string.save_picture);
                cropMode = true;
            } catch (Exception e) {
                toaster.showToast(R.string.something_went_wrong_try_again);

                selectedImageUri = null;
                selectedImagePath = null;
                croppedPhoto = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only the first grant result is checked. A denial does nothing, so the user has to
            // press the button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }
        }
    }

    /**
     * Checks the network first, then the first name, then the last name, and stops at the first
     * failure. Only an empty field fails, so whitespace-only text passes. The clicked view is
     * disabled until updateProfile or its callbacks re-enable the update button.
     */
    @Click(R.id.myProfileUpdateButton)
    protected void onUpdateProfileClick(View view) {
        if (!networkCheckerService.checkNetworkAndShowToast())
            return;

        if (firstNameEditor.getText().length() < 1) {
            firstNameEditor.setError(getString(R.string.required));
            return;
        } else {
            firstNameEditor.setError(null);
        }

        if (lastNameEditor.getText().length() < 1) {
            lastNameEditor.setError(getString(R.string.required));
            return;
        } else {
            lastNameEditor.setError(null);
        }

        view.setEnabled(false);
        updateProfile();
    }

    @Click(R.id.myProfileLogOutButton)
    protected void onLogOutButtonClick(View view) {
        // The confirm dialog runs logout only when the user accepts.
        confirmDialogService.showConfirmDialog(mainActivity, getString(R.string.log_out_long), getString(R.string.log_out), this::logout);
    }

    /**
     * Builds the logout payload from the Firebase token, the profile's user name, the current
     * organization and the deployment's site id. A successful result posts a LogoutEvent for other
     * subscribers to handle; any other outcome shows a toast and re-enables the logout button.
     */
    private void logout() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        AppLogout payload = new AppLogout();
        payload.setDeviceType(2);
        payload.setDeviceId(firebaseTokenService.getToken());
        payload.setUserName(userProfileModel.getUserName());
        payload.setOrgId(organizationManager.getCurrentOrgId());
        payload.setSiteId(deploymentConfiguration.getSiteId());

        apiClient.instance().logout(payload).enqueue(new SimpleCallback<ApiOperationResult>() {

            @Override
            public void success(Response<ApiOperationResult> response) {
                ApiOperationResult result = response.body();

                if (result != null && result.isSuccess()) {
                    Bus.post(new LogoutEvent());
                } else {
                    toaster.showToast(R.string.something_went_wrong_try_again);
                    logOutButton.setEnabled(true);
                }
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                toaster.showToast(R.string.something_went_wrong_try_again);
                logOutButton.setEnabled(true);
            }
        });
    }

    @Click(R.id.myProfileChangePasswordButton)
    protected void onChangePasswordButtonClick(View button) {
        // The button stays disabled while the dialog is open; closeChangePasswordDialog re-enables
        // it when the finish event arrives.
        button.setEnabled(false);
        showChangePasswordDialog();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showChangePasswordDialog() {
        if (paused)
            return;

        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }

        // A fresh full-screen dialog that cannot be cancelled, so it closes only through the
        // ChangePasswordFinishedEvent handler.
        changePasswordDialog = new Dialog(mainActivity, R.style.fullscreenDialog);
        ChangePasswordDialog view = ChangePasswordDialog_.build(mainActivity);
        changePasswordDialog.setContentView(view);
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.show();
    }

    /**
     * Delivered only while registered on the bus between onResume and onPause, and forwarded to
     * the UI thread for closing.
     */
    @Subscribe
    public void onChangePasswordFinished(ChangePasswordFinishedEvent event) {
        closeChangePasswordDialog();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void closeChangePasswordDialog() {
        // When paused, this returns before dismissing, so both the dialog and the disabled button
        // stay as they were.
        if (paused)
            return;

        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }

        changePassword.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here matches the unregister in onPause. The fade-out posted here is paired
        // with the fade-in posted in onDestroy.
        Bus.register(this);
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering stops bus events from reaching a paused fragment whose UI methods would
        // skip their work anyway.
        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }
}
