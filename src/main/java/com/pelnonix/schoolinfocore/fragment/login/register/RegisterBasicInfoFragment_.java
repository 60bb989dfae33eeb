/*
 * Connects the registration basic-info fragment to the Android lifecycle. onCreate injects a
 * location manager and two service instances and runs the after-inject hook. onCreateView supplies
 * the layout, and onViewCreated triggers onViewChanged, which binds six views and then runs the
 * superclass's after-views hook. A per-instance notifier links these steps, because init_
 * registers this fragment while that notifier is briefly the current one. onDestroyView drops
 * every view reference, and location requests are forwarded to the superclass on the UI thread.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterBasicInfoFragment_
    extends RegisterBasicInfoFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Per-fragment notifier; the listener registered during onCreate receives the notification
     * sent from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must happen before init_, because registerOnViewChangedListener adds to
        // whichever notifier is current. Restoring the previous one afterwards keeps other
        // components' registrations on their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and the after-inject hook run before super.onCreate, so the superclass's
        // onCreate already sees the injected fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks up views in the content view created by {@link #onCreateView}, or returns null if there is none.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup previousContentView_group, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, previousContentView_group, savedInstanceState);
        // The layout is inflated only when the superclass returns no view; passing false leaves
        // attaching the view to the fragment framework.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_register_basic_info, previousContentView_group, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after super so the superclass's teardown can still reach them; they
        // stay null until the next onViewChanged rebinds them.
        super.onDestroyView();
        contentView_ = null;
        firstName = null;
        lastName = null;
        phoneNumber = null;
        roleSelector = null;
        roleSelectorLabel = null;
        roleSelectorError = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Relies on getActivity() being non-null, which holds in onCreate because the fragment is
        // attached by then.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        afterInjectRegisterBasicInfoFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent after super so the content view is fully in place before the fields are looked up
        // through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        firstName = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerFirstName));
        lastName = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerLastName));
        phoneNumber = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerPhoneNumber));
        roleSelector = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.registerRoleSelector));
        roleSelectorLabel = ((TextView) hasViews.internalFindViewById(R.id.registerRoleSelectorLabel));
        roleSelectorError = ((TextView) hasViews.internalFindViewById(R.id.registerRoleError));
        // The hook runs only after all six fields are assigned; an id absent from the layout
        // leaves its field null.
        afterViewsRegisterBasicInfoFragment();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // Whatever thread calls requestLocation, the superclass body runs on the UI thread, queued
        // with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterBasicInfoFragment_.super.requestLocation();
            }
        }, 0L);

    }

    /**
     * build returns this subclass rather than the plain fragment, so the lifecycle wiring above is
     * present in every built instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterBasicInfoFragment>
    {


        @Override
        public RegisterBasicInfoFragment build() {
            RegisterBasicInfoFragment_ fragment_ = new RegisterBasicInfoFragment_();
            // args is the bundle the builder has accumulated, and it becomes the new fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
