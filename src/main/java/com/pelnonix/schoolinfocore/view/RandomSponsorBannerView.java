/*
 * Shows a rotating sponsor banner whose height is scaled to the screen width. loadNextSponsor asks
 * SponsorService for the next sponsor and loads its image with Glide. A dominant background color
 * is then computed off the main thread, the bitmap is shown, a Served hit is recorded, and the
 * next load is scheduled on a main-looper Handler after the sponsor's duration. Tapping the banner
 * records a Clicked hit and opens the sponsor's link, or opens the supply lists screen. Detaching
 * cancels the timer and reattaching resumes it. Once the service returns no sponsor, the hidden
 * flag stops further loads and keeps show from making the banner visible.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.SponsorHitStatistics;
import com.pelnonix.schoolinfocore.model.dto.SponsorHitType;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.SponsorService;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.random_sponsor_banner)
public class RandomSponsorBannerView extends LinearLayout {
    @ViewById
    protected ImageView randomSponsorBannerImage;
    @ViewById
    protected LinearLayout randomSponsorBannerContainer;

    @Bean
    protected ApiClient apiClient;
    @Bean
    protected SponsorService sponsorService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Seconds a sponsor stays up when its own duration is zero or negative.
     */
    private static final int DEFAULT_DURATION = 8;

    private final Context context;
    private SponsorDataNode sponsor;
    private Runnable updateRunnable;
    private Handler timerHandler;
    /**
     * Sticky flag, separate from view visibility: while true, loadNextSponsor and show do nothing.
     * Only setHidden clears it.
     */
    private boolean hidden;
    /**
     * Set on detach and cleared on reattach; a Glide result that arrives while it is set is
     * dropped.
     */
    private boolean detached;

    public SponsorDataNode getSponsor() { return sponsor; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public RandomSponsorBannerView(Context context) {
        super(context);
        this.context = context;
    }

    public RandomSponsorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @AfterViews
    protected void afterViews() {
        // Scale the banner height from its design size to the screen width
        float designWidth = Utils.isTablet(context) ? 768f : 640f;
        float designHeight = Utils.isTablet(context) ? 120f : 160f;
        float screenWidth = DisplayUtils.getScreenWidth();

        // Example: a phone 720 px wide gives 720 / 640 = 1.125 and a height of 160 × 1.125 = 180.
        // A tablet 1080 px wide gives 1080 / 768 = 1.40625 and 120 × 1.40625 = 168.75, which the
        // ceiling below turns into 169.
        float scaleRatio = screenWidth / designWidth;
        float targetHeight = designHeight * scaleRatio;

        randomSponsorBannerImage.getLayoutParams().height = (int) Math.ceil(targetHeight);
        randomSponsorBannerContainer.setBackgroundColor(organizationManager.getAppTheme().getAppBackgroundColor());

        final RandomSponsorBannerView banner = this;

        randomSponsorBannerImage.setOnClickListener(v -> {
            // Taps before the first sponsor is chosen do nothing.
            if (banner.sponsor == null) { return; }

            // Only a MainActivity host reacts to taps; any other context ignores them.
            if (banner.context instanceof MainActivity) {
                MainActivity activity = (MainActivity) banner.context;
                // Supply-list banners open SupplyListsFragment and record no hit.
                if (banner.sponsor.isSupplyListBanner()) {
                    activity.openFragment(SupplyListsFragment_.builder()
                            .title(activity.getString(R.string.Supply_Lists)).build());
                } else {
                    banner.addStat(SponsorHitType.Clicked);

                    // The external browser is used when the sponsor or the app settings ask for
                    // it. Any exception from startActivity, for example when no app handles the
                    // URL, is dropped, so the tap simply does nothing.
                    if (banner.sponsor.isOpenInBrowser() || banner.organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.sponsor.getUrl())));
                        } catch (Exception e) { }
                    } else {
                        WebFragment.openUrl(activity, banner.sponsor.getName(), banner.sponsor.getUrl());
                    }
                }
            }
        });
    }

    private void addStat(SponsorHitType type) {
        // Hits are counted only for a chosen sponsor while the banner is visible.
        if (sponsor == null || getVisibility() != VISIBLE) { return; }

        // A site id of 0 is sent as a null district.
        Integer districtId = deploymentConfiguration.getSiteId() == 0 ? null : deploymentConfiguration.getSiteId();

        SponsorHitStatistics stat = new SponsorHitStatistics();
        stat.setDistrictId(districtId);
        stat.setOrgId(organizationManager.getCurrentOrgId());
        stat.setSponsorId(sponsor.getNodeId());
        stat.setTimestamp(DateTime.now());
        stat.setHitType(type);

        sponsorService.addStat(stat);
    }

    public void loadNextSponsor() {
        // Returns early for an invalid context or a hidden banner; this also ends a pending timer
        // chain.
        if (ContextUtils.isContextInvalid(context)) { return; }
        if (hidden) { return; }

        sponsor = sponsorService.getNextSponsor();

        // No sponsor left means the banner hides and marks itself hidden, so later timer calls
        // stop here.
        if (sponsor == null || hidden) {
            hidden = true;
            hide();
            return;
        }

        String sponsorImageUrl = sponsorService.getSponsorImageUrl(sponsor);
        // A sponsor with no image URL is skipped by recursing straight to the next one; it is
        // neither shown nor counted.
        if (StringUtils.isNullOrEmpty(sponsorImageUrl)) {
            loadNextSponsor();
            return;
        }

        // Makes the view visible before the bitmap arrives; onBackgroundColorCalculated calls show
        // again once the image is set.
        show();

        GlideApp.with(context)
                .asBitmap()
                .load(new GlideUrlWithQueryParameter(sponsorImageUrl, "width", String.valueOf(DisplayUtils.getScreenWidth())))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.HIGH)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Drops the result after detach, so no hit is counted and no timer is
                        // armed once stopSponsorSchedule has run.
                        if (detached) { return; }
                        calculateBackgroundColor(bitmap);
                        addStat(SponsorHitType.Served);
                        // The next timer is armed only after an image arrives.
                        scheduleNextSponsor();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On failure the banner hides and moves straight on to the next sponsor.
                        hide();
                        loadNextSponsor();
                    }
                });
    }

    private void scheduleNextSponsor() {
        if (sponsor == null) { return; }

        // Example: a duration of 15 posts after 15000 ms; a duration of 0 or -1 uses 8, so 8000
        // ms.
        int duration = sponsor.getDuration() <= 0 ? DEFAULT_DURATION : sponsor.getDuration();

        // Removes any pending run, so only one timer is live at a time.
        if (timerHandler != null && updateRunnable != null) {
            timerHandler.removeCallbacks(updateRunnable);
        }

        if (timerHandler == null) {
            timerHandler = new Handler(Looper.getMainLooper());
        }

        updateRunnable = this::loadNextSponsor;
        timerHandler.postDelayed(updateRunnable, duration * 1000);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hide() { setVisibility(GONE); }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void show() {
        // show respects hidden, but hide does not check it.
        if (hidden) { return; }
        setVisibility(VISIBLE);
    }

    @Background
    protected void calculateBackgroundColor(Bitmap bitmap) {
        // The theme's background color is passed as the fallback for the dominant-color
        // computation.
        int dominantColor = DisplayUtils.getDominantColor(bitmap, organizationManager.getAppTheme().getAppBackgroundColor());
        onBackgroundColorCalculated(bitmap, dominantColor);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onBackgroundColorCalculated(Bitmap bitmap, int color) {
        randomSponsorBannerImage.setBackgroundColor(color);
        randomSponsorBannerImage.setImageBitmap(bitmap);

        show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // detached is set before the schedule is stopped, so an image still loading is ignored
        // when it lands.
        super.onDetachedFromWindow();
        detached = true;
        stopSponsorSchedule();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation restarts only after an earlier detach and only if a sponsor had been chosen;
        // the first attach leaves starting to callers of loadNextSponsor.
        if (detached) {
            detached = false;
            if (sponsor != null) { loadNextSponsor(); }
        }
    }

    private void stopSponsorSchedule() {
        if (timerHandler != null && updateRunnable != null) {
            timerHandler.removeCallbacks(updateRunnable);
        }

        // Nulled so that the next scheduleNextSponsor creates a fresh Handler.
        timerHandler = null;
        updateRunnable = null;
    }
}
