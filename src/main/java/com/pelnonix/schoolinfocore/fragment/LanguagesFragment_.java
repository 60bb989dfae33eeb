/*
 * Connects LanguagesFragment to the AndroidAnnotations runtime in the same order as the home
 * screen. onCreate reads the title argument and takes the beans from the activity before the base
 * onCreate runs. onViewCreated then triggers onViewChanged, which binds the list and its refresh
 * layout from the generic list layout and calls the base hook before the languages hook.
 * changeLanguage hands its work to BackgroundExecutor and returns at once. onChangeLanguageDone
 * runs directly on the main thread and is posted there from any other thread. onDestroyView clears
 * the root view and both view fields.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LanguagesAdapter_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LanguagesFragment that injects its beans and the title argument, binds the list views
 * and runs the language change in the background.
 */
public final class LanguagesFragment_
    extends LanguagesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by FragmentBuilder_.title and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Notifier owned by this fragment; init_ registers the fragment in it and onViewCreated fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration in init_ goes to it; the previous one
        // is restored once the base onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null while there is no root view, before onCreateView or after onDestroyView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Only used when the base class returns no view; attachToRoot is false because the
            // fragment manager attaches the view.
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    /**
     * Clearing the view fields lets the destroyed views be released; code running later must
     * expect nulls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        refreshLayout = null;
    }

    /**
     * Needs an attached activity, because getActivity() supplies the context for every bean
     * lookup.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The title is set before any bean is fetched.
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        startupService = StartupService_.getInstance_(getActivity());
        languagesAdapter = LanguagesAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, after the base onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LanguagesFragment_.FragmentBuilder_ builder() {
        return new LanguagesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        // Both view fields are bound before either hook runs, base hook first.
        afterViewsContentFragmentBase();
        afterViewsLanguagesFragment();
    }

    /**
     * Without arguments or without the key, title keeps its previous value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void onChangeLanguageDone() {
        // On the main thread the base method runs directly; otherwise it is queued on the UI
        // thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onChangeLanguageDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LanguagesFragment_.super.onChangeLanguageDone();
                }
            }, 0L);
        }
    }

    @Override
    protected void changeLanguage(final String newSelectedLanguageGTranCode) {
        // The language code is captured final and passed to the base method on a background
        // thread; this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LanguagesFragment_.super.changeLanguage(newSelectedLanguageGTranCode);
                } catch (final Throwable e) {
                    // Any throwable is forwarded to the default uncaught exception handler instead
                    // of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LanguagesFragment_.FragmentBuilder_, LanguagesFragment>
    {

        @Override
        public LanguagesFragment build() {
            // Building the subclass is what gets the title injected and the views bound.
            LanguagesFragment_ fragment_ = new LanguagesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LanguagesFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

