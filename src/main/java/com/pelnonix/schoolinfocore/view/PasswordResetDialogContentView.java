/*
 * Shows a password reset form inside a MaterialDialog opened from LoginActivity. A tap on the
 * reset button validates the email field, sends a reset request for the current organization in
 * the background, and then swaps the form for a confirmation message. Callers must pass in the
 * activity and dialog through the setters before any tap: progress, the keyboard and string
 * lookups go through the activity, and the info button dismisses the dialog. A sendEmailInProgress
 * flag blocks a second request until validation fails, a network failure arrives or the
 * confirmation is shown.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EViewGroup(R.layout.password_reset)
public class PasswordResetDialogContentView extends LinearLayout {
    @ViewById(R.id.passwordResetEmail)
    protected AppCompatEditText email;
    @ViewById(R.id.passwordResetButton)
    protected Button resetButton;
    @ViewById(R.id.passwordResetInfoButton)
    protected Button infoButton;
    @ViewById(R.id.passwordResetError)
    protected TextView errorText;
    @ViewById(R.id.passwordResetHelp)
    protected TextView helpText;
    @ViewById(R.id.passwordResetInfo)
    protected TextView infoText;

    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Set from the tap until validation fails, an IOException is reported or onPasswordRestDone
     * runs; any tap in between returns at once.
     */
    private boolean sendEmailInProgress;
    private LoginActivity loginActivity;
    private MaterialDialog dialog;

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public PasswordResetDialogContentView(Context context) {
        super(context);
    }

    @Click(R.id.passwordResetInfoButton)
    protected void onInfoButtonClick() {
        // With no dialog set, the info button does nothing.
        if (dialog != null) { dialog.dismiss();}
    }

    @Click(R.id.passwordResetButton)
    protected void onSendPasswordRestLinkClick() {
        if (sendEmailInProgress) { return; }
        // The flag is set before validation, so a quick second tap is ignored even while the first
        // is still being checked.
        sendEmailInProgress = true;

        String error = null;

        // Emptiness is tested first, so a blank field shows "Enter your Email" rather than
        // "Invalid Email".
        if (StringUtils.isNullOrEmpty(email.getText())) {
            error = "Enter your Email";
        } else if (!StringUtils.isValidEmail(email.getText())) {
            error = "Invalid Email";
        }

        if (error != null) {
            showError(error);
            // The flag is released here because no request was sent, so the next tap can retry.
            sendEmailInProgress = false;
        } else {
            // Clears any earlier message before the request starts.
            clearError();
            sendResetEmail();
        }
    }

    @AfterViews
    protected void afterViewsPasswordResetDialogContentView() {
        appThemeService.setLoginDialogButtonTheme(resetButton);
        appThemeService.setLoginDialogButtonTheme(infoButton);
    }

    @Background
    protected void sendResetEmail() {
        // Hides the reset button and shows the activity's progress before the call goes out.
        setLoadingMode(true);

        // The address is captured once, so both callbacks report the text that was actually sent,
        // even if the field changes later.
        final String emailAddress = email.getText().toString();

        apiClient.instance()
                .sendPasswordResetEmail(emailAddress, organizationManager.getCurrentOrgId())
                .enqueue(new SimpleCallback<ApiOperationResult>() {
                    @Override
                    public void success(Response<ApiOperationResult> response) {
                        onPasswordRestDone(emailAddress);
                    }

                    @Override
                    public void error(Response<?> response, String errorMsg, Throwable ex) {
                        // Only an IOException counts as a retryable failure: the message is shown,
                        // the button returns and the flag is cleared. Any other error, including
                        // one whose throwable is null, falls through to the same confirmation as
                        // success.
                        if (ex instanceof IOException) {
                            showError(loginActivity.getString(R.string.something_went_wrong_try_again));
                            setLoadingMode(false);
                            sendEmailInProgress = false;
                        } else {
                            onPasswordRestDone(emailAddress);
                        }
                    }
                });
    }

    /**
     * Ends the flow. It hides the keyboard and progress and releases the flag. It then replaces
     * the email form, help and error with the info button and a message: the address is put into
     * the password_reset_message format and the result is read as spanned text.
     */
    private void onPasswordRestDone(String emailAddress) {
        Utils.hideKeyboard(loginActivity);
        loginActivity.hideProgress();

        sendEmailInProgress = false;

        resetButton.setVisibility(GONE);
        email.setVisibility(GONE);
        helpText.setVisibility(GONE);
        errorText.setVisibility(GONE);

        infoButton.setVisibility(VISIBLE);

        String message = String.format(loginActivity.getString(R.string.password_reset_message), emailAddress);
        infoText.setText(StringUtils.getSpannedText(message));
        infoText.setVisibility(VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setLoadingMode(boolean loading) {
        // The reset button stays hidden while loading, so the user cannot start a second request
        // from the UI.
        resetButton.setVisibility(loading ? GONE : VISIBLE);
        if (loading) {
            loginActivity.showProgress();
        } else {
            loginActivity.hideProgress();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void clearError() {
        errorText.setText("");
        errorText.setVisibility(GONE);
    }
}
