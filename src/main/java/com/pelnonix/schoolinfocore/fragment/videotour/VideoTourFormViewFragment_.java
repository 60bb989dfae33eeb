/*
 * Subclass of VideoTourFormViewFragment that wires its lifecycle. onCreate injects the theme
 * service and registers for view-change callbacks, onCreateView inflates
 * fragment_video_tour_form_view when the parent supplies no view, and onViewCreated leads to
 * onViewChanged, which binds the five view fields and the two click handlers and then runs the
 * after-views hook. onSubmitSuccess, onSubmitError and setButtonsEnabled execute the parent body
 * on the main thread, posting it there when called from another thread. onDestroyView clears the
 * view references, and builder() creates configured instances.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTourFormViewFragment_
    extends VideoTourFormViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view that internalFindViewById searches. It is null before onCreateView and after
     * onDestroyView, and lookups then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and the parent's onCreate, then the earlier
        // one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it provides one; otherwise the layout is inflated
        // unattached, because the framework attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video_tour_form_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After this, formButtonContainer is null, which the parent's keyboard handler checks for.
        super.onDestroyView();
        contentView_ = null;
        container = null;
        formButtonContainer = null;
        webView = null;
        submitButton = null;
        watchAgainButton = null;
    }

    /**
     * Runs before super.onCreate, so appThemeService is set before the after-views hook calls
     * setLoginButtonTheme.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null. The after-views hook dereferences these fields
        // without checks, so the layout must contain all of them.
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourFormViewContainer));
        formButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourSurveyButtonContainer));
        webView = ((WebView) hasViews.internalFindViewById(R.id.videoTourSurveyWebView));
        submitButton = ((Button) hasViews.internalFindViewById(R.id.videoTourSurveySubmitButton));
        watchAgainButton = ((Button) hasViews.internalFindViewById(R.id.videoTourSurveyWatchAgainButton));
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSubmitClick();
                }

            }
            );
        }
        if (watchAgainButton!= null) {
            watchAgainButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onWatchAgainClick();
                }

            }
            );
        }
        // Runs last, after every field and listener is in place. It reads the data node, which
        // must already be set.
        afterViewsVideoTourFormViewFragment();
    }

    @Override
    protected void onSubmitSuccess() {
        // The WebView callbacks that reach this method are posted to the main thread when they
        // come from anywhere else, so the dialog is always built on the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.onSubmitSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    VideoTourFormViewFragment_ .super.onSubmitSuccess();
                }

            }, 0L);
        }
    }

    @Override
    protected void onSubmitError() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.onSubmitError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    VideoTourFormViewFragment_ .super.onSubmitError();
                }

            }, 0L);
        }
    }

    @Override
    protected void setButtonsEnabled(final boolean enabled) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.setButtonsEnabled(enabled);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    VideoTourFormViewFragment_ .super.setButtonsEnabled(enabled);
                }

            }, 0L);
        }
    }

    /**
     * build() returns this subclass typed as the parent, carrying the builder's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoTourFormViewFragment>
    {


        @Override
        public VideoTourFormViewFragment build() {
            VideoTourFormViewFragment_ fragment_ = new VideoTourFormViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
