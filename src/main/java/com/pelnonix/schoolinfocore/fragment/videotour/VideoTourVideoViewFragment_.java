/*
 * Concrete subclass of the video fragment that binds its view fields, click handlers and theme
 * service, and makes sure its main-thread methods run on the main thread. onCreate installs this
 * instance's view-change notifier while init_ registers the fragment with it. The later
 * onViewCreated call then dispatches onViewChanged, which looks up views in the inflated content
 * view, attaches click listeners and runs the after-views hook. onDestroyView clears the view
 * references, which is why the parent class null-checks them. Instances come from
 * FragmentBuilder_, which hands its arguments bundle to a new instance.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTourVideoViewFragment_
        extends VideoTourVideoViewFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this fragment's
        // notifier; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView or after onDestroyView; the cast to the caller's
        // view type is unchecked.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the fragment layout when the parent returns no view, without
            // attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_video_tour_video_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets views that have been destroyed be released; the parent
        // guards each use against null.
        contentView_ = null;
        videoPlayer = null;
        videoControls = null;
        skipVideoButton = null;
        fullscreenButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs on every view creation, so fields and listeners are rebound whenever the
        // view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can yield null, and click listeners are attached only to buttons that were
        // found.
        videoPlayer = ((JWPlayerView) hasViews.internalFindViewById(R.id.videoTourSurveyVideoPlayer));
        videoControls = ((RelativeLayout) hasViews.internalFindViewById(R.id.videoTourSurveyVideoControls));
        skipVideoButton = ((Button) hasViews.internalFindViewById(R.id.videoTourSurveySkipVideoButton));
        fullscreenButton = ((ImageButton) hasViews.internalFindViewById(R.id.videoTourSurveyFullscreenButton));
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoTourVideoViewFragment_.this.onFullscreenClick();
                }

            }
            );
        }
        if (skipVideoButton != null) {
            skipVideoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoTourVideoViewFragment_.this.onSkipVideoClick();
                }

            }
            );
        }
        // The after-views hook runs last, after all four view fields are assigned.
        afterViewsVideoTourVideoViewFragment();
    }

    @Override
    protected void hideVideoControls() {
        // On the main thread the parent method runs immediately; from any other thread it is
        // posted to the main thread with zero delay under an empty id.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.hideVideoControls();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    VideoTourVideoViewFragment_.super.hideVideoControls();
                }

            }, 0);
        }
    }

    @Override
    protected void showVideoControls() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showVideoControls();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    VideoTourVideoViewFragment_.super.showVideoControls();
                }

            }, 0);
        }
    }

    @Override
    protected void onVideoComplete() {
        // Uses the same dispatch, so the parent's view changes and Bus.post run on the main
        // thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.onVideoComplete();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    VideoTourVideoViewFragment_.super.onVideoComplete();
                }

            }, 0);
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, VideoTourVideoViewFragment>
    {


        @Override
        public VideoTourVideoViewFragment build() {
            // The builder always creates this subclass, so the binding above applies to every
            // built fragment.
            VideoTourVideoViewFragment_ fragment_ = new VideoTourVideoViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
