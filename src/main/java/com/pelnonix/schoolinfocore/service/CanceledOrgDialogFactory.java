/*
 * Shows a blocking dialog when the current organization's app settings mark it as canceled.
 * showDialogIfNeeded saves the activity, settings and cancellation info in fields and then calls
 * showDialog, which runs on the UI thread. The dialog displays the header image and the info text.
 * It has an optional feedback button that opens an email and an optional button that opens the
 * organization list. The boolean result lets the caller know a dialog was shown.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.CancellationInfo;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.CanceledOrgDialog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * The default scope creates a separate instance per injection, so the activity and settings fields
 * belong to one caller.
 */
@EBean
public class CanceledOrgDialogFactory {
    
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    
    private AppCompatActivity activity;
    private AppSettings appSettings;
    private CancellationInfo cancellationInfo;
    
    /**
     * The result is true exactly when cancellation info is present and marked canceled, which is
     * also when showDialog runs.
     */
    public boolean showDialogIfNeeded(AppCompatActivity activity) {
        this.activity = activity;
        this.appSettings = organizationManager.getAppSettings();
        
        if(appSettings != null) {
            cancellationInfo = appSettings.getCancellationInfo();
        }
        
        boolean anyDialogShown = cancellationInfo != null && cancellationInfo.isCanceled();
    
        if(anyDialogShown) {
            showDialog();
        }
        
        return anyDialogShown;
    }
    
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showDialog() {
        final CanceledOrgDialog dialog = new CanceledOrgDialog(activity);
        // The dialog background is set to white before the content view is inflated.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_canceled_org);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        
        View container = dialog.findViewById(R.id.canceled_org_dialog_container);
        
        ImageView headerImageView = container.findViewById(R.id.canceledOrgHeader);
    
        SiaGlide.load(activity, headerImageView, UrlUtils.getFileResourceUrl(appSettings.getImages().getNewsfeedHeader()));
    
        TextView infoText = container.findViewById(R.id.canceledOrgText);
        infoText.setText(cancellationInfo.getInfoText());
        
        Button myOrganizationsButton = container.findViewById(R.id.mySchoolsButton);
        Button leaveFeedbackButton = container.findViewById(R.id.leaveFeedbackButton);
        
        // Without a primary contact email there is no address to write to, so the feedback button
        // is hidden.
        if(StringUtils.isNullOrEmpty(cancellationInfo.getPrimaryContactEmail())) {
            leaveFeedbackButton.setVisibility(View.GONE);
        } else {
            leaveFeedbackButton.setOnClickListener((v) -> sendMail());
        }
        
        // A standalone app has no organization list to go back to, so the button is hidden.
        if(deploymentConfiguration.getAppType() == AppType.STANDALONE) {
            myOrganizationsButton.setVisibility(View.GONE);
        } else {
            myOrganizationsButton.setOnClickListener((v) -> showOrganizationSelector());
        }
        
        dialog.show();
    }
    
    private void sendMail() {
        // The subject is the organization name with " App" appended, for example "Northside App".
        // The body is the cancellation email text.
        String appName = appSettings.getOrganizationName() + " App";
        Utils.sendMail(activity, cancellationInfo.getPrimaryContactEmail(), cancellationInfo.getBccEmail(), null, appName, cancellationInfo.getCancellationEmailText());
    }
    
    private void showOrganizationSelector() {
        Intent intent = new Intent(activity, PortalAppOrganizationsActivity_.class);
        // CLEAR_TOP removes the activities above an existing organization list, so the canceled
        // organization's screens are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
