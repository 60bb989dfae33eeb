package com.pelnonix.schoolinfocore.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's only AppGlideModule. Glide's annotation processor generates GlideApp, GlideRequests,
 * GlideRequest and GlideOptions in this package from it, adding the options of
 * SiaGlideExtensions (roundedCorners).
 */
@GlideModule
public final class SiaGlideModule extends AppGlideModule {
}
