/*
 * Subclass that provides the single instance, injects every collaborator and applies the threading
 * that the base class declares. UI-thread methods run directly when already on the main thread and
 * are otherwise posted to it with no delay, while background methods are queued on
 * BackgroundExecutor. The base class calls these methods on itself, so its internal calls also go
 * through these overrides and land on the right thread. One example is
 * checkOrganizationAuthOptions reaching startOrganization.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictOrganizationSelectorService_ extends DistrictOrganizationSelectorService {
    private Context context_;
    private static DistrictOrganizationSelectorService_ instance_;

    private DistrictOrganizationSelectorService_(Context context) {
        super();
        context_ = context;
    }

    /**
     * Created once on the application context, and later calls return the same instance whatever
     * context they pass. Dependencies are wired in init_ while the view-change notifier is set to
     * null, and the previous notifier is restored afterwards.
     */
    public static DistrictOrganizationSelectorService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DistrictOrganizationSelectorService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Gets each collaborator's own shared instance. Every field must be set here before any
     * service method runs, because the base class uses them without null checks.
     */
    private void init_() {
        this.preferencesManager = PreferencesManager_.getInstance_(context_);
        this.userProfileService = UserProfileService_.getInstance_(context_);
        this.subscriptionService = SubscriptionService_.getInstance_(context_);
        this.organizationManager = OrganizationManager_.getInstance_(context_);
        this.startupService = StartupService_.getInstance_(context_);
        this.roleService = RoleService_.getInstance_(context_);
        this.toaster = Toaster_.getInstance_(context_);
        this.apiClient = ApiClient_.getInstance_(context_);
        this.roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(context_);
        this.appIconService = AppIconService_.getInstance_(context_);
        this.appSettingsService = AppSettingsService_.getInstance_(context_);
    }

    /**
     * On the main thread the call runs at once, so the selectionInProgress guard applies before
     * returning. From any other thread the call is posted and this method returns immediately.
     */
    public void openOrganization(final DistrictOrganizationsActivity activity, final DistrictOrganizationModel organization) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openOrganization(activity, organization);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DistrictOrganizationSelectorService_.super.openOrganization(activity, organization);
                }
            }, 0L);
        }
    }

    /**
     * Same dispatch as openOrganization: it runs directly on the main thread and is posted
     * otherwise, so the dialog is always built there.
     */
    protected void showLoginHelpDialog(final String loginHelp, final String organizationName) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoginHelpDialog(loginHelp, organizationName);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DistrictOrganizationSelectorService_.super.showLoginHelpDialog(loginHelp, organizationName);
                }
            }, 0L);
        }
    }

    /**
     * Reached from the background auth check, so here the posted branch is the one that opens
     * login.
     */
    protected void startLoginActivity(final int organizationId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startLoginActivity(organizationId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DistrictOrganizationSelectorService_.super.startLoginActivity(organizationId);
                }
            }, 0L);
        }
    }

    /**
     * Also reached from the base class's no-argument selectOrganizationDone, which passes null.
     */
    protected void selectOrganizationDone(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.selectOrganizationDone(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DistrictOrganizationSelectorService_.super.selectOrganizationDone(message);
                }
            }, 0L);
        }
    }

    /**
     * Reached from both the background auth check and the background role update, which arrive
     * through the posted branch.
     */
    protected void startOrganization(final DistrictOrganizationModel organization) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startOrganization(organization);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DistrictOrganizationSelectorService_.super.startOrganization(organization);
                }
            }, 0L);
        }
    }

    /**
     * Posted when the background role update fails, so the picker is shown again on the main
     * thread.
     */
    protected void showRoleSelectorDialog(final DistrictOrganizationModel organization, final List<AppRole> roles) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showRoleSelectorDialog(organization, roles);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DistrictOrganizationSelectorService_.super.showRoleSelectorDialog(organization, roles);
                }
            }, 0L);
        }
    }

    /**
     * Runs the auth check as a background task with no delay instead of on the caller's thread.
     */
    protected void checkOrganizationAuthOptions(final DistrictOrganizationModel organization) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationSelectorService_.super.checkOrganizationAuthOptions(organization);
                } catch (Throwable e) {
                    // A failure in the background step goes to the default uncaught exception
                    // handler as if it were uncaught on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background dispatch as checkOrganizationAuthOptions. It is called from the role picker
     * callback, so the role update never blocks the UI thread.
     */
    protected void onRoleSelected(final AppRole appRole, final DistrictOrganizationModel organization, final List<AppRole> selfRegRoles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationSelectorService_.super.onRoleSelected(appRole, organization, selfRegRoles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
