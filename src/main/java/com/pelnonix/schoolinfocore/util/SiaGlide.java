/*
 * Static helper that loads URL images into ImageViews through GlideApp. The overloads fill
 * defaults and all end in the ten-argument load: centerCrop true unless given, circleCrop false, a
 * width query parameter added, and a width of 320 when none is given. getFallbackResId picks the
 * image shown for empty URLs and failures, using a static field shared by every call. Success and
 * error callbacks are posted to the ImageView rather than run inside Glide's listener.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;

public class SiaGlide {

    /**
     * Both null and Integer.MIN_VALUE make getFallbackResId skip this value. Any other value is
     * returned as the fallback whenever no explicit one is passed.
     */
    private static Integer fallbackResourceId;

    public static final int DEFAULT_IMAGE_SIZE = 320;

    /**
     * After this call, the next PORTAL load without an explicit fallback asks AppIconService
     * again.
     */
    public static void clearFallbackResourceId() {
        fallbackResourceId = null;
    }

    public static void load(Context context, ImageView imageView, String url) {
        load(context, imageView, url, true, null);
    }

    /**
     * An explicit fallbackResource takes priority over the stored app icon id.
     */
    public static void load(Context context, ImageView imageView, Integer fallbackResource, String url) {
        load(context, imageView, url, null, true, false, true, null, null, fallbackResource);
    }

    public static void load(Context context, ImageView imageView, String url, boolean centerCrop) {
        load(context, imageView, url, centerCrop, null, null);
    }

    public static void load(Context context, ImageView imageView, String url, boolean centerCrop, boolean circleCrop) {
        load(context, imageView, url, null, centerCrop, circleCrop, true, null, null, null);
    }

    public static void load(Context context, ImageView imageView, String url, Runnable successRunnable) {
        load(context, imageView, url, true, successRunnable, null);
    }

    public static void load(Context context, ImageView imageView, String url, Runnable successRunnable, Runnable errorRunnable) {
        load(context, imageView, url, true, successRunnable, errorRunnable);
    }

    /**
     * The int width is autoboxed to call the overload that takes Integer imageMaxWidth.
     */
    public static void load(Context context, ImageView imageView, String url, int imageMaxWidth) {
        load(context, imageView, url, imageMaxWidth, true, false, true, null, null, null);
    }

    public static void load(Context context, ImageView imageView, String url, boolean centerCrop, Runnable successRunnable) {
        load(context, imageView, url, null, centerCrop, false, true, successRunnable, null, null);
    }

    public static void load(Context context, ImageView imageView, String url, boolean centerCrop, Runnable successRunnable, Runnable errorRunnable) {
        load(context, imageView, url, null, centerCrop, false, true, successRunnable, errorRunnable, null);
    }

    public static void load(Context context, ImageView imageView, String url,
                            Integer imageMaxWidth, Runnable successRunnable, Runnable errorRunnable
    ) {
        load(context, imageView, url, imageMaxWidth, true, false, true, successRunnable, errorRunnable, null);
    }

    /**
     * Returns silently, without running either callback, when the context is invalid or null.
     */
    public static void load(Context context, ImageView imageView, String url,
                            Integer imageMaxWidth,
                            boolean centerCrop,
                            boolean circleCrop,
                            boolean addImageMaxDimensionQueryParam,
                            Runnable successRunnable,
                            Runnable errorRunnable,
                            Integer fallbackResource) {
        if (ContextUtils.isContextInvalid(context)) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            // The centerCrop flag sets ScaleType.CENTER, which applies no scaling, while the
            // placeholder shows. The failure listener switches to FIT_CENTER so the error image is
            // scaled to fit.
            if (centerCrop) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            int fallbackResourceId = getFallbackResId(fallbackResource, context);

            // For an empty url, the successRunnable never runs; only errorRunnable is posted.
            if (StringUtils.isNullOrEmpty(url)) {
                // Still need to do a picture load call to clear out remaining pic
                GlideApp.with(context)
                        .load(fallbackResourceId)
                        .fitCenter()
                        .dontAnimate()
                        .into(imageView);

                if (errorRunnable != null) {
                    imageView.post(errorRunnable);
                }
                return;
            }

            // Null and 0 both become 320, which is the value sent as the width parameter when it
            // is added.
            if (imageMaxWidth == null || imageMaxWidth == 0) {
                imageMaxWidth = DEFAULT_IMAGE_SIZE;
            }

            // The placeholder animation shows while loading. The same fallback id serves for a
            // null model and for a failed load.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .priority(Priority.IMMEDIATE)
                    .dontAnimate()
                    .placeholder(R.drawable.progress_animation)
                    .fallback(fallbackResourceId)
                    .error(fallbackResourceId);

            if (circleCrop) {
                options = options.circleCrop();
            } else {
                options = options.fitCenter();
            }

            // With the flag on, the request URL carries width set to imageMaxWidth, e.g. 320 by
            // default; with it off, the plain URL is used.
            GlideUrl glideUrl = addImageMaxDimensionQueryParam ?
                    new GlideUrlWithQueryParameter(url, "width", String.valueOf(imageMaxWidth)) :
                    new GlideUrl(url);

            final ImageView finalImageView = imageView;
            final Runnable finalSuccessRunnable = successRunnable;
            final Runnable finalErrorRunnable = errorRunnable;

            GlideApp.with(context)
                    .load(glideUrl)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide go on to show the error drawable in the view.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("GLIDE", "File load failed. First Resource: " + isFirstResource);
                            if (finalImageView != null) {
                                finalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (finalErrorRunnable != null) {
                                    finalImageView.post(finalErrorRunnable);
                                }
                            }
                            return false;
                        }

                        // Returning false lets Glide set the drawable. The runnable is posted, so
                        // it runs after this callback returns and only when an ImageView is
                        // present.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("GLIDE", "File load completed. First Resource: " + isFirstResource);
                            if (finalSuccessRunnable != null) {
                                if (finalImageView != null) {
                                    finalImageView.post(finalSuccessRunnable);
                                }
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            // Any exception while building or starting the request is printed and swallowed, and
            // neither callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Resolves the fallback in order: the explicit argument; then the stored id if not null and
     * not Integer.MIN_VALUE; then, for PORTAL apps only, the AppIconService icon, which is stored
     * (MIN_VALUE when null). A non-PORTAL app with nothing stored gets the default device icon.
     */
    private static int getFallbackResId(Integer fallbackResource, Context context) {
        Integer fallbackResourceId = fallbackResource;
        if (fallbackResourceId == null) {
            if (SiaGlide.fallbackResourceId != null &&
                    SiaGlide.fallbackResourceId > Integer.MIN_VALUE) {
                fallbackResourceId = SiaGlide.fallbackResourceId;
            } else if (DeploymentConfiguration_.getInstance_(context).getAppType()  == AppType.PORTAL &&
                    (SiaGlide.fallbackResourceId == null || SiaGlide.fallbackResourceId == Integer.MIN_VALUE)) {
                AppIconService appIconService = AppIconService_.getInstance_(context);
                SiaGlide.fallbackResourceId = appIconService.getCurrentAppIconResourceId();
                fallbackResourceId = SiaGlide.fallbackResourceId;
                if (fallbackResourceId == null) {
                    // Remember that no app icon is available
                    SiaGlide.fallbackResourceId = Integer.MIN_VALUE;
                }
            }
        }

        // 0 counts as no resource as well. For example, an app icon service returning 0 leads to
        // android_device_icon_86.
        if (fallbackResourceId == null || fallbackResourceId == 0) {
            fallbackResourceId = R.drawable.android_device_icon_86;
        }

        return fallbackResourceId;
    }
}
