/*
 * Extends MyProfileFragment with the AndroidAnnotations wiring for the profile screen. During
 * onCreate, this instance's notifier is installed while init_ reads the title argument, fetches
 * each service instance and registers this fragment as a view listener. onViewCreated then fires
 * that notifier, so onViewChanged binds every view, attaches the button click listeners and runs
 * the two after-views hooks in order. The UI-bound overrides are routed to the main thread, while
 * updateRole and init are sent to a background executor. onDestroyView drops all view references,
 * and builder() creates instances carrying the title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppReloadService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LoadingDialogService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.NeedToLoginView;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyProfileFragment_
  extends MyProfileFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Key read by injectFragmentArguments_; the builder's title() writes the same literal "title",
   * so both must stay equal.
   */
  public final static String TITLE_ARG = "title";
  /**
   * Per-instance notifier that collects the listener registered in init_ and is fired from
   * onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view held from onCreateView until onDestroyView; internalFindViewById depends on it being
   * set.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this instance's notifier so the registration in init_ lands on it; the previous
    // notifier is put back afterwards so other registrations are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so the services and title are already assigned when superclass
    // code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lookups before onCreateView or after onDestroyView return null instead of throwing.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only when the superclass supplies no view is fragment_my_profile inflated; attachToRoot is
    // false because the fragment manager attaches the view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_my_profile, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clearing the bound views keeps the fragment from holding a destroyed hierarchy; the next
    // onViewChanged binds them again.
    userName = null;
    firstNameEditor = null;
    lastNameEditor = null;
    roleButton = null;
    myProfileContainer = null;
    updateButton = null;
    logOutButton = null;
    changePassword = null;
    photoContainer = null;
    photoCropView = null;
    photoView = null;
    choosePhotoButton = null;
    loginView = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with whichever notifier is currently installed, which onCreate has set to
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // Each service comes from getInstance_ with the host activity as context, so this must run
    // while the fragment is attached, as it is inside onCreate.
    contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
    toaster = Toaster_.getInstance_(getActivity());
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
    loadingDialogService = LoadingDialogService_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
    appReloadService = AppReloadService_.getInstance_(getActivity());
    apiClient = ApiClient_.getInstance_(getActivity());
    roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(getActivity());
    preferencesManager = PreferencesManager_.getInstance_(getActivity());
    userProfileService = UserProfileService_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    appSettingsService = AppSettingsService_.getInstance_(getActivity());
    roleService = RoleService_.getInstance_(getActivity());
    contentRepository = ContentRepository_.getInstance_(getActivity());
    confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged for this fragment only after the superclass has finished its own
    // onViewCreated work.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static MyProfileFragment_.FragmentBuilder_ builder() {
    return new MyProfileFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A view whose id is absent from the layout comes back null, which is why each listener below
    // is attached only when its button exists.
    userName = ((TextView) hasViews.internalFindViewById(R.id.myProfileUserName));
    firstNameEditor = ((TextInputEditText) hasViews.internalFindViewById(R.id.myProfileFirstName));
    lastNameEditor = ((TextInputEditText) hasViews.internalFindViewById(R.id.myProfileLastName));
    roleButton = ((Button) hasViews.internalFindViewById(R.id.myProfileRoleButton));
    myProfileContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myProfileContainer));
    updateButton = ((Button) hasViews.internalFindViewById(R.id.myProfileUpdateButton));
    logOutButton = ((Button) hasViews.internalFindViewById(R.id.myProfileLogOutButton));
    changePassword = ((Button) hasViews.internalFindViewById(R.id.myProfileChangePasswordButton));
    photoContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.myProfilePhotoContainer));
    photoCropView = ((CropImageView) hasViews.internalFindViewById(R.id.myProfilePhotoCropper));
    photoView = ((ImageView) hasViews.internalFindViewById(R.id.myProfilePhoto));
    choosePhotoButton = ((Button) hasViews.internalFindViewById(R.id.myProfileChoosePhotoButton));
    loginView = ((NeedToLoginView) hasViews.internalFindViewById(R.id.loginView));
    if (roleButton != null) {
      roleButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyProfileFragment_.this.onRoleButtonClick();
        }
      });
    }
    if (choosePhotoButton != null) {
      choosePhotoButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyProfileFragment_.this.onChoseProfilePhotoButtonClick();
        }
      });
    }
    if (updateButton != null) {
      updateButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyProfileFragment_.this.onUpdateProfileClick(view);
        }
      });
    }
    if (logOutButton != null) {
      logOutButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyProfileFragment_.this.onLogOutButtonClick(view);
        }
      });
    }
    if (changePassword != null) {
      changePassword.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyProfileFragment_.this.onChangePasswordButtonClick(view);
        }
      });
    }
    // The base-class hook runs before the profile-specific one, and both run only after every view
    // and listener is in place.
    afterViewsContentFragmentBase();
    myProfileAfterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // With no arguments, or without the key, title keeps whatever value it already had.
    if (args_!= null) {
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
    }
  }

  @Override
  protected void disableButtons() {
    // On the main thread the superclass runs at once; from any other thread it is posted to the UI
    // thread with zero delay, so the call returns before the work happens. The overrides that
    // follow use the same routing.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.disableButtons();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MyProfileFragment_.super.disableButtons();
        }
      }, 0);
    }
  }

  @Override
  protected void initForLogin() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.initForLogin();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MyProfileFragment_.super.initForLogin();
        }
      }, 0);
    }
  }

  @Override
  protected void initForProfile() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.initForProfile();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MyProfileFragment_.super.initForProfile();
        }
      }, 0);
    }
  }

  @Override
  protected void setupProfileView(final UserProfileModel p) {
    // p is final so the posted runnable can capture it and pass the same object to the superclass.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setupProfileView(p);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MyProfileFragment_.super.setupProfileView(p);
        }
      }, 0);
    }
  }

  @Override
  protected void showChangePasswordDialog() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showChangePasswordDialog();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MyProfileFragment_.super.showChangePasswordDialog();
        }
      }, 0);
    }
  }

  @Override
  protected void closeChangePasswordDialog() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.closeChangePasswordDialog();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MyProfileFragment_.super.closeChangePasswordDialog();
        }
      }, 0);
    }
  }

  @Override
  protected void updateRole(final AppRole role) {
    // Always runs on a background thread and returns at once; any throwable goes to the default
    // uncaught-exception handler so it is not lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          MyProfileFragment_.super.updateRole(role);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void init() {
    // Same background routing as updateRole: callers get control back before the superclass init
    // has run.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          MyProfileFragment_.super.init();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Collects arguments in the args bundle inherited from FragmentBuilder and turns them into a
   * fragment instance.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<MyProfileFragment_.FragmentBuilder_, MyProfileFragment>
  {


    @Override
    public MyProfileFragment build() {
      // Creates the wired subclass rather than the base class, so the injection and view binding
      // above apply, and attaches the arguments before the fragment is added.
      MyProfileFragment_ fragment_ = new MyProfileFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public MyProfileFragment_.FragmentBuilder_ title(String title) {
      args.putString("title", title);
      return this;
    }
  }
}
