/*
 * Scales, fades and shifts ViewPager pages as they scroll, so the centred page is full size and
 * opaque while neighbours shrink to at most 85% scale and 50% opacity; pages more than one page
 * away are made invisible.
 */
package com.pelnonix.schoolinfocore.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    public void transformPage(@NonNull View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // Scale falls linearly with distance but stops at MIN_SCALE, e.g. position 0.1 gives
            // 0.9 and position 0.5 gives max(0.85, 0.5) = 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // Shrinking leaves an empty band at the page edge, so each side's page is pushed
                // back toward the centre to close it.
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Maps scale 0.85..1 linearly onto alpha 0.5..1, e.g. scale 0.9 gives 0.5 + 0.05 /
            // 0.15 × 0.5 ≈ 0.67.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            view.setAlpha(0);
        }
    }

}
