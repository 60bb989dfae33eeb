/*
 * Builds the newsfeed slider header: an image, scrolling text, a text container, left and right
 * arrow buttons and a loading spinner. Each constructor injects the organization, preferences,
 * network checker, toast and web services. The first onFinishInflate inflates
 * newsfeed_slider_header, binds the six views and sends arrow taps to onLeftArrowClick and
 * onRightArrowClick. Instances made in code must come from build, which performs that first
 * onFinishInflate; XML-inflated instances get it from the framework.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsfeedSliderHeader_ extends NewsfeedSliderHeader implements HasViews, OnViewChangedListener {

    /**
     * Ensures newsfeed_slider_header is inflated and bound only once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewsfeedSliderHeader_(Context context) {
        super(context);
        init_();
    }

    public NewsfeedSliderHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The services are injected after the super constructor returns, so they are null during it.
     */
    public NewsfeedSliderHeader_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static NewsfeedSliderHeader build(Context context) {
        NewsfeedSliderHeader_ instance = new NewsfeedSliderHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen on this first call only; the parent's onFinishInflate still
        // runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.newsfeed_slider_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this header's own notifier while registering and setting all five services,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        networkCheckerService = NetworkCheckerService_.getInstance_(getContext());
        toaster = Toaster_.getInstance_(getContext());
        webService = WebService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Passes the attributes through to the constructor, then inflates and binds as build(Context)
     * does.
     */
    public static NewsfeedSliderHeader build(Context context, AttributeSet attrs) {
        NewsfeedSliderHeader_ instance = new NewsfeedSliderHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks the id; the arrows are null-checked below
        // before listeners are attached.
        sliderImage = (ImageView) hasViews.internalFindViewById(R.id.sliderImage);
        sliderText = (ScrollTextView) hasViews.internalFindViewById(R.id.sliderText);
        sliderTextContainer = (LinearLayout) hasViews.internalFindViewById(R.id.sliderTextContainer);
        leftArrow = (ImageButton) hasViews.internalFindViewById(R.id.headerLeftArrow);
        rightArrow = (ImageButton) hasViews.internalFindViewById(R.id.headerRightArrow);
        loadingSpinner = (ProgressBar) hasViews.internalFindViewById(R.id.sliderLoadingSpinner);
        // A missing arrow simply gets no click handler.
        if (leftArrow != null) {
            leftArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Left arrow taps go to the parent's onLeftArrowClick with no arguments.
                    NewsfeedSliderHeader_.this.onLeftArrowClick();
                }
            });
        }
        if (rightArrow != null) {
            rightArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Right arrow taps go to onRightArrowClick the same way.
                    NewsfeedSliderHeader_.this.onRightArrowClick();
                }
            });
        }
    }
}
