/*
 * Decides whether the current organization's password screen must block the user, and runs that
 * check. `showDialogIfNeeded` stores the activity and video-tour flag in fields that `showDialog`
 * and the button listeners read later, so it has to be called first. With no stored password the
 * dialog opens at once. Otherwise the stored password is checked again. `checkPassword` calls the
 * API on a background thread and hands the result to `checkPasswordDone` on the UI thread. There,
 * a rejected stored password reopens the dialog. An accepted typed password is saved, the dialog
 * closes and `PasswordDialogClosedEvent` is posted. A rejected typed password shows the server
 * message as a toast.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.event.PasswordDialogClosedEvent;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.AppPasswordCheck;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.PasswordInputDialog;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import retrofit2.Response;

@EBean
public class PasswordDialogFactory {
    @RootContext
    protected Context context;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected Toaster toaster;

    /**
     * Kept in a field so `checkPasswordDone` can re-enable the button that the submit listener
     * disabled.
     */
    private Button passwordSubmit;
    /**
     * The dialog currently shown, if any. It is replaced by `showDialog` and cleared after an
     * accepted typed password.
     */
    private PasswordInputDialog dialog;
    private AppCompatActivity activity;
    private boolean fromVideoTour;

    /**
     * Returns true only when the dialog is opened right away because no password is stored. When a
     * stored password exists this returns false, even though the background check may open the
     * dialog later. It also returns false when the app settings are missing or the app is not
     * password protected.
     */
    public boolean showDialogIfNeeded(AppCompatActivity activity, boolean fromVideoTour) {
        this.activity = activity;
        this.fromVideoTour = fromVideoTour;
        boolean showPasswordInput = false;

        if (organizationManager.getAppSettings() != null &&
                organizationManager.getAppSettings().getPasswordOptions().isPasswordProtected()) {
            final String storedPassword = preferencesManager.getOrganizationPassword(organizationManager.getCurrentOrgId());
            if (storedPassword == null) {
                showDialog();
                showPasswordInput = true;
            } else {
                // Passing true makes a rejection reopen the dialog rather than show a toast.
                checkPassword(storedPassword, true);
            }
        }
        return showPasswordInput;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showDialog() {
        // Dismisses any earlier dialog first, so that a second call, for example after a rejected
        // stored password, does not stack two dialogs.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new PasswordInputDialog(activity, fromVideoTour);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_password_input);
        dialog.setCanceledOnTouchOutside(false);

        View masterView = dialog.findViewById(R.id.password_input_master_view);
        ImageView headerImageView = (ImageView) masterView.findViewById(R.id.passwordInputHeader);
        EditText passwordEdit = (EditText) masterView.findViewById(R.id.passwordText);
        this.passwordSubmit = (Button) masterView.findViewById(R.id.passwordSubmit);
        Button passwordForgotButton = (Button) masterView.findViewById(R.id.passwordForgot);
        Button passwordMySchoolsButton = (Button) masterView.findViewById(R.id.passwordMySchools);

        SiaGlide.load(context, headerImageView,
                UrlUtils.getFileResourceUrl(organizationManager.getAppSettings().getImages().getNewsfeedHeader()));

        // The forgot-password button mails the recovery address, so it is hidden when no address
        // is configured.
        if (StringUtils.isNullOrEmpty(organizationManager.getAppSettings().getPasswordOptions().getPasswordRecoveryEmail())) {
            passwordForgotButton.setVisibility(View.GONE);
        }

        // In any deployment other than standalone, this button leaves for the organization picker.
        // `PORTAL` opens the portal list and every other type opens the district list. `NEW_TASK`
        // together with `CLEAR_TASK` drops the current back stack.
        if (deploymentConfiguration.getAppType() != AppType.STANDALONE) {
            String myDistrictsText = context.getString(R.string.My_Schools);
            // A configured resource name replaces the default "My Schools" label.
            if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesTextResourceName())) {
                myDistrictsText = Utils.getStringResourceByName(context, deploymentConfiguration.getMySitesTextResourceName());
            }

            passwordMySchoolsButton.setText(myDistrictsText);
            passwordMySchoolsButton.setVisibility(View.VISIBLE);
            passwordMySchoolsButton.setOnClickListener(view -> {
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }

                Intent targetIntent;
                if (deploymentConfiguration.getAppType() == AppType.PORTAL) {
                    targetIntent = PortalAppOrganizationsActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
                } else {
                    targetIntent = DistrictOrganizationsActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
                }
                activity.startActivity(targetIntent);
            });
        } else {
            passwordMySchoolsButton.setVisibility(View.GONE);
        }

        passwordSubmit.setOnClickListener(view -> {
            if (!networkCheckerService.checkNetworkAndShowToast()) {
                return;
            }

            // Disabled to block duplicate requests while the check runs; `checkPasswordDone`
            // re-enables it whatever the outcome. If the network check fails, the method returns
            // before this point and the button stays enabled.
            view.setEnabled(false);
            checkPassword(passwordEdit.getText().toString(), false);
        });

        passwordForgotButton.setOnClickListener(view -> {
            if (!networkCheckerService.checkNetworkAndShowToast()) {
                return;
            }

            final String subject = activity.getString(R.string.Request_For_App_Password) + " - " + organizationManager.getAppSettings().getOrganizationName();
            Utils.sendMail(activity, organizationManager.getAppSettings().getPasswordOptions().getPasswordRecoveryEmail(), subject, activity.getString(R.string.Please_Send_Password));
            // Stays disabled so the same help mail is not sent twice. It resets only when
            // `showDialog` builds a new dialog.
            passwordForgotButton.setEnabled(false);
            passwordForgotButton.setText(R.string.help_request_sent);
        });

        dialog.show();
    }

    @Background
    protected void checkPassword(String password, boolean onlyCheckTheStoredPassword) {
        AppPasswordCheck appPasswordCheck = new AppPasswordCheck();
        appPasswordCheck.setPassword(password);

        ApiOperationResult operationResult = null;
        try {
            Response<ApiOperationResult> response = apiClient.instance().checkPassword(organizationManager.getCurrentOrgId(), appPasswordCheck).execute();
            if (response.isSuccessful()) {
                operationResult = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        checkPasswordDone(operationResult, password, onlyCheckTheStoredPassword);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void checkPasswordDone(ApiOperationResult operationResult, String password, boolean onlyCheckTheStoredPassword) {
        // `passwordSubmit` is null when only a stored password was checked and no dialog was ever
        // built.
        if (passwordSubmit != null) {
            passwordSubmit.setEnabled(true);
        }

        // After a network or server failure, the dialog stays as it is and no toast is shown.
        if (operationResult == null) {
            return;
        }

        if (onlyCheckTheStoredPassword) {
            if (!operationResult.isSuccess()) {
                showDialog();
            }
        } else {
            if (operationResult.isSuccess()) {
                preferencesManager.setOrganizationPassword(organizationManager.getCurrentOrgId(), password);
                // The close event is posted only when a dialog was actually dismissed.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                    Bus.post(new PasswordDialogClosedEvent());
                }
            } else {
                toaster.showToast(operationResult.getMessage());
            }
        }
    }
}
