/*
 * Subclass of InfoPageFragment that wires in its dependencies, arguments, views and threading
 * along the Android fragment lifecycle. onCreate fills the argument fields and service singletons
 * before the superclass runs. onCreateView keeps the root view, and onViewCreated then binds the
 * web view and runs the after-views hooks. createHtml is moved onto a background executor and
 * loadInfoPageToWebView onto the main thread, so each superclass body runs on the thread it needs,
 * while FragmentBuilder_ packs the title and page id into the bundle that onCreate reads back.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoPageFragment_ extends InfoPageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; renaming one side
     * alone would leave the field at its default.
     */
    public final static String TITLE_ARG = "title";
    public final static String INFO_PAGE_ID_ARG = "infoPageId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ goes to whichever notifier is current, so this
        // fragment's notifier is swapped in first and the previous one restored afterwards,
        // keeping registrations from different fragments apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that arguments and services are already set when the
        // superclass starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView no root view is held, so every lookup yields
        // null then.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null view from the superclass wins; otherwise the layout is inflated without
        // attaching, because the fragment manager adds it to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_info_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the hierarchy be freed while the fragment object lives
        // on, for example on the back stack; the next onViewCreated binds them again.
        contentView_ = null;
        infoPageWebView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        webService = WebService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InfoPageFragment_.FragmentBuilder_ builder() {
        return new InfoPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The web view is bound before both after-views hooks run, base hook first, so they can
        // use it.
        infoPageWebView = (WebView) hasViews.internalFindViewById(R.id.infoPageWebView);
        this.afterViewsContentFragmentBase();
        this.infoPageFragmentAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or a missing key, title and infoPageId keep their current values.
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
            if (args.containsKey(INFO_PAGE_ID_ARG)) {
                infoPageId = args.getInt(INFO_PAGE_ID_ARG);
            }
        }
    }

    @Override
    protected void loadInfoPageToWebView(final String htmlData) {
        // On the main thread the WebView is touched directly; from any other thread the call is
        // posted to the main thread with zero delay and this method returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadInfoPageToWebView(htmlData);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    InfoPageFragment_.super.loadInfoPageToWebView(htmlData);
                }

            }, 0L);
        }
    }

    @Override
    protected void createHtml(final String cssFileName) {
        // Every call is queued on the background executor, so the caller returns before the HTML
        // is built; any throwable is passed to the default uncaught handler rather than vanishing
        // inside the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InfoPageFragment_.super.createHtml(cssFileName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InfoPageFragment_.FragmentBuilder_, InfoPageFragment>
    {


        @Override
        public InfoPageFragment build() {
            // The builder's bundle becomes the fragment's arguments, which onCreate later reads
            // through injectFragmentArguments_.
            InfoPageFragment_ fragment_ = new InfoPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InfoPageFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public InfoPageFragment_.FragmentBuilder_ infoPageId(int infoPageId) {
            args.putInt(INFO_PAGE_ID_ARG, infoPageId);
            return this;
        }

    }

}
