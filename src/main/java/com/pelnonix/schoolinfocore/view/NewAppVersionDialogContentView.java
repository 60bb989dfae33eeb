/*
 * Content of a dialog offering a newer app version, with update, ignore and later buttons. The
 * caller supplies the dialog, the host activity and the AppInfo through setters. Every button
 * dismisses the dialog. Update also opens the store link, and ignore records the version name as
 * ignored in preferences.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.model.AppInfo;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.new_app_version_dialog_content)
public class NewAppVersionDialogContentView extends LinearLayout {
    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected PreferencesManager preferencesManager;

    @ViewById(R.id.newAppVersionUpdateButton)
    protected Button updateButton;

    @ViewById(R.id.newAppVersionIgnoreButton)
    protected Button ignoreButton;

    @ViewById(R.id.newAppVersionLaterButton)
    protected Button laterButton;

    @ViewById(R.id.newAppVersionText)
    protected TextView infoText;

    private AppInfo appInfo;
    private MainActivity mainActivity;
    private MaterialDialog dialog;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public NewAppVersionDialogContentView(Context context) {
        super(context);
    }

    @Click(R.id.newAppVersionUpdateButton)
    protected void onUpdateClick() {
        dismiss();
        // startApp reads appInfo and mainActivity, so setAppInfo and setMainActivity must run
        // before this click, or it throws NullPointerException.
        startApp();
    }

    @Click(R.id.newAppVersionIgnoreButton)
    protected void onIgnoreClick() {
        // appInfo must have been set by setAppInfo before this click, since its version name is
        // what gets stored.
        preferencesManager.addIgnoredAppVersion(appInfo.getAndroidVersionName());
        dismiss();
    }

    @Click(R.id.newAppVersionLaterButton)
    protected void onLaterClick() {
        dismiss();
    }

    private void dismiss() {
        // Without a dialog set, the buttons still run their actions but nothing is closed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @AfterViews
    protected void afterViewsPasswordResetDialogContentView() {
        appThemeService.setLoginDialogButtonTheme(updateButton);
        appThemeService.setLoginDialogButtonTheme(laterButton);
        appThemeService.setLoginDialogButtonTheme(ignoreButton);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.infoText.setText(String.format("Version %s is available on Google Play", this.appInfo.getAndroidVersionName()));
    }

    private void startApp() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appInfo.getAndroidLink()));
        // Pinning the intent to the com.android.vending package sends the link only to that app;
        // if no activity there can handle it, startActivity throws ActivityNotFoundException.
        i.setPackage("com.android.vending");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(i);
    }
}
