/*
 * Password-change form with a themed container, old, new and confirm fields, and two buttons.
 * Pressing change disables that button and runs validation and the API call off the main thread.
 * Every failure path re-enables the button on the UI thread, while success or cancel posts
 * ChangePasswordFinishedEvent on the bus. The injected views and beans are assigned before
 * afterViewsChangePasswordDialog runs.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EViewGroup(R.layout.dialog_change_password)
public class ChangePasswordDialog extends LinearLayout {
    @ViewById(R.id.changePasswordContainer)
    protected SiaShadowLayout container;

    @ViewById(R.id.changePasswordOldPassword)
    protected EditText oldPassword;
    @ViewById(R.id.changePasswordNewPassword)
    protected EditText newPassword;
    @ViewById(R.id.changePasswordConfirmPassword)
    protected EditText confirmPassword;

    @ViewById(R.id.changePasswordChangePasswordButton)
    protected Button changePasswordButton;
    @ViewById(R.id.changePasswordCancelButton)
    protected Button cancelButton;

    @Bean
    protected ApiClient apiClient;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected Toaster toaster;

    public ChangePasswordDialog(Context context) {
        super(context);
    }

    @AfterViews
    protected void afterViewsChangePasswordDialog() {
        appThemeService.setTheme(container);
    }

    @Click(R.id.changePasswordChangePasswordButton)
    protected void onChangePasswordClick() {
        // Disabling first stops repeated taps from starting parallel requests while one is in
        // flight.
        changePasswordButton.setEnabled(false);

        changePassword();
    }

    @Click(R.id.changePasswordCancelButton)
    protected void onCancelButtonClick() {
        // Cancel is never re-enabled in this class.
        cancelButton.setEnabled(false);

        Bus.post(new ChangePasswordFinishedEvent());
    }

    /**
     * Runs on a background thread because the network call below is executed synchronously.
     */
    @Background
    protected void changePassword() {
        String oldPasswordStr = oldPassword.getText().toString();
        String newPasswordStr = newPassword.getText().toString();
        String confirmPasswordStr = confirmPassword.getText().toString();

        // Checks run in order and keep only the first failure. For example, an empty old password
        // together with mismatched new passwords reports only the old-password message.
        String message = null;
        if (StringUtils.isNullOrEmpty(oldPasswordStr)) {
            message = "Please enter your old password";
        } else if (StringUtils.isNullOrEmpty(newPasswordStr)) {
            message = "Please enter your new password";
        } else if (StringUtils.isNullOrEmpty(confirmPasswordStr)) {
            message = "Please enter your confirm password";
        } else if (!newPasswordStr.equals(confirmPasswordStr)) {
            message = "Password does not match the confirm password";
        }

        if (message != null) {
            toaster.showToast(message);
            enableChangePasswordButton();
        } else {
            // result stays null for an unsuccessful response, a null body or any exception during
            // the call. All of these fall into the generic error branch below.
            ApiOperationResult result = null;
            try {
                ChangePassword changePassword = new ChangePassword(oldPasswordStr, newPasswordStr);
                Response<ApiOperationResult> response = apiClient.instance().changePassword(changePassword).execute();

                if (response.isSuccessful())
                    result = response.body();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                // A response the server marks as failed shows the server's own message and lets
                // the user retry.
                if (result.isSuccess()) {
                    toaster.showToast("Password changed");

                    Bus.post(new ChangePasswordFinishedEvent());
                } else {
                    toaster.showToast(result.getMessage());

                    enableChangePasswordButton();
                }
            } else {
                toaster.showToast("Unknown error, please try again later");

                enableChangePasswordButton();
            }
        }
    }

    /**
     * REUSE runs the body directly when already on the main thread and otherwise posts it there.
     * This matters because the caller, changePassword, runs in the background.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void enableChangePasswordButton() {
        changePasswordButton.setEnabled(true);
    }
}
