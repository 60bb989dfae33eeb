package com.pelnonix.schoolinfocore.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationHelper {

    private static final long CLICK_DURATION = 75;
    private static final float CLICK_SCALE = 0.92f;

    /**
     * Presses the view in briefly and lets it spring back, then runs the click action. The action
     * runs once the animation is over, so a screen change doesn't cut it off. Without a view the
     * action runs at once.
     */
    public static void animateClick(final View view, final Runnable onClick) {
        if (view == null) {
            if (onClick != null) {
                onClick.run();
            }
            return;
        }

        view.animate().cancel();
        view.animate()
                .scaleX(CLICK_SCALE)
                .scaleY(CLICK_SCALE)
                .setDuration(CLICK_DURATION)
                .setListener(null)
                .withEndAction(() -> view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(CLICK_DURATION)
                        .withEndAction(() -> {
                            if (onClick != null) {
                                onClick.run();
                            }
                        })
                        .start())
                .start();
    }

    /**
     * Slides the view by dx, dy pixels over duration milliseconds, then runs onEnd (may be null).
     *
     * With keepPosition the view stays where it slid to: the move is added to its layout margins
     * and the translation is cleared, so views laid out relative to it (layout_below and the like)
     * follow it, and a later move starts from there. Without it the view returns to its layout
     * position when the slide ends; that suits a view whose layout moves with another one.
     */
    public static void move(final View view, final float dx, final float dy, final boolean keepPosition, final Runnable onEnd, long duration) {
        if (view == null) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }

        final float startX = view.getTranslationX();
        final float startY = view.getTranslationY();

        // withEndAction belongs to this slide only, unlike a listener, which the view's animator
        // would also call for other animations started on the view meanwhile (such as a fade).
        view.animate()
                .translationX(startX + dx)
                .translationY(startY + dy)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(null)
                .withEndAction(() -> {
                    if (keepPosition && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        params.leftMargin += Math.round(dx);
                        params.topMargin += Math.round(dy);
                        view.setLayoutParams(params);
                        view.setTranslationX(startX);
                        view.setTranslationY(startY);
                    } else if (!keepPosition) {
                        view.setTranslationX(startX);
                        view.setTranslationY(startY);
                    }

                    if (onEnd != null) {
                        onEnd.run();
                    }
                })
                .start();
    }
}
