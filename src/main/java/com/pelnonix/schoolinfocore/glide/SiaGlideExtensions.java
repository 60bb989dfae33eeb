/*
 * Adds a Glide request option that converts a corner radius from dp to pixels for the given
 * context and applies it as a RoundedCorners transform.
 */
package com.pelnonix.schoolinfocore.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.pelnonix.schoolinfocore.util.DisplayUtils;

@GlideExtension
public class SiaGlideExtensions {

    private SiaGlideExtensions() {
    }

    @NonNull
    @GlideOption
    public static BaseRequestOptions<?> roundedCorners(BaseRequestOptions<?> options, @NonNull Context context, int dp) {
        // Example: with dp = 8, DisplayUtils.dpToPx returns the radius in pixels for the device,
        // and that pixel radius is what Glide rounds by.
        return options.transform(new RoundedCorners(DisplayUtils.dpToPx(dp, context)));
    }
}
