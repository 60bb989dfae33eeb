/*
 * Adds the run-time wiring that ImageSliderActivity needs. onCreate installs a view notifier for
 * this instance, registers this class on it and copies the intent extras into fields, all before
 * the base onCreate. The base's setContentView call then fires onViewChanged, which binds the
 * pager and builds its adapter. The intent(...) factories return a builder that starts this class
 * rather than the base one, so this wiring runs. showProgress and hideProgress run directly on the
 * main thread and are posted to it from any other thread.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps ImageSliderActivity: injects the picture extras, binds the pager and keeps the progress
 * calls on the main thread. Callers put "pictureUrls" and "startIndex" through the builder's
 * generic extra methods.
 */
public final class ImageSliderActivity_ extends ImageSliderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the names callers pass to the builder's generic extra methods;
     * injectExtras_ reads nothing under any other key.
     */
    public final static String PICTURE_URLS_EXTRA = "pictureUrls";
    public final static String START_INDEX_EXTRA = "startIndex";

    /**
     * Each activity instance has its own notifier, and setContentView passes this instance to it,
     * so binding always targets this activity's own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views found while super.onCreate runs (through setContentView) report to this instance's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so the injected fields are ready when the base
        // class's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked. A wrong view type surfaces as a ClassCastException at the
        // typed cast in onViewChanged, and an id absent from the current content gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // This registration must follow replaceNotifier in onCreate, so the listener lands on
        // onViewChangedNotifier_ and is called when the content is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies again, so setting content a second time rebinds
        // imageSliderPager and reruns afterViewsImageSliderActivity, which installs a fresh
        // adapter.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Start through these factories rather than an Intent for the base class, so that injection
     * and binding happen; for example, intent(context).extra("startIndex", 2).start() opens on the
     * third picture.
     */
    public static ImageSliderActivity_.IntentBuilder_ intent(Context context) {
        return new ImageSliderActivity_.IntentBuilder_(context);
    }

    public static ImageSliderActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ImageSliderActivity_.IntentBuilder_(fragment);
    }

    public static ImageSliderActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ImageSliderActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain this id, because afterViewsImageSliderActivity calls setAdapter
        // on the field without a null check.
        imageSliderPager = ((ViewPager) hasViews.internalFindViewById(R.id.imageSliderPager));
        afterViewsImageSliderActivity();
    }

    private void injectExtras_() {
        // getExtras is null for an intent without extras, which leaves pictureUrls null and
        // startIndex 0. The after-views method then uses an empty list, and since 0 < 0 is false,
        // it never calls setCurrentItem.
        Bundle extras_ = getIntent().getExtras();
        // A missing key keeps the field's current value.
        if (extras_!= null) {
            if (extras_.containsKey(PICTURE_URLS_EXTRA)) {
                // getStringArrayList gives null if the key holds another type, and
                // afterViewsImageSliderActivity substitutes an empty list in that case.
                pictureUrls = extras_.getStringArrayList(PICTURE_URLS_EXTRA);
            }
            if (extras_.containsKey(START_INDEX_EXTRA)) {
                startIndex = extras_.getInt(START_INDEX_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps the extras matched to the most recent intent.
        super.setIntent(newIntent);
        // Only the fields change here; the adapter keeps the list it captured when
        // afterViewsImageSliderActivity last ran.
        injectExtras_();
    }

    @Override
    public void showProgress() {
        // On the main thread the call is synchronous. From any other thread it is queued with zero
        // delay, and the caller returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches ImageSliderActivity's method rather than
                    // this override, so the posted task runs the base method instead of posting
                    // again.
                    ImageSliderActivity_.super.showProgress();
                }
            }, 0L);
        }
    }

    @Override
    public void hideProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ImageSliderActivity_.super.hideProgress();
                }
            }, 0L);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImageSliderActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageSliderActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ImageSliderActivity_.class);
            // Each constructor sets at most one of fragment_ and fragmentSupport_, and that choice
            // picks the branch in startForResult. The fragment's host activity serves as the
            // context.
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ImageSliderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment, then a platform fragment, then the activity receives the result.
            // A context that is not an Activity cannot, so requestCode is dropped there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context, so the caller can chain a follow-up
            // step such as a transition.
            return new PostActivityStarter(context);
        }

    }

}
