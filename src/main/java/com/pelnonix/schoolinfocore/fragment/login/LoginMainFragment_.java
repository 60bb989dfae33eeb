/*
 * Connects the login screen in LoginMainFragment to the Android fragment lifecycle. onCreate
 * registers the fragment for view-change callbacks and looks up every service from the host
 * activity. onCreateView supplies the root view, and onViewCreated then binds each widget field,
 * attaches click handlers and runs the after-views hook. The UI-facing overrides (toggleControls,
 * clearError, showError) move work onto the main thread, and startLogin runs on a background
 * executor. onDestroyView drops every view reference, and a nested builder creates instances that
 * carry arguments.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.SignInButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LoadingDialogService_;
import com.pelnonix.schoolinfocore.service.LoginService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginMainFragment_
    extends LoginMainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment. onCreate makes it the current static notifier so that init_
     * registers on it, and onViewCreated fires it once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, which makes
     * internalFindViewById return null in those periods.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whatever notifier was current. Restoring it afterwards limits
        // this fragment's registration to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the service fields are already set when the base class's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Unchecked cast. If a caller assigns the result to an incompatible type, a
        // ClassCastException is thrown at that assignment, not here.
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. Only when it returns null is fragment_login_main
        // inflated, with attachToRoot false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, every bound widget field is nulled so the fragment holds no
        // destroyed views. Code that runs later sees these fields as null.
        contentView_ = null;
        loginButton = null;
        skipButton = null;
        bottomSection = null;
        helpButton = null;
        bottomSeparator = null;
        forgotPasswordButton = null;
        mySchoolsButton = null;
        loginWithCleverButton = null;
        registerButton = null;
        username = null;
        password = null;
        loginError = null;
        googleSignInButton = null;
        externalAuthContainer = null;
        registerText = null;
        orText = null;
    }

    /**
     * Each service comes from its getInstance_ with the current activity, so this must run while
     * the fragment is attached and getActivity() is non-null.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        loginService = LoginService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        loadingDialogService = LoadingDialogService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, which is this fragment, so
        // binding happens only after super.onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id. The click handlers below are
        // attached only to widgets that were found.
        loginButton = ((Button) hasViews.internalFindViewById(R.id.loginLoginButton));
        skipButton = ((Button) hasViews.internalFindViewById(R.id.loginSkipButton));
        bottomSection = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomSection));
        helpButton = ((Button) hasViews.internalFindViewById(R.id.loginHelpButton));
        // bottomSeparator is bound as a plain View, with no cast.
        bottomSeparator = hasViews.internalFindViewById(R.id.loginBottomSeparator);
        forgotPasswordButton = ((Button) hasViews.internalFindViewById(R.id.loginForgotPasswordButton));
        mySchoolsButton = ((Button) hasViews.internalFindViewById(R.id.loginMySchoolsButton));
        loginWithCleverButton = ((ImageButton) hasViews.internalFindViewById(R.id.loginLoginWithCleverButton));
        registerButton = ((Button) hasViews.internalFindViewById(R.id.loginRegisterButton));
        username = ((AppCompatEditText) hasViews.internalFindViewById(R.id.loginUsername));
        password = ((AppCompatEditText) hasViews.internalFindViewById(R.id.loginPassword));
        loginError = ((TextView) hasViews.internalFindViewById(R.id.loginError));
        googleSignInButton = ((SignInButton) hasViews.internalFindViewById(R.id.googleSignInButton));
        externalAuthContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.loginExternalAuthContainer));
        registerText = ((TextView) hasViews.internalFindViewById(R.id.loginRegisterText));
        orText = ((TextView) hasViews.internalFindViewById(R.id.loginOrText));
        if (loginButton!= null) {
            loginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.onLoginClick();
                }

            }
            );
        }
        if (loginWithCleverButton!= null) {
            loginWithCleverButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.loginWithCleverClick();
                }

            }
            );
        }
        if (googleSignInButton!= null) {
            googleSignInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.googleSignInClick();
                }

            }
            );
        }
        if (skipButton!= null) {
            skipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.onSkipLoginClick();
                }

            }
            );
        }
        if (helpButton!= null) {
            helpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.onHelpClick();
                }

            }
            );
        }
        if (forgotPasswordButton!= null) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.onForgotPasswordClick();
                }

            }
            );
        }
        if (mySchoolsButton!= null) {
            mySchoolsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.onMySchoolsClick();
                }

            }
            );
        }
        if (registerButton!= null) {
            registerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMainFragment_.this.onRegisterClick();
                }

            }
            );
        }
        // Called last, after every view field is bound and every listener attached, so the base
        // class's setup can rely on both.
        loginMainFragmentAfterViews();
    }

    @Override
    protected void toggleControls(final boolean enabled) {
        // On the main thread the base method runs at once. From any other thread it is posted with
        // zero delay, so it runs later and the caller does not wait for the UI change.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.toggleControls(enabled);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginMainFragment_.super.toggleControls(enabled);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void clearError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginMainFragment_.super.clearError();
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showError(final String message) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginMainFragment_.super.showError(message);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void startLogin() {
        // Returns immediately; the base startLogin runs on a background thread with an empty id,
        // zero delay and an empty serial key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginMainFragment_.super.startLogin();
                } catch (Throwable e) {
                    // A throwable from the base method is passed to the default uncaught-exception
                    // handler rather than disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder whose args bundle comes from FragmentBuilder. build() always returns this subclass,
     * so the lifecycle wiring above applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginMainFragment>
    {


        @Override
        public LoginMainFragment build() {
            LoginMainFragment_ fragment_ = new LoginMainFragment_();
            // The arguments are attached before the fragment is returned, so the fragment can read
            // them once it is created.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
