/*
 * Connects the additional-info registration fragment to its layout, services and views. onCreate
 * makes this instance's notifier current so init_ can register the fragment and fetch the theme
 * and organization services. onViewCreated fires the notifier, and its onViewChanged binds the
 * spinner and label fields and then runs the after-views setup. onDestroyView clears the root and
 * those fields, and the nested builder creates instances with an argument bundle.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterAdditionalInfoFragment_
        extends com.pelnonix.schoolinfocore.fragment.login.register.RegisterAdditionalInfoFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made the static current one only for the duration of init_
        // and super.onCreate, so the registration in init_ reaches it. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any binding made at those
        // times yields null fields.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the base class supplies no view. It is not attached to the
            // container, because the fragment manager does that.
            contentView_ = inflater.inflate(R.layout.fragment_register_additional_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // After this, calling fillRegistrationParams throws a NullPointerException instead of
        // reading a destroyed spinner.
        preferredLanguage = null;
        preferredLanguageLabel = null;
        maritalStatus = null;
        maritalStatusLabel = null;
        householdIncome = null;
        householdIncomeLabel = null;
        registeredToVote = null;
        registeredToVoteLabel = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the binding and spinner setup in onViewChanged follow any base-class
        // view work.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterAdditionalInfoFragment_.FragmentBuilder_ builder() {
        return new RegisterAdditionalInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no null checks here. Unless the fragment is paused, the setup calls
        // setVisibility on every one of these fields, so each id must exist in the layout.
        preferredLanguage = hasViews.internalFindViewById(R.id.registerPreferredLanguage);
        preferredLanguageLabel = hasViews.internalFindViewById(R.id.registerPreferredLanguageLabel);
        maritalStatus = hasViews.internalFindViewById(R.id.registerMaritalStatus);
        maritalStatusLabel = hasViews.internalFindViewById(R.id.registerMaritalStatusLabel);
        householdIncome = hasViews.internalFindViewById(R.id.registerHouseholdIncome);
        householdIncomeLabel = hasViews.internalFindViewById(R.id.registerHouseholdIncomeLabel);
        registeredToVote = hasViews.internalFindViewById(R.id.registerRegisteredToVote);
        registeredToVoteLabel = hasViews.internalFindViewById(R.id.registerRegisteredToVoteLabel);
        // Called only after all eight fields are assigned, since the setup reads them.
        afterViewsRegisterAdditionalInfoFragment();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<RegisterAdditionalInfoFragment_.FragmentBuilder_, RegisterAdditionalInfoFragment>
    {

        @Override
        public RegisterAdditionalInfoFragment build() {
            RegisterAdditionalInfoFragment_ fragment_ = new RegisterAdditionalInfoFragment_();
            // The builder's collected arguments are attached to the new instance before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
