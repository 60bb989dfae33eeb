/*
 * Manages news alerts: a main switch turns alerts on or off, and a list lets the user subscribe to
 * individual categories. Alert settings arrive from the parent tabs fragment or through a Bus
 * event, and are handed to the category adapter. Both main-switch toggles and category changes go
 * through subscribe, which sends the Firebase token to the API on a background thread.
 * setupMainSwitch runs after the views are bound and again on each resume. When the news
 * notification channel is off, it holds the switch off and offers a dialog that opens notification
 * settings. Otherwise it wires the toggle and asks the server once whether this device is
 * subscribed.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsStateChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.BoolResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.NotificationUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@EFragment(R.layout.fragment_my_alerts)
public class MyAlertsFragment extends ContentFragmentBase implements NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener {

    @ViewById(R.id.myAlertsContainer)
    protected RelativeLayout myAlertsContainer;

    @ViewById(R.id.myAlertsCategories)
    protected ListView myAlertsCategories;

    @ViewById(R.id.myAlertsCategoryInfoText)
    protected TextView categoryInfoText;

    @ViewById(R.id.myAlertsEnable)
    protected Switch mainSwitch;

    @ViewById(R.id.myAlertsEnableLabel)
    protected TextView myAlertsEnableLabel;

    @ViewById(R.id.myAlertsEnableContainer)
    protected SiaShadowLayout myAlertsEnableContainer;

    @ViewById(R.id.myAlertsCategoriesContainer)
    protected SiaShadowLayout myAlertsCategoriesContainer;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NewsfeedCategorySubscriptionAdapter categorySubscriptionAdapter;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected Toaster toaster;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Null until it is taken from MyAlertsTabsFragment or a MyAlertSettingsLoadedEvent arrives.
     */
    private MyAlerts myAlerts;

    /**
     * Makes the server check run at most once per instance, even though setupMainSwitch runs again
     * on every resume.
     */
    private boolean loaded = false;
    /**
     * The last switch state acted on. A checked change equal to it sends nothing, so reverting a
     * toggle or calling setChecked with the same value causes no request.
     */
    private boolean mainSwitchState = false;
    /**
     * Set by a main-switch toggle and cleared only by the subscribe call for a null category.
     * Category subscriptions never touch it.
     */
    private boolean mainSwitchChangeInProgress = false;

    private int tapCount = 0;
    private AlertDialog myDeviceIdDialog;

    private MaterialDialog notificationDialog;

    /**
     * Registering in the constructor lets settings events reach the fragment before any lifecycle
     * callback. onDestroy unregisters it.
     */
    public MyAlertsFragment() {
        Bus.register(this);
    }

    @AfterInject
    protected void afterInjectMyAlertsFragment() {
        // The fragment receives the adapter's per-category changes through subscriptionChanged.
        categorySubscriptionAdapter.setSubscriptionChangedListener(this);
        // The pager can create this tab after the settings event went out; they are then taken
        // from the tabs screen. Until they are loaded, onMyAlertSettingsLoaded passes them on later.
        if (myAlerts == null && getParentFragment() instanceof MyAlertsTabsFragment) {
            myAlerts = ((MyAlertsTabsFragment) getParentFragment()).getMyAlerts();
        }
        categorySubscriptionAdapter.setMyAlerts(myAlerts);
    }

    private void resetTapCount() {
        tapCount = 0;
    }

    @Subscribe
    public void onMyAlertSettingsLoaded(MyAlertSettingsLoadedEvent event) {
        // Each event replaces the settings and pushes them to the adapter again.
        myAlerts = event.getAlertSettings();
        categorySubscriptionAdapter.setMyAlerts(myAlerts);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setCategoryInfoText(boolean on) {
        // The view fields are null before binding, so such calls return without effect.
        if (categoryInfoText == null)
            return;

        if (on)
            categoryInfoText.setText(R.string.news_category_info_text_alerts_on);
        else {
            categoryInfoText.setText(R.string.news_category_info_text_alerts_off);
        }
    }

    @AfterViews
    protected void afterViewsMyAlertsFragment() {

        setupMainSwitch();

        // Tapping the label more than five times within the reset window shows the device id
        myAlertsEnableLabel.setOnClickListener(view -> {

            // Trace: taps one to five raise tapCount from 0 to 5, and the sixth tap shows the
            // dialog. Each tap schedules a reset after 2000 ms, and the reset from the first tap
            // clears the count. So all six taps must land within two seconds of the first.
            if (tapCount > 4) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                dialogBuilder.setTitle("Your device id");
                dialogBuilder.setMessage(firebaseTokenService.getToken());
                dialogBuilder.setCancelable(false);

                dialogBuilder.setNegativeButton(getString(R.string.Ok), (dialog, which) -> {
                    // The buttons dismiss through myDeviceIdDialog, which is assigned from the
                    // builder before the dialog is shown.
                    myDeviceIdDialog.dismiss();
                });

                dialogBuilder.setNeutralButton("Copy", (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", firebaseTokenService.getToken());
                    clipboard.setPrimaryClip(clip);
                    toaster.showToast("Your device ID has been copied to the clipboard.");

                    myDeviceIdDialog.dismiss();
                });

                dialogBuilder.setPositiveButton("Email", (dialog, which) -> {
                    String text = firebaseTokenService.getToken();
                    // The subject combines the organization name with the current org id. For
                    // example, org id 12 gives "My Device ID - <name> (#12)".
                    String subject = String.format("My Device ID - %s (#%d)", organizationManager.getAppSettings().getOrganizationName(), organizationManager.getCurrentOrgId());
                    String emailRecipient = organizationManager.getAppSettings().getAboutInfo().getInfoEmail();

                    Utils.sendMail(mainActivity, emailRecipient, subject, text);
                    myDeviceIdDialog.dismiss();
                });

                myDeviceIdDialog = dialogBuilder.create();
                myDeviceIdDialog.show();
                tapCount = 0;

            } else {
                tapCount++;
                new Handler().postDelayed(this::resetTapCount, 2000);
            }
        });

        appThemeService.setTheme(myAlertsEnableContainer);
        appThemeService.setTheme(myAlertsCategoriesContainer);
    }

    private void setupMainSwitch() {
        // Only this channel's state decides which branch sets up the switch.
        String channelId = "newschannel";

        if (!NotificationUtils.isNotificationChannelEnabled(mainActivity, channelId)) {
            String message;
            if (NotificationUtils.areNotificationsEnabled(mainActivity))
                message = String.format(getString(R.string.notification_channel_disabled_message), "News");
            else
                message = getString(R.string.notification_disabled_message);

            // The checked listener is removed before forcing the switch off, so this
            // setChecked(false) sends no subscribe request.
            mainSwitch.setOnCheckedChangeListener(null);
            mainSwitch.setChecked(false);
            mainSwitch.setOnClickListener(view -> {
                // A tap has already toggled the switch by the time onClick runs, so this turns it
                // back off.
                mainSwitch.setChecked(false);
                // The dialog is built on the first tap and kept, along with the message chosen
                // when it was built. Later taps only show it again if it is not already showing.
                if (notificationDialog == null) {
                    // The darker of the navbar color and the navbar text color tints the warning
                    // icon and both buttons.
                    int accentedColorInt = DisplayUtils.chooseTheDarkerColor(organizationManager.getAppTheme().getNavbarColor(), organizationManager.getAppTheme().getNavbarTextColor());
                    Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_warning_white_36);
                    ImageUtils.setColorFilter(drawable, accentedColorInt);

                    notificationDialog = new MaterialDialog.Builder(mainActivity).cancelable(true)
                            .icon(drawable)
                            .title(R.string.notification_disabled_title)
                            .content(message)
                            .negativeColor(accentedColorInt)
                            .positiveColor(accentedColorInt)
                            .negativeText(R.string.dismiss)
                            .positiveText(R.string.open_notification_settings)
                            .onNegative((dialog, action) -> {
                                dialog.dismiss();
                            })
                            .onPositive((dialog, action) -> {
                                dialog.dismiss();
                                NotificationUtils.openNotificationSettings(mainActivity);
                            })
                            .build();

                    notificationDialog.show();
                } else if (!notificationDialog.isShowing()) {
                    notificationDialog.show();
                }
            });

        } else {
            // Removes the click listener from the disabled branch, which is needed when
            // notifications were turned on while the fragment was paused.
            mainSwitch.setOnClickListener(null);

            mainSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // Toggles made while a main-switch request is in flight are not sent and are undone;
                // subscribe's finally clears this flag.
                if (mainSwitchChangeInProgress) {
                    buttonView.setChecked(mainSwitchState);
                    return;
                }

                // Acts only when the switch is visible and differs from mainSwitchState. The new
                // state is saved before subscribe runs, so a repeat of the same value is ignored.
                if (mainSwitch.isShown() && mainSwitchState != mainSwitch.isChecked()) {
                    mainSwitchChangeInProgress = true;

                    mainSwitchState = mainSwitch.isChecked();
                    setCategoryInfoText(mainSwitchState);

                    // The preference and the MyAlertsStateChangedEvent are updated only when the
                    // stored value differs. The server request is still sent either way.
                    if (preferencesManager.isMyAlertsEnabled(organizationManager.getCurrentOrgId()) != mainSwitchState) {
                        preferencesManager.setMyAlertEnabled(organizationManager.getCurrentOrgId(), mainSwitchState);

                        Bus.post(new MyAlertsStateChangedEvent(mainSwitchState));
                    }

                    // A null category id marks the request as the main-switch subscription. Only
                    // that request clears mainSwitchChangeInProgress.
                    subscribe(mainSwitchState, null);
                }
            });

            boolean alertsEnabled = preferencesManager.isMyAlertsEnabled(organizationManager.getCurrentOrgId());

            // The checked listener is already attached, so this setChecked can itself reach the
            // toggle logic above.
            mainSwitch.setChecked(alertsEnabled);
            setCategoryInfoText(alertsEnabled);

            myAlertsCategories.setAdapter(categorySubscriptionAdapter);

            // The flag is set before the background call starts, so a quick resume does not start
            // a second check.
            if (!loaded) {
                loaded = true;

                checkIfSubscribed();
            }
        }
    }

    @Background
    protected void checkIfSubscribed() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        // When subscribed, checkIfSubscribedDone hides the progress itself
        boolean hideProgress = true;

        // Trace: a true result sets hideProgress to false, and checkIfSubscribedDone hides the
        // progress on the UI thread. A false result goes through checkIfSubscribedDone and the
        // finally block, so the hide is broadcast twice. An error or an empty body hides it only
        // in the finally block.
        try {
            Response<BoolResult> response = apiClient.instance().isSubscribed(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken()).execute();

            BoolResult result = null;

            // A non-2xx response or an empty body leaves result null, so the switch keeps its
            // state.
            if (response.isSuccessful())
                result = response.body();

            if (result != null) {
                checkIfSubscribedDone(result.isResult());
                hideProgress = !result.isResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hideProgress)
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void checkIfSubscribedDone(boolean response) {

        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

        // paused is a ContentFragmentBase flag; while it is set, the switch is not updated here.
        if (paused)
            return;

        // setChecked fires the checked listener. The server's state is then sent back through
        // subscribe if the switch is visible and differs from mainSwitchState.
        if (mainSwitch != null && mainSwitch.isChecked() != response)
            mainSwitch.setChecked(response);
    }

    @Background
    protected void subscribe(boolean enabled, Integer categoryId) {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        // The device is identified by its Firebase token. categoryId is null for the main switch.
        Subscription subscription = new Subscription();
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(enabled);
        subscription.setCategoryId(categoryId);

        try {

            Response<ApiOperationResult> response = apiClient.instance().subscribe(organizationManager.getCurrentOrgId(), subscription).execute();

            ApiOperationResult result = null;

            if (response.isSuccessful())
                result = response.body();

            if (result != null) {
                // Only an operation reported as failed shows a toast. HTTP errors and exceptions
                // only print a stack trace.
                if (!result.isSuccess()) {
                    toaster.showToast("Subscription error: " + result.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

            // A category request leaves the flag as set by any main-switch request still in
            // flight.
            if (categoryId == null)
                mainSwitchChangeInProgress = false;
        }
    }

    @Override
    public void subscriptionChanged(int categoryId, boolean subscribe) {
        subscribe(subscribe, categoryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views can be unbound on resume, hence the null check. Re-running setup lets a
        // notification channel enabled in system settings switch the fragment to the normal
        // branch.
        if (mainSwitch != null) {
            setupMainSwitch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
