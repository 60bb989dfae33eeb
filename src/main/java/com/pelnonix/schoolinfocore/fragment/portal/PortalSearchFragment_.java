/*
 * Subclass of PortalSearchFragment that supplies its lifecycle wiring. onCreate injects the theme
 * service and adapter and registers for view-change callbacks, onCreateView inflates
 * fragment_portal_search when the parent returns no view, and onViewCreated leads to
 * onViewChanged, which binds the view fields, attaches click handlers and finally calls
 * afterViewsPortalSearchFragment. The UI-updating overrides run the parent body directly on the
 * main thread and post it there from any other thread, while searchApps always moves the parent
 * body onto a background executor. Instances come from builder(), and onDestroyView drops every
 * view reference.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalSearchFragment_
    extends PortalSearchFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView; lookups in internalFindViewById depend on it, so they
     * yield null before the view exists and after onDestroyView clears it.
     */
    private View contentView_;
    /**
     * Owned by this fragment. onCreate installs it as the current notifier, so the registration in
     * init_ is recorded here rather than on another component's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only for the duration of init_ and super.onCreate,
        // then restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null instead of throwing when no view exists yet. The cast is unchecked, so asking
     * for the wrong view type fails later at the caller with a ClassCastException.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes priority. The fallback inflates without attaching (false)
        // because the framework attaches whatever view is returned here to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_portal_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's onDestroyView runs first, so it can still reach the views before these
        // references are cleared.
        super.onDestroyView();
        contentView_ = null;
        searchView = null;
        searchNearbySchoolsButton = null;
        portalListView = null;
        organizationContainerScrollView = null;
        headerImage = null;
        logoImage = null;
        organizationName = null;
        organizationAddress = null;
        organizationCountry = null;
        isThisYourOrganizationText = null;
        yesButton = null;
        noButton = null;
        helpView = null;
    }

    /**
     * Runs before super.onCreate, so appThemeService and portalAdapter are already set when the
     * parent's onCreate body executes.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
        portalAdapter = PortalAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs first, so the view fields are still unbound inside it.
        // This notification binds them and then reaches afterViewsPortalSearchFragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the inflated layout. Fields are
        // assigned regardless, but listeners below are attached only behind null checks.
        searchView = ((SearchView) hasViews.internalFindViewById(R.id.portalSearchView));
        searchNearbySchoolsButton = ((Button) hasViews.internalFindViewById(R.id.searchNearbySchoolsButton));
        portalListView = ((RecyclerView) hasViews.internalFindViewById(R.id.portalListView));
        organizationContainerScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.singleOrganizationContainerScrollView));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationHeaderImage));
        logoImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationLogo));
        organizationName = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationName));
        organizationAddress = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationAddress));
        organizationCountry = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationCountry));
        isThisYourOrganizationText = ((TextView) hasViews.internalFindViewById(R.id.isThisYourOrganizationText));
        yesButton = ((Button) hasViews.internalFindViewById(R.id.portalSearchYesButton));
        noButton = ((Button) hasViews.internalFindViewById(R.id.portalSearchNoButton));
        helpView = ((LinearLayout) hasViews.internalFindViewById(R.id.portalHelpView));
        // The try-again and help-us views are not kept as fields; they only receive click
        // handlers.
        View _view = hasViews.internalFindViewById(R.id.portalTryAgainButton);
        View _view_1 = hasViews.internalFindViewById(R.id.portalHelpUsButton);
        if (searchNearbySchoolsButton!= null) {
            searchNearbySchoolsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSearchNearbySchoolsClick();
                }

            }
            );
        }
        if (yesButton!= null) {
            yesButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onYesClick();
                }

            }
            );
        }
        if (noButton!= null) {
            noButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNoClick();
                }

            }
            );
        }
        if (_view!= null) {
            _view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTryAgainClick();
                }

            }
            );
        }
        if (_view_1 != null) {
            _view_1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onHelpUsClick();
                }

            }
            );
        }
        // Called last, so the after-views hook sees every field bound and every listener attached.
        afterViewsPortalSearchFragment();
    }

    @Override
    public void setupSearchNearbyButton() {
        // On the main thread the parent runs synchronously. From any other thread the work is
        // posted with no delay, so the caller returns before the UI changes.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.setupSearchNearbyButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalSearchFragment_ .super.setupSearchNearbyButton();
                }

            }, 0L);
        }
    }

    @Override
    protected void hideAll() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.hideAll();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalSearchFragment_ .super.hideAll();
                }

            }, 0L);
        }
    }

    @Override
    protected void showList(final List<PortalAppModel> apps) {
        // The list reference is captured by the posted runnable, so the parent's showList receives
        // the same list object the caller passed.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showList(apps);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalSearchFragment_ .super.showList(apps);
                }

            }, 0L);
        }
    }

    @Override
    protected void showSingleOrganization(final PortalAppModel app) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showSingleOrganization(app);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalSearchFragment_ .super.showSingleOrganization(app);
                }

            }, 0L);
        }
    }

    @Override
    protected void showHelpView() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showHelpView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalSearchFragment_ .super.showHelpView();
                }

            }, 0L);
        }
    }

    @Override
    protected void searchApps(final String queryText) {
        // Always runs on the background executor, even when called from a background thread, so
        // the caller returns at once and any UI result must come back through the main-thread
        // overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PortalSearchFragment_.super.searchApps(queryText);
                } catch (Throwable e) {
                    // Any Throwable from the parent's search is handed to the process-wide default
                    // uncaught-exception handler, so it is not silently swallowed inside the
                    // executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Collects arguments in the inherited args bundle. build() returns this subclass typed as the
     * parent, so callers get the wiring above without naming it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PortalSearchFragment>
    {


        @Override
        public PortalSearchFragment build() {
            PortalSearchFragment_ fragment_ = new PortalSearchFragment_();
            // Arguments are attached at construction, before the fragment is added, which the
            // platform's Fragment requires.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
