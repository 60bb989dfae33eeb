/*
 * Connects the student-info fragment to the Android lifecycle. onCreate injects the theme service
 * and organization manager while this fragment's notifier is briefly the current one, so the
 * fragment is registered for view notifications. onCreateView supplies the layout, and
 * onViewCreated sends the notification, whose onViewChanged binds the name field, the spinner, its
 * label and its error text. It then runs the superclass's after-views setup, which needs both
 * services and all four views. onDestroyView clears those view fields.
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

public final class RegisterStudentInfoFragment_
    extends RegisterStudentInfoFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must precede init_, since registration goes to whichever notifier is current;
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Both services are injected before super.onCreate; unlike the basic-info fragment, no
        // after-inject hook is run here.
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
        // The layout is inflated only when the superclass returns no view; false leaves attaching
        // the view to the fragment framework.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_register_student_info, previousContentView_group, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The four view fields stay null from here until the next onViewChanged, so validate and
        // fillRegistrationParams cannot be used in between.
        super.onDestroyView();
        contentView_ = null;
        studentName = null;
        relationshipToStudent = null;
        relationshipToStudentLabel = null;
        relationshipToStudentError = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
        // Both services must be set here because the after-views setup reads the registration
        // options through organizationManager.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent after super so the stored content view is ready for the lookups in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        studentName = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerStudentName));
        relationshipToStudent = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.registerRelationshipToStudent));
        relationshipToStudentLabel = ((TextView) hasViews.internalFindViewById(R.id.registerRelationshipToStudentLabel));
        relationshipToStudentError = ((TextView) hasViews.internalFindViewById(R.id.registerRelationshipToStudentError));
        // Setup runs only after all four fields are bound; an id missing from the layout leaves
        // its field null, and the setup then fails on that view.
        afterViewsRegisterStudentInfoFragment();
    }

    /**
     * Builds this subclass so the wiring above is present; the builder's argument bundle becomes
     * the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterStudentInfoFragment>
    {


        @Override
        public RegisterStudentInfoFragment build() {
            RegisterStudentInfoFragment_ fragment_ = new RegisterStudentInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
