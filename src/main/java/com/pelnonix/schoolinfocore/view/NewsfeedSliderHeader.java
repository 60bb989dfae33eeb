/*
 * Shows a header that cycles through a list of slides. Each slide's image loads through Glide as a
 * bitmap and is swapped in with a fade-out and fade-in, and an optional caption then slides up
 * from below. bind() filters and sorts the slides. On its first call it also themes the views,
 * wires touch gestures and creates the main-looper Handler and the Runnable that advances
 * currentPosition. start() then shows the first slide or falls back to the organization's default
 * header image. refresh() re-posts the timer only after its fade-in ends, and arrows, swipes and
 * load failures cancel and re-drive that same cycle.
 */
package com.pelnonix.schoolinfocore.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.event.NoHomeHeaderAvailableEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.Slide;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreloadedContentService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.web.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.newsfeed_slider_header)
public class NewsfeedSliderHeader extends FrameLayout {

    @Bean protected OrganizationManager organizationManager;
    @Bean protected PreferencesManager preferencesManager;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected Toaster toaster;
    @Bean protected WebService webService;

    @ViewById(R.id.sliderImage) protected ImageView sliderImage;
    @ViewById(R.id.sliderText) protected ScrollTextView sliderText;
    @ViewById(R.id.sliderTextContainer) protected LinearLayout sliderTextContainer;
    @ViewById(R.id.headerLeftArrow) protected ImageButton leftArrow;
    @ViewById(R.id.headerRightArrow) protected ImageButton rightArrow;
    @ViewById(R.id.sliderLoadingSpinner) protected ProgressBar loadingSpinner;

    private Context context;

    /**
     * Set by the first bind(); later binds skip theming, gesture wiring and Handler/Runnable
     * creation, and only restart the display.
     */
    private boolean initialized = false;

    /**
     * Index into slides of the slide on screen; every move wraps at both ends. onLoadFailed can
     * lower it to -1 so that the following showNext(true) lands on index 0.
     */
    private int currentPosition = 0;
    /**
     * Holds only slides with a non-empty image URL, sorted by ascending sort rank. Each bind()
     * replaces the whole list.
     */
    private List<Slide> slides = new ArrayList<>();
    /**
     * The slide last handed to refresh(); its duration sets the delay before the next automatic
     * advance.
     */
    private Slide current;
    /**
     * Both timerHandler and updateRunnable stay null until the first bind(), which is why every
     * scheduling path checks them first.
     */
    private Handler timerHandler;
    private Runnable updateRunnable;
    private GestureDetectorCompat sliderGestureDetector;

    /**
     * Milliseconds for the caption to slide 100 px down or up.
     */
    private static final int TEXT_DURATION = 300;
    /**
     * Milliseconds for each half of the image swap (fade-out, then fade-in).
     */
    private static final int SWAP_DURATION = 300;

    public NewsfeedSliderHeader(Context context) {
        super(context);
        init(context);
    }

    public NewsfeedSliderHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsfeedSliderHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        sliderGestureDetector = new GestureDetectorCompat(context, new SliderGestureListener());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-advance after re-attachment, with a fresh full delay for the current slide.
        // Removing first keeps a second pending post from stacking; a single slide never
        // auto-advances.
        if (timerHandler != null && updateRunnable != null && current != null && slides.size() > 1) {
            timerHandler.removeCallbacks(updateRunnable);
            timerHandler.postDelayed(updateRunnable, getDuration(current));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto-advance while detached; the fade-in end in refresh() also checks attachment
        // before posting again.
        if (timerHandler != null && updateRunnable != null)
            timerHandler.removeCallbacks(updateRunnable);
        super.onDetachedFromWindow();
    }

    @Click(R.id.headerLeftArrow)
    protected void onLeftArrowClick() {
        showPrev();
    }

    @Click(R.id.headerRightArrow)
    protected void onRightArrowClick() {
        showNext(false);
    }

