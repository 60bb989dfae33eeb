/*
 * Wires WebFragment into the fragment lifecycle and splits its page loading across threads.
 * onCreate injects the title and orientation arguments and four beans. onViewCreated binds the web
 * view and runs the base and WebFragment after-views hooks; the latter calls handleUrl. handleUrl
 * is moved to a background executor, where WebFragment reads the access token and language. Its
 * call to loadUrl is then brought back to the main thread, where the web view is touched.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.TokenProvider_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of WebFragment that injects its beans and arguments, binds the web view, loads pages on
 * the UI thread and picks their headers in the background. Create it with builder().
 */
public final class WebFragment_
    extends WebFragment
    implements HasViews, OnViewChangedListener
{

    public static final String TITLE_ARG = "title";
    /**
     * When the builder never sets this key, disableOrientationDetection keeps its default of
     * false.
     */
    public static final String DISABLE_ORIENTATION_DETECTION_ARG = "disableOrientationDetection";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers the fragment on it, then
        // the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the web layout only when the base class returned no view.
            contentView_ = inflater.inflate(R.layout.fragment_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With webView null, a loadUrl task still queued from a background handleUrl returns
        // without loading, since WebFragment.loadUrl checks for it.
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        tokenProvider = TokenProvider_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebFragment_.FragmentBuilder_ builder() {
        return new WebFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        afterViewsContentFragmentBase();
        // afterViewsWebFragment configures webView and starts the first load, so it must run after
        // the line above binds the view and after the base hook.
        afterViewsWebFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A present key always overwrites the field. For example, openUrl builds the fragment
            // without a title argument and then calls setTitle; with no title key here, that title
            // is kept.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(DISABLE_ORIENTATION_DETECTION_ARG)) {
                disableOrientationDetection = args_.getBoolean(DISABLE_ORIENTATION_DETECTION_ARG);
            }
        }
    }

    @Override
    protected void loadUrl(final String url) {
        // A link tap calls handleUrl on the main thread, which moves to a background thread and
        // calls this from there, so the load is posted back to the UI thread. A call already on
        // the main thread loads at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadUrl(url);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    WebFragment_.super.loadUrl(url);
                }
            }, 0L);
        }
    }

    @Override
    protected void handleUrl(final String url) {
        // Returns at once to the after-views hook or the link handler that called it; the token
        // and language lookups then run off the main thread. Any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    WebFragment_.super.handleUrl(url);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WebFragment_.FragmentBuilder_, WebFragment>
    {

        @Override
        public WebFragment build() {
            WebFragment_ fragment_ = new WebFragment_();
            // The builder's bundle, holding any title and orientation flag, becomes the arguments
            // that onCreate injects.
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public WebFragment_.FragmentBuilder_ disableOrientationDetection(boolean disableOrientationDetection) {
            args.putBoolean(DISABLE_ORIENTATION_DETECTION_ARG, disableOrientationDetection);
            return this;
        }
    }
}

