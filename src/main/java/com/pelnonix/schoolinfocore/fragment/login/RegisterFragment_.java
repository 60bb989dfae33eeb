/*
 * Adds view binding, service injection and main-thread dispatch on top of the registration
 * fragment. onCreate makes this fragment's notifier current while init_ registers the fragment as
 * a listener and fetches the service singletons. onCreateView keeps the root view, and
 * onViewCreated fires the notifier; onViewChanged then looks up each view, hooks the back, next
 * and skip buttons, and runs the after-views setup. The navigation and error methods are
 * overridden so their base-class bodies run on the main thread, either at once or posted.
 * onDestroyView drops the root and every bound view.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterFragment_
        extends com.pelnonix.schoolinfocore.fragment.login.RegisterFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. It reaches this fragment's listener only because onCreate makes it
     * current while init_ registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view hierarchy. It is set in onCreateView and cleared in onDestroyView,
     * and every view lookup reads it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is static state shared by the whole process. Swapping in this
        // instance's notifier makes the registration in init_ land here, and the old one is kept
        // so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected services are already set before any
        // base-class onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so components created later register with their own.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no hierarchy. Every lookup then
        // yields null, and the null checks in onViewChanged skip the listeners.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A base class may supply its own view. The fragment_register layout is inflated only when
        // that call returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_register, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Super runs first so base-class teardown still sees the views. Nulling them afterwards
        // stops this fragment from holding on to the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        errorView = null;
        welcomeHeader = null;
        registerViewPager = null;
        nextButton = null;
        backButton = null;
        skipButton = null;
        bottomBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service is a shared instance obtained through the host activity, which is attached
        // while onCreate runs.
        apiClient = ApiClient_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so base-class view setup has finished. This calls onViewChanged on
        // this fragment, which binds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterFragment_.FragmentBuilder_ builder() {
        return new RegisterFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through internalFindViewById, so an id missing from the inflated layout
        // leaves its field null.
        errorView = hasViews.internalFindViewById(R.id.registerError);
        welcomeHeader = hasViews.internalFindViewById(R.id.registerWelcomeHeader);
        registerViewPager = hasViews.internalFindViewById(R.id.registerViewPager);
        nextButton = hasViews.internalFindViewById(R.id.registerNextButton);
        backButton = hasViews.internalFindViewById(R.id.registerBackButton);
        skipButton = hasViews.internalFindViewById(R.id.registerSkipButton);
        bottomBar = hasViews.internalFindViewById(R.id.registerBottomBar);
        // Listeners are attached only to buttons present in the layout, and clicks forward to the
        // base-class handlers.
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterFragment_.this.onBackClick();
                }
            });
        }
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterFragment_.this.onNextClick();
                }
            });
        }
        if (skipButton!= null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterFragment_.this.onSkipClick();
                }
            });
        }
        // Called last so the after-views logic sees every field bound and every listener in place.
        registerFragmentAfterViews();
    }

    @Override
    public void goToBasicInfo(){
        // On the main thread the base method runs synchronously. From any other thread it is
        // posted to the main thread with zero delay, so the caller returns before the navigation
        // happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToBasicInfo();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.goToBasicInfo();
                }
            }, 0L);
        }
    }

    @Override
    public void goToAddress(final boolean isIncoming){
        // Same dispatch as goToBasicInfo. isIncoming is final so the posted Runnable captures the
        // value passed at call time.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToAddress(isIncoming);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.goToAddress(isIncoming);
                }
            }, 0L);
        }
    }

    @Override
    public void goToStudentInfo(final boolean isIncoming){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToStudentInfo(isIncoming);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.goToStudentInfo(isIncoming);
                }
            }, 0L);
        }
    }

    @Override
    public void goToAdditionalInfo(final boolean isIncoming){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToAdditionalInfo(isIncoming);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.goToAdditionalInfo(isIncoming);
                }
            }, 0L);
        }
    }
    @Override
    public void goToPassword(){
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToPassword();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.goToPassword();
                }
            }, 0L);
        }

    }
    @Override
    protected void showError(final String message){
        // The message is captured when the task is posted, so text supplied by a background caller
        // is shown later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.showError(message);
                }
            }, 0L);
        }

    }
    @Override
    protected void clearError(){
        // Follows the same rule. A clear posted from a background thread can therefore run after a
        // showError made directly on the main thread, because only the posted call is deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegisterFragment_.super.clearError();
                }
            }, 0L);
        }

    }

    /**
     * Creates RegisterFragment_ instances carrying the argument bundle collected through the
     * inherited builder methods.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<RegisterFragment_.FragmentBuilder_, RegisterFragment>
    {

        @Override
        public RegisterFragment build() {
            RegisterFragment_ fragment_ = new RegisterFragment_();
            // Applied to a fresh instance, so the bundle is in place before any lifecycle method
            // can read it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
