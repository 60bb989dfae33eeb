/*
 * Supplies CleverLoginFragment's services and web view, and runs its setup in lifecycle order.
 * onCreate makes this fragment's notifier current while init_ registers the listener and fetches
 * the five services. onCreateView then keeps the root view. onViewCreated fires onViewChanged,
 * which finds the web view and calls afterViewsCleverLoginFragment, where the web view is
 * configured and Clever sign-in starts if the page is visible. onDestroyView clears webView, and
 * the base class's visibility handling checks for that null before it loads anything.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CleverLoginFragment that injects its beans and binds the web view.
 * LoginFragmentAdapter creates it with builder().
 */
public final class CleverLoginFragment_
    extends CleverLoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this fragment's listener during onCreate and calls it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to the current notifier, so this one is swapped in for init_ and the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The services are set before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null without a root view, so a lookup made outside the view's lifetime finds nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_clever_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With webView null, setUserVisibleHint skips startCleverLogin and goBack returns false.
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every service is fetched with the hosting activity as its context.
        apiClient = ApiClient_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow the base onViewCreated; it triggers onViewChanged with this fragment as the
        // view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CleverLoginFragment_.FragmentBuilder_ builder() {
        return new CleverLoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the id is absent from the layout, and afterViewsCleverLoginFragment would then
        // fail when it reaches the web view's settings.
        webView = ((WebView) hasViews.internalFindViewById(R.id.cleverLoginWebView));
        afterViewsCleverLoginFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CleverLoginFragment_.FragmentBuilder_, CleverLoginFragment>
    {

        @Override
        public CleverLoginFragment build() {
            // Builds this subclass, so the injection above happens, and passes on the builder's
            // arguments.
            CleverLoginFragment_ fragment_ = new CleverLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