    /**
     * Keeps only slides with an image URL, then sorts them. For example, ranks 3, 1, 2 plus one
     * slide with an empty URL yield three slides ordered 1, 2, 3. A null list leaves no slides, so
     * start() falls back to the default header.
     */
    public void bind(List<Slide> newSlides) {
        slides = new ArrayList<>();
        if (newSlides != null) {
            for (Slide s : newSlides) {
                if (!StringUtils.isNullOrEmpty(s.getImageUrl()))
                    slides.add(s);
            }
        }

        sortSlides(slides);

        // On re-bind the pending advance is cancelled and the first slide is shown again. The
        // existing Runnable reads the slides field when it runs, so it picks up the new list.
        if (initialized) {
            if (timerHandler != null && updateRunnable != null)
                timerHandler.removeCallbacks(updateRunnable);

            start();
            return;
        }
        initialized = true;
        setupTheme();
        setImageGestures();

        if (timerHandler == null)
            timerHandler = new Handler(Looper.getMainLooper());

        if (updateRunnable == null) {
            // Advances one slide with wrap-around: with 3 slides, position 2 goes to 0. The size
            // check guards against an emptied list, where get() would throw.
            updateRunnable = () -> {
                if (currentPosition < slides.size() - 1) {
                    currentPosition++;
                } else {
                    currentPosition = 0;
                }
                if (slides.size() > currentPosition) {
                    current = slides.get(currentPosition);
                    refresh(current);
                }
            };
        }

        start();
    }

    /**
     * Shows the first slide, or the organization header when no slide has an image.
     */
    private void start() {
        if (slides.size() > 0) {
            current = slides.get(0);
            refresh(current);
        } else {
            setDefaultHeader();
        }
    }

    /**
     * Colours come from the organization's AppTheme. The spinner is tinted with the content
     * background colour, using its indeterminate drawable or else its progress drawable, and both
     * arrows get the slider arrow colour.
     */
    private void setupTheme() {
        AppTheme theme = organizationManager.getAppTheme();
        setBackgroundColor(theme.getNavbarColor());
        int textColor = theme.getTextColor();
        int contentBackground = theme.getContentBackgroundColor();
        sliderText.setTextColor(textColor);
        sliderTextContainer.setBackgroundColor(contentBackground);
        Drawable spinnerDrawable = loadingSpinner.getIndeterminateDrawable();
        if (spinnerDrawable == null)
            spinnerDrawable = loadingSpinner.getProgressDrawable();
        if (spinnerDrawable != null)
            ImageUtils.setColorFilter(spinnerDrawable, contentBackground);
        // Fixes the image height to the header height from DisplayUtils, independent of each
        // bitmap's size.
        sliderImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();
        int arrowColor = theme.getHeaderSliderArrowColor();
        ImageUtils.setColorFilter(leftArrow.getDrawable(), arrowColor);
        ImageUtils.setColorFilter(rightArrow.getDrawable(), arrowColor);
    }

