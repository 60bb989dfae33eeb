package com.pelnonix.schoolinfocore.animation;

import android.animation.Animator;

/**
 * An Animator listener (as for View.animate()) for callers that only care about the end. A
 * cancelled animation also ends, so onAnimationEnd runs then too.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
