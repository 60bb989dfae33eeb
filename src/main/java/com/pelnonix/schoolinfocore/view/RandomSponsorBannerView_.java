/*
 * Subclass of RandomSponsorBannerView that carries out what the parent's annotations declare. Both
 * constructors inject the five service beans. onFinishInflate inflates random_sponsor_banner once
 * and fires the view-changed notification, and onViewChanged then binds the image and container
 * and runs afterViews. hide, show and onBackgroundColorCalculated run on the main thread, directly
 * or by posting. calculateBackgroundColor runs the parent's body on BackgroundExecutor, which
 * gives the bitmap's background → UI chain.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.SponsorService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RandomSponsorBannerView_ extends RandomSponsorBannerView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when build has already called onFinishInflate and
     * the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RandomSponsorBannerView_(Context context) {
        super(context);
        init_();
    }

    public RandomSponsorBannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For a banner created in code: calls onFinishInflate by hand so the layout exists and
     * afterViews runs before the caller uses it.
     */
    public static RandomSponsorBannerView build(Context context) {
        RandomSponsorBannerView_ instance = new RandomSponsorBannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.random_sponsor_banner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this view's notifier so the listener registration lands there, assigns the beans,
     * then restores the previous notifier. The beans are ready before inflation, which afterViews
     * needs for organizationManager.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = ApiClient_.getInstance_(getContext());
        sponsorService = SponsorService_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getContext());
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Same as build(Context), but passes attributes through to the two-argument constructor.
     */
    public static RandomSponsorBannerView build(Context context, AttributeSet attrs) {
        RandomSponsorBannerView_ instance = new RandomSponsorBannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        randomSponsorBannerImage = (ImageView) hasViews.internalFindViewById(R.id.randomSponsorBannerImage);
        randomSponsorBannerContainer = (LinearLayout) hasViews.internalFindViewById(R.id.randomSponsorBannerContainer);
        // Runs after both fields are bound, because afterViews sizes the image and colors the
        // container.
        afterViews();
    }

    @Override
    public void hide() {
        // On the main thread the view is hidden at once; otherwise the change is posted with zero
        // delay, so loadNextSponsor called from a Glide callback still updates the UI on the right
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hide();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RandomSponsorBannerView_.super.hide();
                }
            }, 0L);
        }
    }

    @Override
    public void show() {
        // The posted form still goes through the parent's hidden check when it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.show();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RandomSponsorBannerView_.super.show();
                }
            }, 0L);
        }
    }

    @Override
    protected void onBackgroundColorCalculated(final Bitmap bitmap, final int color) {
        // Brings the color result from the background task back to the main thread before the
        // bitmap is set.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onBackgroundColorCalculated(bitmap, color);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RandomSponsorBannerView_.super.onBackgroundColorCalculated(bitmap, color);
                }
            }, 0L);
        }
    }

    @Override
    protected void calculateBackgroundColor(final Bitmap bitmap) {
        // The dominant-color computation runs on BackgroundExecutor. Any Throwable is passed to
        // the default uncaught exception handler, and then the banner neither shows the image nor
        // reaches the UI step.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RandomSponsorBannerView_.super.calculateBackgroundColor(bitmap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
