/*
 * Hosts the app's main screen: it checks that the app was started through StarterActivity, points
 * the API client at the organization's base URL, and swaps content fragments into one container.
 * Fragments are chosen from navigation drawer picks, event-bus events, launch extras and the back
 * key, and every switch goes through the seven-argument openFragment. In the background it
 * compares app settings and the app version with the server, and it binds SocketService for
 * conversations. Bus events are received only between onResume and onPause, and the dialogs and
 * socket binding it holds are released in onDestroy.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionEndedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionStartedEvent;
import com.pelnonix.schoolinfocore.event.LogoutEvent;
import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleAppEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleDocumentEvent;
import com.pelnonix.schoolinfocore.event.OpenSinglePictureEvent;
import com.pelnonix.schoolinfocore.event.PasswordDialogClosedEvent;
import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;
import com.pelnonix.schoolinfocore.event.WebViewVideoFullscreenChangedEvent;
import com.pelnonix.schoolinfocore.fragment.AboutFragment_;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.DistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.FormsFragment_;
import com.pelnonix.schoolinfocore.fragment.HallPassFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPageFragment_;
import com.pelnonix.schoolinfocore.fragment.LanguagesFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAssignmentsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyProfileFragment_;
import com.pelnonix.schoolinfocore.fragment.NavigationDrawerFragment;
import com.pelnonix.schoolinfocore.fragment.NewsFragment_;
import com.pelnonix.schoolinfocore.fragment.OkaloosaMyGradesFragment_;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment_;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.SponsorsFragment_;
import com.pelnonix.schoolinfocore.fragment.StudentIdFragment_;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment_;
import com.pelnonix.schoolinfocore.fragment.TipLineFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.ConversationsFragment;
import com.pelnonix.schoolinfocore.fragment.conversation.ConversationsFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.CreateConversationFragment_;
import com.pelnonix.schoolinfocore.fragment.conversation.RestrictedCreateConversationFragment_;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.AppInfo;
import com.pelnonix.schoolinfocore.model.AppVersion;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.CanceledOrgDialogFactory;
import com.pelnonix.schoolinfocore.service.ChatLogger;
import com.pelnonix.schoolinfocore.service.ContentCheckerService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LogoutService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PasswordDialogFactory;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.service.ResourceViewerService;
import com.pelnonix.schoolinfocore.service.SponsorService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.socket.SocketService;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.NewAppVersionDialogContentView;
import com.pelnonix.schoolinfocore.view.NewAppVersionDialogContentView_;
import com.pelnonix.schoolinfocore.web.WebService;

import java.util.Locale;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@EActivity
@WindowFeature(Window.FEATURE_PROGRESS)
public class MainActivity extends SiaActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    /**
     * True between onStart and onStop of an instance, so other code can ask whether this screen is
     * visible without holding a reference to it.
     */
    public static boolean Running;

    /**
     * Used to pick the base URL, for the first-start and app-settings checks, and passed back to
     * StarterActivity by restartApp; it is 0 when the extra is absent.
     */
    @Extra protected int orgId;
    /**
     * Non-null when the screen was opened for a news item: afterViews starts in loading mode, and
     * a pending app-settings restart is skipped so the item can still open.
     */
    @Extra protected Integer newsId;
    @Extra protected boolean fromVideoTour;
    @Extra protected String conversationId;
    /**
     * Only the value 100 changes the starting screen; restartApp also passes it on to
     * StarterActivity.
     */
    @Extra protected Integer specialNotificationId;

    @ViewById(R.id.container) protected FrameLayout container;
    @ViewById(R.id.appToolbarContainer) protected AppBarLayout toolbarContainer;
    @ViewById(R.id.mainActivityContainer) protected View mainActivityContainer;
    @ViewById(R.id.mainActivityBackground) protected ImageView mainActivityBackground;
    @ViewById(R.id.mainActivityProgress) protected MaterialProgressBar mainActivityProgress;

    @ViewById(R.id.appToolbar) protected Toolbar appToolbar;
    @ViewById(R.id.drawer_layout) protected DrawerLayout drawerLayout;
    @FragmentById(R.id.navigation_drawer) protected NavigationDrawerFragment navigationDrawerFragment;

    @Bean protected WebService webService;
    @Bean protected ApiClient apiClient;
    @Bean protected Toaster toaster;
    @Bean protected LogoutService logoutService;
    @Bean protected FileService fileService;
    @Bean protected ChatLogger chatLogger;
    @Bean protected ContentRepository contentRepository;
    @Bean protected ContentCheckerService contentCheckerService;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected ResourceViewerService resourceViewerService;
    @Bean protected PasswordDialogFactory passwordDialogFactory;
    @Bean protected DeploymentConfiguration deploymentConfiguration;
    @Bean protected CanceledOrgDialogFactory canceledOrgDialogFactory;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected SubscriptionService subscriptionService;
    @Bean protected UserProfileService userProfileService;
    @Bean protected AppSettingsService appSettingsService;
    @Bean protected AppThemeService appThemeService;
    @Bean protected PreferencesManager preferencesManager;
    @Bean protected SponsorService sponsorService;
    @Bean protected ReachUrlService reachUrlService;
    @Bean protected FirebaseTokenService firebaseTokenService;
    @Bean protected ShareDialogFactory shareDialogFactory;

    /**
     * Holds the indefinite snackbar from the last enterLoadingMode call that had a message, so
     * exitLoadingMode can dismiss it.
     */
    private Snackbar snackbar;
    /**
     * Kept apart from the toolbar because setTitle can run before the views are bound;
     * setupToolbar then applies the stored value.
     */
    private CharSequence title;
    public static UUID ActiveConversationId;
    /**
     * Set from outside through setConversationRunning; while true, picking Conversations in the
     * drawer only closes the drawer, and a regained network rebinds the socket service.
     */
    private boolean conversationRunning;
    /**
     * Set by the first back press on an empty back stack while Home is visible, and cleared again
     * 2000 ms later, so only a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private boolean languageSelectionInProgress;
    private MaterialDialog newVersionDialog;
    /**
     * Written on a background thread by checkAppSettings and read by other code through
     * isNeedUpdateAppSettings.
     */
    private boolean needUpdateAppSettings;

    /**
     * The network-unreachable dialog from afterInjectMainActivity, kept so onDestroy can dismiss
     * it.
     */
    private Dialog dialog;

    public void setConversationRunning(boolean conversationRunning)
    {
        this.conversationRunning = conversationRunning;
    }

    /**
     * Assigned when the binding connects and not cleared on disconnect, so callers should check
     * isSocketServiceConnected rather than test this for null.
     */
    private SocketService socketService;

    public SocketService getSocketService()
    {
        return socketService;
    }

    public boolean isNeedUpdateAppSettings()
    {
        return needUpdateAppSettings;
    }

    public NavigationDrawerFragment getNavigationDrawerFragment()
    {
        return navigationDrawerFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reached when the process was restarted straight into this screen; the task is cleared,
        // StarterActivity runs again, and setContentView is never called for this instance.
        if (!StarterActivity.initialized)
        {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        showStatusBar();
        setContentView(R.layout.activity_main);
        // Runs on every creation, so user data and chat colors from a previous session are dropped
        // before fragments read them.
        cleanupStaticData();
    }

    private void cleanupStaticData()
    {
        userProfileService.clearCurrentUserData();
        AppThemeService.clearChatColors();
    }

    /**
     * Runs once the beans are injected, before views exist; the locale, deployment configuration
     * and API base URL must be set here because every API call below goes through
     * apiClient.instance().
     */
    @AfterInject
    protected void afterInjectMainActivity()
    {
        setupLocale();
        deploymentConfiguration.setupDeploymentConfiguration(this, false);
        String baseUrl = getBaseUrl(orgId);
        apiClient.setupInstance(baseUrl);

        // On the very first start with no network, only the unreachable dialog is shown, and the
        // subscription, app-settings and version checks are all skipped.
        if (!preferencesManager.isFirstStartCompleted(orgId) && !networkCheckerService.hasNetwork() && !isFinishing())
        {
            dialog = Utils.getNetworkUnreachableDialog(this);
            dialog.show();
            return;
        }

        // restartApp sets this flag just before relaunching; clearing it here and skipping the
        // settings check stops the fresh instance from detecting the same settings and restarting
        // again.
        if (preferencesManager.isRestartedAfterAppSettingsChange())
        {
            preferencesManager.setRestartedAfterAppSettingsChanged(false);
        }
        else
        {
            subscriptionService.updateAllSubscriptions();
            subscriptionService.checkSubscriptionStatus(organizationManager.getCurrentOrgId());
            checkAppSettings();
        }
        // The version check runs on both branches, including right after a settings restart.
        checkAppVersion();
    }

    @AfterViews
    protected void afterViewsMainActivity()
    {
        // With a news item pending, the toolbar, status bar and content stay hidden until
        // something calls exitLoadingMode.
        if (newsId != null)
        {
            enterLoadingMode();
        }
        title = getString(R.string.Home);
        navigationDrawerFragment.setup(R.id.navigation_drawer, drawerLayout);
        setupToolbar();
        appThemeService.setStatusBarColor(this);
        setupMainBackground();
        appThemeService.setThemeForLoading(mainActivityProgress);
        appThemeService.setAppBackground(container);

        // Turns keyboard show and hide into bus events so fragments can react without a listener
        // of their own.
        KeyboardVisibilityEvent.setEventListener(
                this,
                isOpen -> Bus.post(new KeyboardVisibilityChangedEvent(isOpen)));

        //if the org is canceled - display a canceled dialog
        if (canceledOrgDialogFactory.showDialogIfNeeded(MainActivity.this)) return;

        //if there is a password set for the org - ask for it
        if (passwordDialogFactory.showDialogIfNeeded(MainActivity.this, fromVideoTour)) return;

        // Reached only when neither dialog is shown; sponsor stats are sent on this path alone,
        // not after the password dialog closes.
        showStarterFragment();
        sponsorService.sendStats(true);
    }

    private void checkAppVersion()
    {
        // Enqueued asynchronously, so the reply may arrive after the activity is gone; errors are
        // ignored, and the dialog simply does not appear.
        apiClient.instance().getAppInfo(organizationManager.getCurrentOrgId()).enqueue(new SimpleCallback<AppInfo>()
        {
            @Override
            public void success(Response<AppInfo> response)
            {
                AppInfo appInfo = response.body();
                // A reply that comes after the activity has finished has no window to show a
                // dialog on.
                if (appInfo == null || ContextUtils.isContextInvalid(MainActivity.this)) return;

                // The app's own version name is compared with the Android version name from the
                // server, and the dialog opens only when the server's is newer.
                AppVersion localVersion = new AppVersion("6.9.1");
                AppVersion serverVersion = new AppVersion(appInfo.getAndroidVersionName());

                if (localVersion.isOlderThan(serverVersion))
                {
                    showNewVersionDialog(appInfo);
                }
            }

            @Override
            public void error(Response<?> response, String error, Throwable t) { }
        });
    }

    private void showNewVersionDialog(AppInfo appInfo)
    {
        // Versions the user chose to ignore are stored in preferences and never prompt again.
        if (preferencesManager.getIgnoredAppVersions().contains(appInfo.getAndroidVersionName()))
        {
            return;
        }

        // Built once with the first AppInfo and non-cancelable, so the custom content view has to
        // close it; later calls re-show that same dialog.
        if (newVersionDialog == null)
        {
            Drawable drawableIcon = ContextCompat.getDrawable(this, R.drawable.baseline_info_black_48);
            ImageUtils.setColorFilter(drawableIcon, organizationManager.getAppTheme().getNavbarColor());
            NewAppVersionDialogContentView newAppVersionDialogContentView = NewAppVersionDialogContentView_.build(this);

            newVersionDialog = new MaterialDialog.Builder(this)
                    .title(R.string.new_version)
                    .icon(drawableIcon)
                    .customView(newAppVersionDialogContentView, true)
                    .cancelable(false)
                    .build();

            newAppVersionDialogContentView.setMainActivity(this);
            newAppVersionDialogContentView.setAppInfo(appInfo);
            newAppVersionDialogContentView.setDialog(newVersionDialog);
        }
        else
        {
            // Dismissing before show means a second call re-displays the dialog rather than
            // stacking another window.
            newVersionDialog.dismiss();
        }
        newVersionDialog.show();
    }

    /**
     * Scans saved organizations in order and returns the first alternate URL for a matching id
     * that is neither null nor empty; when there is none, the deployment default is used.
     */
    private String getBaseUrl(int orgId)
    {
        for (SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations())
        {
            if (savedOrganization.getId() == orgId && !StringUtils.isNullOrEmpty(savedOrganization.getAlternateBaseUrl()))
            {
                return savedOrganization.getAlternateBaseUrl();
            }
        }

        return deploymentConfiguration.getBaseUrl();
    }

    private void setupLocale()
    {
        // Runs only while no language is stored, so a language the user picked is never
        // overwritten by the device locale.
        if (preferencesManager.getSelectedLanguageGTranCode() == null)
        {
            Locale locale = this.getResources().getConfiguration().locale;
            // The device language is checked as an ISO 639-2 three-letter code; when LanguageModel
            // does not support it, "en" is stored.
            String language = locale.getISO3Language();

            if (LanguageModel.isSupported(this, language))
            {
                preferencesManager.setSelectedLanguageGTranCode(locale.getISO3Language());
            }
            else
            {
                preferencesManager.setSelectedLanguageGTranCode("en");
            }
        }
    }

    /**
     * True only between onServiceConnected and unbinding or disconnection; unbindSocketService
     * checks it so unbindService is not called for a connection that is not bound.
     */
    private boolean socketServiceBound = false;

    public boolean isSocketServiceConnected(){
        // All three must hold: bound, a service reference, and the service reporting its own
        // connection as up.
        return socketServiceBound && socketService != null && socketService.isConnected();
    }

    /**
     * Repeated calls, for example on every network regain, return early while the socket is
     * connected, which avoids duplicate bindings.
     */
    public void bindSocketService()
    {
        chatLogger.info("MainActivity: Binding to SocketService");
        if (isSocketServiceConnected())
        {
            chatLogger.info("MainActivity: SocketService is already connected");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this,SocketService.class);

        // BIND_AUTO_CREATE creates the service if it is not running; the service reference arrives
        // later, in onServiceConnected, not here.
        bindService(intent,socketServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindSocketService(){
        chatLogger.info("MainActivity: Unbinding SocketService");
        if (socketServiceBound)
        {
            unbindService(socketServiceConnection);
            socketServiceBound = false;
        }
    }

    private final ServiceConnection socketServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The cast needs the binder to be SocketService's LocalBinder, which is what a service
            // in the same process returns.
            SocketService.LocalBinder binder = (SocketService.LocalBinder)iBinder;
            socketService = binder.getService();
            socketServiceBound = true;

            chatLogger.info("SocketService connected to MainActivity");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Only the flag is cleared; the socketService reference stays, which is why
            // isSocketServiceConnected also checks the flag.
            socketServiceBound = false;

            chatLogger.info("SocketService disconnected from MainActivity");
        }

        @Override
        public void onBindingDied(ComponentName name)
        {
            // Only logged; socketServiceBound keeps its value, so unbindSocketService can still
            // release the dead binding.
            chatLogger.info("Binding to SocketService died");
        }
    };

    public void enterLoadingMode()
    {
        enterLoadingMode((String) null);
    }

    public void enterLoadingMode(int messageId)
    {
        enterLoadingMode(getString(messageId));
    }

    /**
     * REUSE runs the body straight away when already on the UI thread and posts it there
     * otherwise, so background code can call these methods.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void enterLoadingMode(String message)
    {
        hideStatusBar();
        hideToolbar();
        mainActivityContainer.setVisibility(View.GONE);

        // A null or empty message hides the UI without a snackbar; LENGTH_INDEFINITE keeps a
        // snackbar up until exitLoadingMode.
        if (!StringUtils.isNullOrEmpty(message))
        {
            snackbar = Snackbar.make(mainActivityContainer, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void exitLoadingMode()
    {
        showStatusBar();
        showToolbar();
        mainActivityContainer.setVisibility(View.VISIBLE);

        // Only the most recent snackbar is dismissed; the field is not cleared, so dismissing it a
        // second time here is harmless.
        if (snackbar != null)
        {
            snackbar.dismiss();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToolbar()
    {
        // Guards calls made before the views are bound.
        if (toolbarContainer == null) return;
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideToolbar()
    {
        if (toolbarContainer == null) return;
        toolbarContainer.setVisibility(View.GONE);
    }

    @Override
    protected View getProgressIndicatorView()
    {
        return mainActivityProgress;
    }

    @Override
    public void onBackPressed()
    {
        // While a language is being chosen, back is ignored completely, including the keyboard
        // hide and the checks below.
        if (languageSelectionInProgress) return;

        Utils.hideKeyboard(MainActivity.this);

        // The checks run in order: web history, the map's Locations tab, the district organization
        // list, then the activity's own back stack; the first one that applies ends the press.
        WebFragment_ webFragment = getFragment(WebFragment_.class);
        if (webFragment != null && webFragment.isVisible() && webFragment.getWebView().canGoBack())
        {
            webFragment.getWebView().goBack();
            return;
        }

        MapFragment_ mapFragment = getFragment(MapFragment_.class);
        // The map keeps its own child stack; with more than one entry on the Locations tab, back
        // pops inside the map rather than leaving it.
        if (mapFragment != null && "Locations".equals(mapFragment.getCurrentTabId())
                && mapFragment.getChildFragmentManager().getBackStackEntryCount() > 1)
        {
            mapFragment.getChildFragmentManager().popBackStack();
            return;
        }

        DistrictOrganizationsFragment_ districtOrganizationsFragment = getFragment(DistrictOrganizationsFragment_.class);
        // While the district organization list is visible, back does nothing at all.
        if (districtOrganizationsFragment != null && districtOrganizationsFragment.isVisible())
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Hides any progress indicator a fragment has shown before the screen changes.
        ProgressIntentReceiver.broadcastProgressHideIntent(MainActivity.this);

        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        //empty back stack: exit on double back from HomeFragment, otherwise go to HomeFragment
        if (backStackEntryCount == 0)
        {
            HomeFragment_ homeFragment = getFragment(HomeFragment_.class);

            if (homeFragment != null && homeFragment.isVisible())
            {
                // With the flag already set within the 2000 ms window, the default handling runs
                // and closes the activity.
                if (doubleBackToExitPressedOnce)
                {
                    super.onBackPressed();
                }
                else
                {
                    doubleBackToExitPressedOnce = true;
                    toaster.showToast(R.string.press_back_again_to_exit);
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
            else
            {
                // From any other root fragment, back returns to Home with reversed slide
                // animations, so it looks like a step back.
                openFragment(
                        HomeFragment_.builder().title(getString(R.string.Home)).build(),
                        false,
                        null,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                );
            }
        }
        else
        {
            // pop fragment if previous was New Conversation
            if (backStackEntryCount > 1)
            {
                // Example: the stack holds A, then CreateConversation, then C. Pressing back pops
                // C at once, and super.onBackPressed then pops CreateConversation, so the user
                // lands on A instead of the finished create screen.
                FragmentManager.BackStackEntry previous = fragmentManager.getBackStackEntryAt(backStackEntryCount - 2);
                if (CreateConversationFragment_.class.getSimpleName().equals(previous.getName())
                        || RestrictedCreateConversationFragment_.class.getSimpleName().equals(previous.getName()))
                {
                    fragmentManager.popBackStackImmediate();
                }
            }

            super.onBackPressed();
        }
    }

    /**
     * Both drawer toggles tolerate a missing drawer fragment and can be called from any thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void enableMenu()
    {
        if (navigationDrawerFragment != null)
        {
            navigationDrawerFragment.enableDrawer();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void disableMenu()
    {
        if (navigationDrawerFragment != null)
        {
            navigationDrawerFragment.disableDrawer();
        }
    }

    public void openFragment(Fragment fragment)
    {
        openFragment(fragment, false);
    }

    /**
     * Entries added to the back stack are named after the fragment's class, which lets
     * onBackPressed recognize the conversation-creation screens by name.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack)
    {
        String tag = addToBackStack ? fragment.getClass().getSimpleName() : null;
        openFragment(fragment, addToBackStack, tag, null, null, null, null);
    }

    /**
     * Null fragments are ignored, and that covers drawer items that build nothing. A
     * non-back-stack open first clears the whole back stack, so top-level screens never pile up
     * history.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack, String tag,
                             Integer enterAnim, Integer exitAnim, Integer popEnterAnim, Integer popExitAnim)
    {
        if (fragment == null) return;

        Utils.hideKeyboard(MainActivity.this);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (!addToBackStack)
        {
            if (fragmentManager.getBackStackEntryCount() > 0)
            {
                try
                {
                    // POP_BACK_STACK_INCLUSIVE with a null name pops every entry; the pop is
                    // queued and runs before the replace committed below.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // All four animations null means the default right-to-left slide; all four set without
        // Integer.MIN_VALUE means those animations. A mix of null and set values also gets the
        // default slide.
        if (enterAnim != null && exitAnim != null && popEnterAnim != null && popExitAnim != null)
        {
            // Integer.MIN_VALUE for any animation means no custom animations
            if (enterAnim != Integer.MIN_VALUE && exitAnim != Integer.MIN_VALUE && popEnterAnim != Integer.MIN_VALUE && popExitAnim != Integer.MIN_VALUE)
            {
                transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            }
        }
        else
        {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (addToBackStack)
        {
            transaction.addToBackStack(tag);
        }
        else
        {
            transaction.disallowAddToBackStack();
        }

        // The fragment is tagged with its class name, so the getFragment lookups in onBackPressed
        // can find it by type.
        transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
        // Allowing state loss lets fragments open from bus events or callbacks after
        // onSaveInstanceState; such a change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void setupToolbar()
    {
        // Navbar colors come from the organization theme; the menu icon and title use the navbar
        // text color so they stay readable on the navbar background.
        AppTheme theme = organizationManager.getAppTheme();
        appToolbar.setFocusable(true);
        appToolbar.setBackground(new ColorDrawable(theme.getNavbarColor()));
        int navbarTextColor = theme.getNavbarTextColor();
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
        ImageUtils.setColorFilter(drawable, navbarTextColor);
        appToolbar.setNavigationIcon(drawable);
        appToolbar.setTitleTextColor(navbarTextColor);
        appToolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Applies the title stored in the field, which afterViews sets to Home unless setTitle ran
        // first.
        appToolbar.setTitle(title);
        setSupportActionBar(appToolbar);
        setOptionsMenuIndicatorColor();
    }

    public void hideToolbarMenuButton()
    {
        if (appToolbar == null) return;
        // The drawer is disabled together with removing its icon, so a swipe cannot open a drawer
        // that has no button.
        navigationDrawerFragment.disableDrawer();
        appToolbar.setNavigationIcon(null);
    }

    public void displayBackButtonOnToolbar()
    {
        if (appToolbar == null) return;
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        int navbarTextColor = appThemeService.getCurrentAppTheme().getNavbarTextColor();
        ImageUtils.setColorFilter(drawable, navbarTextColor);
        appToolbar.setNavigationIcon(drawable);
        // The back arrow follows the same onBackPressed chain as the hardware key.
        appToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public void displayMenuButtonOnToolbar()
    {
        if (appToolbar == null) return;
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
        int navbarTextColor = appThemeService.getCurrentAppTheme().getNavbarTextColor();
        ImageUtils.setColorFilter(drawable, navbarTextColor);
        appToolbar.setNavigationIcon(drawable);
        // This replaces the back arrow's listener with a drawer toggle; the drawer reference is
        // checked again on each click.
        appToolbar.setNavigationOnClickListener(v ->
        {
            if (navigationDrawerFragment == null) return;
            if (navigationDrawerFragment.isDrawerOpen())
            {
                navigationDrawerFragment.closeDrawer();
            }
            else
            {
                navigationDrawerFragment.openDrawer();
            }
        });
    }

    private void setOptionsMenuIndicatorColor()
    {
        Drawable overflowIcon = appToolbar.getOverflowIcon();
        if (overflowIcon != null)
        {
            overflowIcon = DrawableCompat.wrap(overflowIcon);
            // Wrapping and mutating lets the tint apply only to this toolbar's icon and not to
            // other users of the same drawable.
            DrawableCompat.setTint(overflowIcon.mutate(), organizationManager.getAppTheme().getNavbarTextColor());
            appToolbar.setOverflowIcon(overflowIcon);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void setTitle(CharSequence title)
    {
        // Stored even when the toolbar is not bound yet, so setupToolbar picks it up later.
        this.title = title;
        if (appToolbar != null)
        {
            appToolbar.setTitle(title);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Covers a conversation notification opened while this activity already exists; onCreate
        // and afterViews do not run again.
        String conversationId = intent.getStringExtra("conversationId");
        if (!StringUtils.isNullOrEmpty(conversationId))
        {
            openConversation(conversationId);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // While a text field has focus, keys reach it unchanged, so typing M or using the arrow
        // keys does not move the drawer.
        if (getCurrentFocus() instanceof EditText) return super.onKeyUp(keyCode, event);

        if (navigationDrawerFragment != null)
        {
            switch (keyCode)
            {

                // Up, down and Enter are consumed even when the drawer is closed; they only move
                // the focus or act on the item while the drawer is open.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (navigationDrawerFragment.isDrawerOpen())
                        navigationDrawerFragment.adjustFocus(false);
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (navigationDrawerFragment.isDrawerOpen())
                        navigationDrawerFragment.adjustFocus(true);
                    return true;

                case KeyEvent.KEYCODE_ENTER:
                    if (navigationDrawerFragment.isDrawerOpen())
                        navigationDrawerFragment.executeSelected();
                    return true;

                // M toggles the drawer in any state, which gives keyboards and remote controls a
                // menu key.
                case KeyEvent.KEYCODE_M:
                    navigationDrawerFragment.toggleDrawer();
                    return true;

                // Escape is consumed only when it closes the drawer; otherwise it falls through to
                // the default handling.
                case KeyEvent.KEYCODE_ESCAPE:
                    if (navigationDrawerFragment.isDrawerOpen())
                    {
                        navigationDrawerFragment.closeDrawer();
                        return true;
                    }
                    break;
            }
        }

        return super.onKeyUp(keyCode, event);
    }


    private void setupMainBackground()
    {
        // The background fades in once the theme image is set, through the same handler that
        // FadeInMainBackgroundOpacityEvent uses.
        appThemeService.setAppBackgroundImage(mainActivityBackground, () -> onFadeInMainBackgroundOpacity(null));
    }

    private void openConversation(String conversationId)
    {
        // The string must be a valid UUID; UUID.fromString throws IllegalArgumentException
        // otherwise and never returns null.
        UUID uuid = UUID.fromString(conversationId);
        if (uuid != null)
        {
            ConversationsFragment fragment = ConversationsFragment_.builder().build();
            fragment.setConversationIdToOpen(uuid);
            // Opened without a back stack, so it replaces any earlier screen and clears the stack.
            openFragment(fragment);
        }
    }

    public void showStarterFragment()
    {
        // Started first but runs on a background thread, so the starting fragment opens without
        // waiting for the alert categories.
        checkMyAlertsSettings();

        // Order of priority: a conversation from the extras, then the special notification, then
        // Home with any news id.
        if (conversationId != null)
        {
            openConversation(conversationId);
        }
        // 100 is the hall pass special notification
        else if (specialNotificationId != null && specialNotificationId == 100)
        {
            openFragment(HallPassFragment_.builder()
                    .title(getString(R.string.hall_pass))
                    .build());
        }
        else
        {
            openFragment(HomeFragment_.builder()
                    .title(getString(R.string.Home))
                    .newsId(newsId)
                    .build());
        }
    }

    @Background
    protected void checkMyAlertsSettings()
    {
        try
        {
            Response<MyAlerts> response = apiClient.instance().getMyAlerts(organizationManager.getCurrentOrgId()).execute();
            if (response.isSuccessful())
            {
                preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), response.body().getSubscribedCategoryIds());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Background
    protected void checkAppSettings()
    {
        // Runs on a background thread right after injection. New settings always set the flag, but
        // they restart the app only when no news item is waiting to open.
        if (appSettingsService.hasNewAppSettings(orgId))
        {
            needUpdateAppSettings = true;
        
            if (newsId == null)
            {
                restartApp();
            }
        }
    }

    public void restartApp()
    {
        // The flag set here makes the next instance's afterInject skip the settings check, and it
        // makes onResume skip checkContents while the flag stays set.
        preferencesManager.setRestartedAfterAppSettingsChanged(true);
        toaster.showToast(R.string.applying_update);
        finish();
        // The news id is deliberately dropped while the org and special notification id are
        // carried over; the new task flags replace this activity's task.
        startActivity(
                StarterActivity_.intent(this)
                        .notificationNewsId(null)
                        .notificationOrgId(orgId)
                        .notificationSpecialId(specialNotificationId)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .get());
    }

    @Override
    public void onNavigationDrawerItemSelected(AppSystemFunction appSystemFunction, String linkUrl, String fragmentTitle, boolean isExternalLink, int customSectionId)
    {
        // Items picked before the drawer fragment is bound are ignored.
        if (navigationDrawerFragment == null) return;
        Fragment fragment = null;

        hideProgress();

        switch (appSystemFunction)
        {
            case Home:
                fragment = HomeFragment_.builder().title(fragmentTitle).build();
                break;
            case Newsfeed:
                // With the grid menu, Newsfeed gets its own fragment; without it, Home already
                // shows the feed.
                fragment = organizationManager.getAppTheme().isUseGridMenu()
                        ? NewsFragment_.builder().title(fragmentTitle).build()
                        : HomeFragment_.builder().title(fragmentTitle).build();
                break;
            case Calendars:
                fragment = CalendarsFragment_.builder().title(fragmentTitle).build();
                break;
            case Contacts:
                fragment = ContactsFragment_.builder().title(fragmentTitle).build();
                break;
            case Map:
                // Items that need the network end here when it is missing, and the current screen
                // stays as it is.
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = MapFragment_.builder().title(fragmentTitle).build();
                break;
            case QuickLinks:
                fragment = QuickLinksFragment_.builder().title(fragmentTitle).build();
                break;
            case AppStoreLinks:
                fragment = AppStoreLinksFragment_.builder().title(fragmentTitle).build();
                break;
            case Documents:
                fragment = DocumentsFragment_.builder().title(fragmentTitle).build();
                break;
            case Pictures:
                fragment = PicturesFragment_.builder().title(fragmentTitle).build();
                break;
            case TipLine:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = TipLineFragment_.builder().title(fragmentTitle).build();
                break;
            case Web:

                String url = reachUrlService.createReachUrl(linkUrl);

                // A link leaves the app when the item is external or when the org sends every link
                // to the browser. Both dialog buttons re-enable the drawer items, because no
                // fragment opens on this path.
                if (isExternalLink || organizationManager.getAppSettings().isOpenAllLinksInBrowser())
                {
                    if (!networkCheckerService.checkNetworkAndShowToast()) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Leave_App);
                    builder.setMessage(R.string.Opening_External_Browser);
                    builder.setPositiveButton(R.string.Open, (dialogInterface, i) ->
                    {
                        if (navigationDrawerFragment != null)
                        {
                            navigationDrawerFragment.setDrawerItemsEnabled(true);
                        }
                        Utils.openUrlInExternalApp(this, url);
                    });
                    builder.setNegativeButton(R.string.cancel, (dialogInterface, i) ->
                    {
                        if (navigationDrawerFragment != null)
                        {
                            navigationDrawerFragment.setDrawerItemsEnabled(true);
                        }
                        dialogInterface.dismiss();
                    });
                    builder.show();
                }
                else
                {
                    // In-app links go through webService, not openFragment, so this case returns
                    // instead of reaching the shared open below.
                    webService.openUrlInApp(url, fragmentTitle, true);
                    navigationDrawerFragment.setDrawerItemsEnabled(true);
                    navigationDrawerFragment.closeDrawer();
                }

                return;
            case StudentId:
                // Student ID also opens offline when a card is already stored for the org;
                // otherwise the items are re-enabled and the network toast is shown.
                if (networkCheckerService.hasNetwork() || preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId()) != null)
                {
                    fragment = StudentIdFragment_.builder().title(fragmentTitle).build();
                }
                else
                {
                    if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                    networkCheckerService.checkNetworkAndShowToast();
                    return;
                }
                break;
            case HallPass:
                StudentIdCard studentIdCard = preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId());
                // Hall pass needs either the org's PIN setting or a registered student ID card,
                // and in both cases the network as well.
                if (organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin() || studentIdCard != null)
                {
                    if (!networkCheckerService.checkNetworkAndShowToast()) return;
                    fragment = HallPassFragment_.builder().title(fragmentTitle).build();
                }
                else
                {
                    toaster.showToast(R.string.must_register_my_id);
                    if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                    return;
                }
                break;
            case MyAlerts:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = MyAlertsTabsFragment_.builder().title(fragmentTitle).build();
                break;
            case OpenResource:
                // Resources open through the viewer service and not as a fragment, so only the
                // drawer is closed.
                resourceViewerService.openResource(linkUrl, false, fragmentTitle);
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.closeDrawer();
                }
                return;
            case MyProfile:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = MyProfileFragment_.builder().title(fragmentTitle).build();
                break;
            case About:
                fragment = AboutFragment_.builder().title(fragmentTitle).build();
                break;
            case SupplyLists:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = SupplyListsFragment_.builder().title(fragmentTitle).build();
                break;
            case Forms:
                fragment = FormsFragment_.builder().title(fragmentTitle).build();
                break;
            case Language:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = LanguagesFragment_.builder().title(fragmentTitle).build();
                break;
            case MySites:
                // These activity cases clear the task, so this activity finishes and the drawer is
                // not touched.
                startActivity(PortalAppOrganizationsActivity_.intent(this)
                            .title(fragmentTitle)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .get());
                return;
            case DistrictMySites:
                startActivity(DistrictOrganizationsActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .get());
                return;
            case MyAssignments:
                fragment = MyAssignmentsFragment_.builder().title(fragmentTitle).build();
                break;
            case Sponsors:
                fragment = SponsorsFragment_.builder().title(fragmentTitle).build();
                break;
            case InfoPage:
                fragment = InfoPageFragment_.builder()
                        .title(fragmentTitle)
                        .infoPageId(customSectionId)
                        .build();
                break;
            case VideoHighlights:
                startActivity(VideoTourActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .get());
                return;
            case Conversations:
                // A conversation already on screen is not opened again; the drawer just closes.
                if (conversationRunning)
                {
                    navigationDrawerFragment.closeDrawer();
                    return;
                }
                fragment = ConversationsFragment_.builder().build();
                break;
            case OkaloosaMyGrades:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = OkaloosaMyGradesFragment_.builder().title(fragmentTitle).build();
                break;
            case ShareApp:
                if (navigationDrawerFragment != null)
                {
                    navigationDrawerFragment.setDrawerItemsEnabled(true);
                }
                // The share body uses the organization name and the link is the market redirector
                // from the org's external links; the subject is empty.
                shareDialogFactory.showShareDialogFor(new ShareDialogFactory.ICanBeShared()
                {
                    @Override
                    public String getShareBody()
                    {
                        return "Check out the " + organizationManager.getAppSettings().getOrganizationName() + " app!";
                    }

                    @Override
                    public int getShareDialogTitleId()
                    {
                        return R.string.Share_our_app;
                    }

                    @Override
                    public String getShareSubject()
                    {
                        return "";
                    }

                    @Override
                    public String getShareLink()
                    {
                        return organizationManager.getAppSettings().getExternalLinks().getMarketRedirectorLink();
                    }
                });
                return;
            // Items with no case leave the fragment null, and openFragment then does nothing.
            default:
                break;
        }

        // Home opens with the reversed slide so that going back to it looks like a step back.
        if (fragment instanceof HomeFragment)
        {
            openFragment(
                    fragment,
                    false,
                    null,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
            );
        }
        else
        {
            openFragment(fragment);
        }
    }

    /**
     * The three single-item events open their content directly and do not use the fragment
     * container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSingleDocumentEvent(final OpenSingleDocumentEvent event)
    {
        fileService.downloadAndOpenSiaFile(event.getDocument().getFile());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSingleAppEvent(final OpenSingleAppEvent event)
    {
        AppStoreLinksFragment.openApp(this, event.getAppStoreLink(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSinglePictureEvent(final OpenSinglePictureEvent event)
    {
        PicturesFragment.openPicture(this, event.getPicture());
    }

    /**
     * Posted without a thread mode, so the flag is set on the thread that posted the event.
     */
    @Subscribe
    public void onLanguageSelectionStarted(LanguageSelectionStartedEvent event)
    {
        languageSelectionInProgress = true;
    }

    @Subscribe
    public void onLanguageSelectionEnded(LanguageSelectionEndedEvent event)
    {
        languageSelectionInProgress = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFragment(final OpenFragmentEvent event)
    {
        // Here the back-stack entry is named after the event class rather than the fragment class.
        String tag = event.isWithBackStack() ? event.getClass().getSimpleName() : null;
        openFragment(event.getFragment(),
                event.isWithBackStack(),
                tag,
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
        );
        // Sent after the open so that any progress left from the previous screen goes away.
        ProgressIntentReceiver.broadcastProgressHideIntent(MainActivity.this);
    }

    /**
     * Both fade handlers do nothing before the background view is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeOutMainBackgroundOpacity(final FadeOutMainBackgroundOpacityEvent event)
    {
        if (mainActivityBackground != null)
        {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.background_fade_out);
            mainActivityBackground.startAnimation(fadeOut);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeInMainBackgroundOpacity(final FadeInMainBackgroundOpacityEvent event)
    {
        if (mainActivityBackground != null)
        {
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.background_fade_in);
            mainActivityBackground.startAnimation(fadeIn);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordDialogClosed(final PasswordDialogClosedEvent event)
    {
        // Opens the starting fragment that afterViews held back while the password dialog was up.
        showStarterFragment();
    }

    private void logoutAndShowLogin()
    {
        logoutService.logoutAndStartLogin(this);
    }

    /**
     * An expired refresh token is handled the same as an explicit logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTokenExpiredEvent(final RefreshTokenExpiredEvent event)
    {
        logoutAndShowLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(final LogoutEvent event)
    {
        logoutAndShowLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewVideoFullscreenChanged(final WebViewVideoFullscreenChangedEvent event)
    {
        // Fullscreen video hides the bars and allows rotation; leaving fullscreen restores them
        // and locks portrait again.
        if (event.isFullscreen())
        {
            hideStatusBar();
            hideToolbar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else
        {
            showStatusBar();
            showToolbar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Subscribe
    public void onNetworkStateChanged(final NetworkStateChangedEvent event)
    {
        // The socket is rebound only for a running conversation and only when the network comes
        // back; bindSocketService returns early when the socket is already connected.
        if (conversationRunning && event.isHasNetwork())
        {
            bindSocketService();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Bus events are delivered only while resumed; anything posted while this screen is paused
        // or stopped does not reach these handlers.
        Bus.register(this);

        // The null checks cover injection not having run; content is not rechecked while the
        // restart-after-settings flag is set.
        if (contentCheckerService != null && preferencesManager != null && !preferencesManager.isRestartedAfterAppSettingsChange())
        {
            contentCheckerService.checkContents();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Running = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Running = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows do not outlive the activity; the
        // references are cleared.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        if (newVersionDialog != null)
        {
            newVersionDialog.dismiss();
            newVersionDialog = null;
        }
        // Releases the socket binding; unbindSocketService skips the call when nothing is bound.
        unbindSocketService();
    }
}
