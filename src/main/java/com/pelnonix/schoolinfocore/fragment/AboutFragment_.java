/*
 * Connects AboutFragment to its runtime. During onCreate it reads the title argument and fetches
 * the tracker, organization, theme and configuration services. Once the view exists it finds the
 * About views, wires the e-mail button, then runs the base setup followed by the About setup. When
 * the view is destroyed it clears those fields again.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of AboutFragment that injects its beans and the title argument, binds the About views
 * and the e-mail button. Create it with builder().
 */
public final class AboutFragment_
    extends AboutFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes the title under this key and injectFragmentArguments_ reads it back, so
     * both sides must use the same key.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Collects the listener registered in init_ and later tells it that the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in so the registration in init_ lands on it, and the previous
        // one is restored after super.onCreate; the four steps must stay in this order.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null when there is no view, which is why onViewChanged checks the button before
        // wiring it.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the parent supplies no view, and it is not attached
            // to the container.
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and every bound field means a fragment kept after its view is gone
        // holds no old widgets.
        contentView_ = null;
        aboutContainer = null;
        aboutAppName = null;
        aboutVersion = null;
        aboutOrganizationName = null;
        aboutEmail = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Beans and the title are injected here, before super.onCreate runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts view binding only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        aboutContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.aboutContainer));
        aboutAppName = ((TextView) hasViews.internalFindViewById(R.id.aboutAppName));
        aboutVersion = ((TextView) hasViews.internalFindViewById(R.id.aboutVersion));
        aboutOrganizationName = ((TextView) hasViews.internalFindViewById(R.id.aboutOrganizationName));
        aboutEmail = ((Button) hasViews.internalFindViewById(R.id.aboutEmail));
        // A click listener is attached only if the layout contains the e-mail button.
        if (aboutEmail != null) {
            aboutEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutFragment_.this.aboutEmailClick();
                }
            });
        }
        // The base setup runs before the About setup, and both run after all fields are bound.
        afterViewsContentFragmentBase();
        afterViewsAboutFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no title key, title keeps its current value.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AboutFragment_.FragmentBuilder_, AboutFragment>
    {

        @Override
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            // Arguments are attached to a new instance before it is returned, so init_ can read
            // the title.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AboutFragment_.FragmentBuilder_ title(String title) {
            // A null title is stored under the key and read back as null.
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

