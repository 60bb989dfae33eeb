/*
 * Wires up the portal organization list screen around its base activity. Before the base onCreate
 * runs, it fills every service field from shared instances, reads the optional title extra and
 * runs the after-inject hook. Once a content view is set, it binds the list, toolbar, containers
 * and progress bar and runs the after-views hook. A static notifier is swapped in during onCreate
 * so that view binding is tied to this instance. Progress calls are forced onto the main thread,
 * organization removal runs on a background thread, and a nested builder creates the launching
 * intent with the title extra.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SavedOrganizationAdapter_;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalAppOrganizationsActivity_
  extends PortalAppOrganizationsActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Key for the title extra. title() writes it and injectExtras_ reads it, so both must keep the
   * same string.
   */
  public final static String TITLE_EXTRA = "title";
  /**
   * Per-instance notifier that calls onViewChanged on this activity each time a setContentView
   * overload finishes.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installing this instance's notifier before init_ makes the listener registration in init_
    // land on it. The previous notifier is restored afterwards, so screens created later do not
    // report to this one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injection runs before super.onCreate so that services and the title are already set when the
    // base onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type the caller expects decides T, so a view of another type fails with
    // a ClassCastException where the result is assigned.
    return ((T) findViewById(id));
  }

  /**
   * Order matters: services are assigned first, then extras, and only then the after-inject hook,
   * which can therefore use both. Views are not bound yet at this point.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    appIconService = AppIconService_.getInstance_(this);
    appSettingsService = AppSettingsService_.getInstance_(this);
    preferencesManager = PreferencesManager_.getInstance_(this);
    organizationAdapter = SavedOrganizationAdapter_.getInstance_(this);
    organizationManager = OrganizationManager_.getInstance_(this);
    firebaseTokenService = FirebaseTokenService_.getInstance_(this);
    apiClient = ApiClient_.getInstance_(this);
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
    networkCheckerService = NetworkCheckerService_.getInstance_(this);
    appThemeService = AppThemeService_.getInstance_(this);
    startupService = StartupService_.getInstance_(this);
    toaster = Toaster_.getInstance_(this);
    districtService = DistrictService_.getInstance_(this);
    injectExtras_();
    afterInjectPortalAppOrganizationsActivity();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Binds the views and runs the after-views hook as soon as the layout is in place; each
    // setContentView overload does the same.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Builds the intent for this screen; the constructor used records which fragment, if any, should
   * receive the result.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<PortalAppOrganizationsActivity_.IntentBuilder_>
  {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PortalAppOrganizationsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PortalAppOrganizationsActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), PortalAppOrganizationsActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Picks the starter in a fixed order: support fragment, then platform fragment, then an
     * Activity context. A plain Context has no result channel, so it starts the activity normally
     * and requestCode is not used.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stores the title under the same key that injectExtras_ looks for.
     */
    public PortalAppOrganizationsActivity_.IntentBuilder_ title(String title) {
      return super.extra("title", title);
    }

  }

  public static PortalAppOrganizationsActivity_.IntentBuilder_ intent(Context context) {
    return new PortalAppOrganizationsActivity_.IntentBuilder_(context);
  }

  public static PortalAppOrganizationsActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new PortalAppOrganizationsActivity_.IntentBuilder_(fragment);
  }

  public static PortalAppOrganizationsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new PortalAppOrganizationsActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup is cast to the field's type. An id missing from the layout gives null from
    // findViewById, and that null is stored in the field.
    organizationsList = ((RecyclerView) hasViews.internalFindViewById(R.id.organizationsList));
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.orgSelectorToolbar));
    container = ((FrameLayout) hasViews.internalFindViewById(R.id.organizationSelectorMainContainer));
    containerBackground = ((LinearLayout) hasViews.internalFindViewById(R.id.organizationSelectorBackground));
    progressIndicator = ((MaterialProgressBar) hasViews.internalFindViewById(R.id.orgSelectorProgress));
    // Runs only after all five views are assigned, so the hook can use them.
    afterViewsOrganizationSelectorActivity();
  }

  /**
   * Only overwrites title when the key is present. Without extras or without the key, title keeps
   * whatever value it had, for example the one from an earlier intent.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(TITLE_EXTRA)) {
        title = extras_.getString(TITLE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reading the extras keeps title in step with the newest intent.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void showProgress() {
    // Runs directly on the main thread. From any other thread the call is posted to the main
    // thread with no delay, so it returns before the view changes.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showProgress();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          PortalAppOrganizationsActivity_.super.showProgress();
        }
      }, 0);
    }
  }

  @Override
  public void hideProgress() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.hideProgress();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          PortalAppOrganizationsActivity_.super.hideProgress();
        }
      }, 0);
    }
  }

  @Override
  protected void removeOrganization(final SavedOrganization organization) {
    // The removal runs as a background task, so callers return at once and must not expect the
    // organization to be gone yet. Any exception is handed to the default uncaught exception
    // handler, which on Android normally ends the process.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PortalAppOrganizationsActivity_.super.removeOrganization(organization);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
