/*
 * Form screen that sends a tip to the current organization, with optional name, email, phone and
 * one photo attachment. On injection it fetches tip line info to fill in the disclaimer text.
 * After the views are bound it applies the theme and caps the preview image height. Choosing a
 * photo first checks the storage permission, then opens the image picker, whose result stores the
 * URI and path and shows a preview. The send menu action checks the tip text and passes a TipLine
 * to sendTip, which disables the controls, builds multipart parts and enqueues the request.
 * sendTipDone restores the controls and, on success, clears the form. The base class paused flag
 * makes late callbacks skip view updates.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.TipLine;
import com.pelnonix.schoolinfocore.model.dto.TipLineInfo;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EFragment(R.layout.fragment_tipline)
public class TipLineFragment extends ContentFragmentBase {

    /**
     * These request codes let the permission callback and onActivityResult tell which request they
     * are answering.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 200;
    private static final int IMAGE_PICKER_RESULT_CODE = 100;

    @Bean
    protected ApiClient apiClient;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected Toaster toaster;

    @ViewById
    protected EditText tipLineTip;
    @ViewById
    protected EditText tipLineName;
    @ViewById
    protected EditText tipLineEmail;
    @ViewById
    protected EditText tipLinePhone;
    @ViewById
    protected TextView tipLineDisclaimerText;
    @ViewById
    protected SiaShadowLayout tipLineContainer;
    @ViewById
    protected ImageView tipLineSelectedImage;
    @ViewById
    protected Button tipLineChooseFile;

    @OptionsMenuItem(R.id.actionSendTip)
    protected MenuItem actionSendTip;

    /**
     * A non-null URI is what makes sendTip attach a photo. The path is used to read and resize the
     * image bytes and to name the attachment.
     */
    private Uri selectedImageUri;
    private String selectedImagePath;

    @AfterInject
    protected void afterInjectTipLineFragment() {
        getTipLineInfo();
    }

    /**
     * The method body runs on a background thread, but the request itself is enqueued and its
     * result arrives in the callbacks.
     */
    @Background
    protected void getTipLineInfo() {
        apiClient.instance().getTipLineInfo(organizationManager.getCurrentOrgId())
                .enqueue(new SimpleCallback<TipLineInfo>() {
                    @Override
                    public void success(Response<TipLineInfo> response) {
                        getTipLineInfoDone(response.body());
                    }

                    @Override
                    public void error(Response<?> response, String message, Throwable throwable) {
                        toaster.showToast(R.string.something_went_wrong_try_again);
                    }
                });
    }

    /**
     * Does nothing while paused or when the body is null, leaving the disclaimer text as it was.
     */
    private void getTipLineInfoDone(TipLineInfo tipLineInfo) {
        if (paused) {
            return;
        }

        if (tipLineInfo == null) {
            return;
        }

        tipLineDisclaimerText.setText(tipLineInfo.getDisclaimerText());
    }

    /**
     * Applies the theme to the container and sets the preview's maximum height. For example, a
     * screen height of 2000 px gives round(600.0) = 600 px.
     */
    @AfterViews
    protected void afterViewsTipLineFragment() {
        appThemeService.setTheme(tipLineContainer);

        // Constrain image height to at most 30% of screen height.
        tipLineSelectedImage.setMaxHeight(Math.round(DisplayUtils.getScreenHeight() * 0.3f));
    }

    @Click
    protected void tipLineChooseFileClick() {
        // Without read access, the permission is requested and the picker opens later from
        // onRequestPermissionsResult. With access, the picker opens at once.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        ImageUtils.openImagePicker(this, IMAGE_PICKER_RESULT_CODE);
    }

    /**
     * With REUSE, the body runs directly when already on the UI thread and is posted there
     * otherwise, so sendTip can call it from its background thread. actionSendTip is set only once
     * onCreateOptionsMenu has run, hence the null check.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void enableSendTipAction(boolean isEnabled) {
        if(paused) {
            return;
        }

        if(actionSendTip != null) {
            actionSendTip.setEnabled(isEnabled);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void enableChooseFile(boolean isEnabled) {
        if(paused) {
            return;
        }

        if (tipLineChooseFile != null) {
            tipLineChooseFile.setEnabled(isEnabled);
        }
    }

    @Background
    protected void sendTip(TipLine tipLine) {
        enableSendTipAction(false);
        enableChooseFile(false);
        Utils.hideKeyboard(mainActivity);
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        MultipartBody.Part imageMultipartBody = null;

        if (selectedImageUri != null) {
            // The bytes come from the file path, resized against AppConfig.MAX_IMAGE_SIZE. The
            // media type is the content resolver's type for the URI.
            byte[] image = ImageUtils.getResizedImageBytesFromPath(selectedImagePath, AppConfig.MAX_IMAGE_SIZE);
            RequestBody attachmentBody = RequestBody.create(MediaType.parse(mainActivity.getContentResolver().getType(selectedImageUri)), image);
            // The file name is the text after the last slash, e.g. /pics/a.jpg gives a.jpg. A path
            // with no slash is used whole, and a null path falls back to attachment.jpg.
            String imageName = selectedImagePath != null && selectedImagePath.length() > selectedImagePath.lastIndexOf('/') ?
                    selectedImagePath.substring(selectedImagePath.lastIndexOf('/') + 1) : "attachment.jpg";
            imageMultipartBody = MultipartBody.Part.createFormData("attachment", imageName, attachmentBody);
        }

        // Each text field is sent as its own form part. The photo part stays null when no image
        // was picked.
        RequestBody bodyRequest = RequestBody.create(MultipartBody.FORM, tipLine.getBody());
        RequestBody nameRequest = RequestBody.create(MultipartBody.FORM, tipLine.getName());
        RequestBody emailRequest = RequestBody.create(MultipartBody.FORM, tipLine.getEmail());
        RequestBody phoneRequest = RequestBody.create(MultipartBody.FORM, tipLine.getPhone());

        apiClient.instance().sendTip(
                organizationManager.getCurrentOrgId(),
                bodyRequest,
                nameRequest,
                emailRequest,
                phoneRequest,
                imageMultipartBody).enqueue(new SimpleCallback<ApiOperationResult>() {
            @Override
            public void success(Response<ApiOperationResult> response) {
                sendTipDone(response.body());
            }

            @Override
            public void error(Response<?> response, String message, Throwable throwable) {
                toaster.showToast(R.string.something_went_wrong_try_again);
                // The error path also calls sendTipDone with null, so the indicator and controls
                // are restored. The null result then returns before the success or failure branch.
                sendTipDone(null);
            }
        });

    }

    /**
     * A successful result clears the four fields, the selected URI and the preview, and resets the
     * choose-file button text. An unsuccessful result only shows a toast.
     */
    private void sendTipDone(ApiOperationResult result) {
        // The indicator is hidden and the controls re-enabled before the paused and null checks,
        // so every outcome restores the UI, including a response that arrives while paused.
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        if (actionSendTip != null) {
            actionSendTip.setEnabled(true);
        }
        if (tipLineChooseFile != null) {
            tipLineChooseFile.setEnabled(true);
        }

        if(paused) {
            return;
        }

        if(result == null) {
            return;
        }

        if (result.isSuccess()) {
            toaster.showToast(R.string.Your_tip_has_been_sent);
            tipLineTip.setText("");
            tipLineName.setText("");
            tipLineEmail.setText("");
            tipLinePhone.setText("");

            selectedImageUri = null;
            // The preview is cleared through each image setter, and its height is reset to wrap
            // content so the space the old photo used is released.
            tipLineSelectedImage.setImageResource(0);
            tipLineSelectedImage.setImageURI(null);
            tipLineSelectedImage.setImageBitmap(null);
            tipLineSelectedImage.setImageDrawable(null);
            tipLineSelectedImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tipLineSelectedImage.requestLayout();

            tipLineChooseFile.setText(R.string.Include_a_Photo);
        } else {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with RESULT_OK from the picker request is handled, so a cancelled pick
        // keeps the earlier selection. Any exception, such as one from a null data intent, clears
        // the selection and shows a toast.
        if (requestCode == IMAGE_PICKER_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                selectedImageUri = data.getData();
                selectedImagePath = FileUtils.getPath(mainActivity, selectedImageUri);
                GlideApp.with(mainActivity).load(selectedImageUri).into(tipLineSelectedImage);
                tipLineChooseFile.setText(R.string.change_photo);
            } catch (Exception e) {
                toaster.showToast(R.string.something_went_wrong_try_again);
                selectedImageUri = null;
                selectedImagePath = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // A denied or empty result leaves the picker closed. The next tap on the button checks
            // the permission again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }
        }
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    /**
     * Sends only when the tip text is not empty; name, email and phone may be empty strings.
     */
    @OptionsItem
    protected void actionSendTipSelected() {
        String tipBody = String.valueOf(tipLineTip.getText());

        if (tipBody == null || StringUtils.isNullOrEmpty(tipBody)) {
            toaster.showToast(R.string.No_tip_to_send);
            return;
        }

        String name = String.valueOf(tipLineName.getText());
        String email = String.valueOf(tipLineEmail.getText());
        String phone = String.valueOf(tipLinePhone.getText());

        TipLine tipLine = new TipLine();
        tipLine.setBody(tipBody);
        tipLine.setName(name);
        tipLine.setEmail(email);
        tipLine.setPhone(phone);

        sendTip(tipLine);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.tip_line, menu);
        // The item is kept so that enableSendTipAction and sendTipDone can enable or disable it.
        actionSendTip = menu.findItem(R.id.actionSendTip);

        appThemeService.setToolbarMenuIcons(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
