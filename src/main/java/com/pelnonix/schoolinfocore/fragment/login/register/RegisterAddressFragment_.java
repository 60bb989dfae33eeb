/*
 * Subclass of RegisterAddressFragment that carries out the injection and view binding its
 * annotations ask for. onCreate installs this instance's OnViewChangedNotifier while init_
 * registers the fragment as listener and fetches the two services, then restores the previous
 * notifier. onCreateView keeps the root view in contentView_; onViewCreated then fires the
 * notifier, so onViewChanged looks up each view by id and calls afterViewsRegisterAddressFragment.
 * onDestroyView drops all view references, and FragmentBuilder_ creates instances with arguments.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterAddressFragment_ extends RegisterAddressFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view used for id lookups; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this fragment's own
        // notifier. Restoring the previous notifier afterwards keeps other registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Entry point for creating the fragment with arguments through FragmentBuilder_.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made while no view exists return null instead of throwing.
        return (contentView_== null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is preferred. The layout is inflated only as a fallback, with
        // attachToRoot false because the fragment's container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_register_address, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view and widget fields releases the destroyed hierarchy; the fields stay
        // null until the next onViewChanged.
        contentView_ = null;
        addressLine = null;
        addressZip = null;
        addressCity = null;
        addressState = null;
        addressStateLabel = null;
        addressCountry = null;
        addressCountryLabel = null;
        countryError = null;
        stateError = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both services are obtained through the hosting activity during onCreate.
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification runs after the parent's onViewCreated, so the base class finishes its
        // own view setup first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addressLine = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerAddressLine));
        addressZip = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerAddressZip));
        addressCity = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerAddressCity));
        addressState = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.registerAddressState));
        addressStateLabel = ((TextView) hasViews.internalFindViewById(R.id.registerAddressStateLabel));
        addressCountry = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.registerAddressCountry));
        addressCountryLabel = ((TextView) hasViews.internalFindViewById(R.id.registerAddressCountryLabel));
        countryError = ((TextView) hasViews.internalFindViewById(R.id.registerCountryError));
        stateError = ((TextView) hasViews.internalFindViewById(R.id.registerStateError));
        // Called only after every field is assigned, so the setup code can use all the widgets.
        afterViewsRegisterAddressFragment();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RegisterAddressFragment> {


        @Override
        public RegisterAddressFragment build() {
            RegisterAddressFragment_ fragment_ = new RegisterAddressFragment_();
            // Carries the arguments collected by the builder into the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
