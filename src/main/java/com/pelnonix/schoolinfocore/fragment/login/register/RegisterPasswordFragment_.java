/*
 * Connects the registration password fragment to the Android lifecycle. onCreate injects the theme
 * service while this fragment's own notifier is the current one, which registers the fragment for
 * view notifications. onCreateView supplies the layout, and onViewCreated notifies the fragment,
 * whose onViewChanged binds the email and both password fields and then runs the superclass's
 * after-views theming. onDestroyView nulls those fields again, so validate and
 * fillRegistrationParams can only be used while a view exists.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterPasswordFragment_
    extends RegisterPasswordFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Per-fragment notifier; only listeners registered while it was current during onCreate are
     * called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first is what makes init_'s registration land on it; the
        // previous notifier is put back once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The theme service is injected before super.onCreate, so the superclass's onCreate
        // already has it.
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
        // The layout is inflated only when the superclass returns no view; false leaves attachment
        // to the fragment framework.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_register_password, previousContentView_group, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After this, email, password and confirmPassword are null until the next onViewChanged;
        // calling validate in that gap would dereference null.
        super.onDestroyView();
        contentView_ = null;
        email = null;
        password = null;
        confirmPassword = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent after super so internalFindViewById finds the content view stored by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        email = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerEmail));
        password = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerPassword));
        confirmPassword = ((AppCompatEditText) hasViews.internalFindViewById(R.id.registerConfirmPassword));
        // Theming runs only after all three fields are assigned, so it always sees the current
        // view's widgets.
        afterViewsRegisterPasswordFragment();
    }

    /**
     * Builds this subclass so the wiring above is present; the builder's argument bundle is
     * attached to the new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterPasswordFragment>
    {


        @Override
        public RegisterPasswordFragment build() {
            RegisterPasswordFragment_ fragment_ = new RegisterPasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