    /**
     * Loads the organization's newsfeed header image, requested at screen width. Whichever way the
     * load ends, position resets to 0 and any remaining slide is refreshed over it. Only when the
     * load fails and no slides exist is the header hidden and NoHomeHeaderAvailableEvent posted.
     */
    private void setDefaultHeader() {
        String headerImage = UrlUtils.getFileResourceUrl(organizationManager.getAppSettings().getImages().getNewsfeedHeader());
        GlideApp.with(context)
                .load(new GlideUrlWithQueryParameter(headerImage, "width", String.valueOf(DisplayUtils.getScreenWidth())))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.IMMEDIATE)
                .fitCenter()
                .dontAnimate()
                .dontTransform()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        currentPosition = 0;
                        if (slides.size() > currentPosition) {
                            current = slides.get(currentPosition);
                            refresh(current);
                        } else {
                            Bus.post(new NoHomeHeaderAvailableEvent());
                            NewsfeedSliderHeader.this.setVisibility(GONE);
                        }
                        // Returning false in both callbacks leaves Glide's normal handling in
                        // place, so on success the drawable is still set into sliderImage.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        currentPosition = 0;
                        if (slides.size() > currentPosition) {
                            current = slides.get(currentPosition);
                            refresh(current);
                        }
                        loadingSpinner.setVisibility(GONE);
                        return false;
                    }
                }).into(sliderImage);
    }

    /**
     * Needs at least two slides. It cancels the pending advance; refresh() posts it again once the
     * new slide has faded in. Position 0 wraps to the last slide, for example to 3 with four
     * slides.
     */
    private synchronized void showPrev() {
        if (slides == null || timerHandler == null || updateRunnable == null || slides.size() < 2) {
            return;
        }

        timerHandler.removeCallbacks(updateRunnable);
        currentPosition--;
        if (currentPosition < 0) {
            currentPosition = slides.size() - 1;
        }
        current = slides.get(currentPosition);
        refresh(current);
    }

    /**
     * force skips the two-slide check. onLoadFailed uses it so a single remaining slide is still
     * shown after the failed one is removed. For example, position -1 becomes 0.
     */
    private synchronized void showNext(boolean force) {
        if (slides == null || timerHandler == null || updateRunnable == null || (!force && slides.size() < 2)) {
            return;
        }

        timerHandler.removeCallbacks(updateRunnable);
        currentPosition++;
        if (currentPosition >= slides.size()) {
            currentPosition = 0;
        }
        current = slides.get(currentPosition);
        refresh(current);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setImageGestures() {
        // Every touch on the image goes to the gesture detector, and its result decides whether
        // the touch is consumed.
        sliderImage.setOnTouchListener((v, event) -> sliderGestureDetector.onTouchEvent(event));
    }

    /**
     * A tap acts only when the slide has a link and the device has network. The browser is used
     * when the slide asks for it or the app settings send all links there; otherwise the link
     * opens in the app through WebService.
     */
    private void onCurrentSlideClick() {
        if (current == null || StringUtils.isNullOrEmpty(current.getLinkUrl()) || !networkCheckerService.hasNetwork())
            return;

        if (current.isOpenExternally() || organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
            try {
                // The link is first passed through StringUtils.urlify. If no activity can handle
                // the intent, the exception is caught and a toast is shown instead.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.urlify(current.getLinkUrl())));
                context.startActivity(browserIntent);
            } catch (Exception e) {
                toaster.showToast(R.string.no_app_for_action);
            }
        } else {
            webService.openUrlInApp(current.getLinkUrl());
        }
    }

    /**
     * Converts the slide's seconds to milliseconds, minus one fade-out and one fade-in of 300 ms
     * each. For example, 5 s gives 5000 − 600 = 4400 ms. A duration of 0 gives a negative delay,
     * which postDelayed runs without waiting.
     */
    private int getDuration(Slide slide) {
        return (slide.getDuration() * 1000) - (2 * SWAP_DURATION);
    }

    /**
     * Hides the arrows, moves any visible caption away, then loads the slide's bitmap; the visual
     * swap happens only once the bitmap is ready.
     */
    private synchronized void refresh(final Slide slide) {
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
        // A shown caption slides 100 px down, then stops scrolling and turns transparent. The
        // container stays VISIBLE, so the next caption can slide up from the same offset.
        if (sliderTextContainer.getVisibility() == VISIBLE) {
            sliderTextContainer.animate()
                    .setDuration(TEXT_DURATION)
                    .yBy(100.0f)
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            sliderText.stopScroll();
                            sliderText.setAlpha(0.0f);
                            sliderText.animate().setListener(null);
                        }
                    });
        }
        GlideRequest<Bitmap> slideBuilder;
        // Images already preloaded by ID load from PreloadedContentService's asset URI; all others
        // load from the network at screen width.
        if (preferencesManager.getPreloadedImageIds().contains(slide.getFileId())) {
            slideBuilder = GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(PreloadedContentService.getPreloadedImageAssetUri(slide.getFileId()));
        } else {
            String slideImage = UrlUtils.getFileResourceUrl(slide.getImageUrl());
            slideBuilder = GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(new GlideUrlWithQueryParameter(slideImage, "width", String.valueOf(DisplayUtils.getScreenWidth())));
        }

        slideBuilder.dontAnimate()
                .fitCenter()
                .priority(Priority.IMMEDIATE)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // First, fade to transparent
                        NewsfeedSliderHeader.this.animate()
                                .setDuration(SWAP_DURATION)
                                .alpha(0.0f)
                                .setInterpolator(new AccelerateInterpolator())
                                .setListener(new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Runs at full transparency, so the spinner, arrows and
                                        // new bitmap change while nothing is visible.
                                        loadingSpinner.setVisibility(GONE);

                                        // Swap the image
                                        if (slides.size() > 1) {
                                            leftArrow.setVisibility(VISIBLE);
                                            rightArrow.setVisibility(VISIBLE);
                                        }
                                        sliderImage.setImageBitmap(resource);
                                        sliderImage.clearFocus();

                                        // Then, fade to opaque
                                        NewsfeedSliderHeader.this.animate()
                                                .setDuration(SWAP_DURATION)
                                                .alpha(1.0f)
                                                .setInterpolator(new DecelerateInterpolator())
                                                .setListener(new AnimatorEndListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // Starting the caption at translationY 100 and
                                                        // moving it by -100 leaves it at its laid-out
                                                        // position, where scrolling starts.
                                                        if (!StringUtils.isNullOrEmpty(slide.getText())) {
                                                            // Slide up
                                                            sliderTextContainer.setTranslationY(100.0f);
                                                            sliderTextContainer.setVisibility(VISIBLE);
                                                            sliderText.setText(slide.getText());
                                                            sliderText.setAlpha(1.0f);
                                                            sliderTextContainer.animate()
                                                                    .setDuration(TEXT_DURATION)
                                                                    .yBy(-100.0f)
                                                                    .setListener(new AnimatorEndListener() {
                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            sliderText.startScroll();
                                                                            sliderTextContainer.animate().setListener(null);
                                                                        }
                                                                    });
                                                        }
                                                        // animate() returns the same animator each time for
                                                        // this view, so the listener is cleared to keep
                                                        // later fades from re-running this callback.
                                                        NewsfeedSliderHeader.this.animate().setListener(null);
                                                        timerHandler.removeCallbacks(updateRunnable);
                                                        // Auto-advance is posted again only with more than
                                                        // one slide and only while attached, so a detached
                                                        // header does not keep cycling.
                                                        if (slides.size() > 1 && ViewCompat.isAttachedToWindow(NewsfeedSliderHeader.this)) {
                                                            timerHandler.postDelayed(updateRunnable, getDuration(current));
                                                        }
                                                    }
                                                }).start();
                                    }
                                }).start();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed slide is removed, and the position is adjusted so it still
                        // points at the slide before the next one. For example, slides A, B, C
                        // showing B at 1: B fails, the position drops to 0, and showNext(true)
                        // moves to 1, which is now C. If the list empties, the default header is
                        // tried when the context is still valid.
                        if (current == null) {
                            return;
                        }

                        int failedIndex = slides.indexOf(slide);
                        slides.remove(slide);
                        if (failedIndex >= 0 && failedIndex <= currentPosition) {
                            currentPosition--;
                        }

                        if (slides.size() == 0) {
                            if (!ContextUtils.isContextInvalid(context))
                                setDefaultHeader();
                        } else if (slide == current) {
                            showNext(true);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Sorts by ascending sort rank. Collections.sort is stable, so slides with equal ranks keep
     * their incoming order.
     */
    private void sortSlides(List<Slide> slides) {
        Collections.sort(slides, (o1, o2) -> {
            int rank1 = o1.getSortRank();
            int rank2 = o2.getSortRank();
                if (rank1 < rank2) {
                    return -1;
                } else if (rank1 == rank2) {
                    return 0;
                }
                return 1;
            });
    }

    /**
     * Turns touches on the image into a confirmed tap, which opens the link, or a horizontal
     * fling, which changes the slide.
     */
    private class SliderGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels and the velocity is in pixels per second.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event makes the touch listener consume it, so the rest of
            // the gesture reaches the detector.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Fires only once a double tap is ruled out, so a tap opens the link only after that
            // delay.
            onCurrentSlideClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    showNext(false);
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                    showPrev();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }
}
