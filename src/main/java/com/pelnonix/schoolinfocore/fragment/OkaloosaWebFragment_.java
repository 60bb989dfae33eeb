/*
 * Wires OkaloosaWebFragment into the AndroidAnnotations lifecycle. onCreate reads the title and
 * disableOrientationDetection arguments and obtains four service instances. onCreateView inflates
 * fragment_web when the parent supplies no view, and onViewCreated fires the notification that
 * binds webView and runs the parent's after-views hooks. loadUrl is forced onto the main thread
 * and handleUrl onto a background executor, so callers may invoke either from any thread.
 * Instances come from FragmentBuilder_, whose Bundle is what injectFragmentArguments_ reads back.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public final class OkaloosaWebFragment_
    extends OkaloosaWebFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_ and injectFragmentArguments_; if a key does not
     * match, the field silently keeps its default.
     */
    public final static String DISABLE_ORIENTATION_DETECTION_ARG = "disableOrientationDetection";
    public final static String TITLE_ARG = "title";
    /**
     * Root view kept from onCreateView. It is null before that call and after onDestroyView, and
     * internalFindViewById returns null during those windows.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration in init_ attaches to
        // it. The previous notifier is restored after super.onCreate so other components keep
        // their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so arguments and services are already in place when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; fragment_web is inflated only when the parent returns null.
        // attachToRoot is false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so the destroyed hierarchy is not retained; code touching webView
        // after this must expect null.
        contentView_ = null;
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        tokenProvider = TokenProvider_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the hierarchy exists. A fragment whose view is rebuilt, for
        // example on return from the back stack, is re-bound each time.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OkaloosaWebFragment_.FragmentBuilder_ builder() {
        return new OkaloosaWebFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // webView is bound before both hooks run, and the base hook runs before the web hook. A
        // layout without this id leaves webView null.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        afterViewsContentFragmentBase();
        afterViewsWebFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Null arguments or absent keys leave title and disableOrientationDetection at whatever
        // values the parent initialises.
        if (args_!= null) {
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
            if (args_.containsKey(DISABLE_ORIENTATION_DETECTION_ARG)) {
                disableOrientationDetection = args_.getBoolean(DISABLE_ORIENTATION_DETECTION_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item_) {
        switch (item_.getItemId()) {
        // Only the actionStudens item is consumed here; any other id falls through to the parent's
        // handling.
        case R.id.actionStudens:
            this.actionStudensSelected();
            return true;
        default:
            return super.onOptionsItemSelected(item_);
        }
    }

    @Override
    protected void loadUrl(final String url) {
        // On the main thread the load runs synchronously. From any other thread it is posted with
        // zero delay, so this call returns before loading starts.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadUrl(url);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    OkaloosaWebFragment_.super.loadUrl(url);
                }
            }, 0);
        }
    }

    @Override
    protected void handleUrl(final String url) {
        // super.handleUrl always runs on the background executor with no delay, so this call
        // returns immediately even when made from the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @SuppressWarnings("synthetic-access")
            @Override
            public void execute() {
                try {
                    OkaloosaWebFragment_.super.handleUrl(url);
                } catch (Throwable e) {
                    // Errors thrown on the executor thread are passed to the process-wide default
                    // handler instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Usage: builder().title(t).disableOrientationDetection(b).build(). Each setter writes into
     * the Bundle that becomes the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<OkaloosaWebFragment_.FragmentBuilder_, OkaloosaWebFragment> {


        @Override
        public OkaloosaWebFragment build() {
            // Always creates the subclass so the injection and thread dispatch above take effect,
            // while callers see the parent type.
            OkaloosaWebFragment_ fragment_ = new OkaloosaWebFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OkaloosaWebFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public OkaloosaWebFragment_.FragmentBuilder_ disableOrientationDetection(boolean disableOrientationDetection) {
            args.putBoolean(DISABLE_ORIENTATION_DETECTION_ARG, disableOrientationDetection);
            return this;
        }

    }

}
