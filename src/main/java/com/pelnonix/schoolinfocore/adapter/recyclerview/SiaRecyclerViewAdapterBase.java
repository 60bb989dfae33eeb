package com.pelnonix.schoolinfocore.adapter.recyclerview;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

/**
 * Base for the app's RecyclerView adapters. initAdapter attaches the adapter to its RecyclerView
 * and keeps the list, its layout manager, an optional empty view and a callback that subclasses
 * run once their items are in place. Rows fade and slide in the first time they appear, unless
 * the animation is switched off for the adapter or for a holder.
 */
public abstract class SiaRecyclerViewAdapterBase<VH extends SiaViewHolder> extends RecyclerView.Adapter<VH> {

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Shown instead of the list when there is nothing to show. Null when the screen has none.
     */
    protected View emptyView;

    /**
     * Run by subclasses each time a refresh has been applied. Null when nobody waits for it.
     */
    protected Runnable onAdapterReadyCallback;

    protected final AnimationAdapter animationAdapter = new AnimationAdapter();

    public void initAdapter(RecyclerView recyclerView) {
        initAdapter(recyclerView, null, null, null);
    }

    public void initAdapter(RecyclerView recyclerView, Runnable onAdapterReadyCallback) {
        initAdapter(recyclerView, null, null, onAdapterReadyCallback);
    }

    public void initAdapter(RecyclerView recyclerView, View emptyView) {
        initAdapter(recyclerView, null, emptyView, null);
    }

    public void initAdapter(RecyclerView recyclerView, View emptyView, Runnable onAdapterReadyCallback) {
        initAdapter(recyclerView, null, emptyView, onAdapterReadyCallback);
    }

    /**
     * A null layout manager gives a vertical LinearLayoutManager.
     */
    public void initAdapter(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View emptyView, Runnable onAdapterReadyCallback) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.onAdapterReadyCallback = onAdapterReadyCallback;
        this.layoutManager = layoutManager != null ? layoutManager : new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setAdapter(this);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        animationAdapter.animate(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        // A row scrolled away mid-animation is put back to its resting state, so a reused holder
        // never keeps a half-faded view.
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1f);
        holder.itemView.setTranslationY(0f);
    }

    /**
     * Entry animation of the rows. Each adapter position is animated only the first time it is
     * attached, so scrolling back up shows rows without animating them again.
     */
    public static class AnimationAdapter {

        private static final long DURATION = 300;

        private boolean enableAnimation = true;
        private int lastAnimatedPosition = -1;

        public void setEnableAnimation(boolean enableAnimation) {
            this.enableAnimation = enableAnimation;
        }

        void animate(SiaViewHolder holder) {
            int position = holder.getAdapterPosition();

            if (!enableAnimation || holder.isDisableAnimation() || position == RecyclerView.NO_POSITION
                    || position <= lastAnimatedPosition) {
                return;
            }

            lastAnimatedPosition = position;

            View view = holder.itemView;
            view.setAlpha(0f);
            view.setTranslationY(view.getResources().getDisplayMetrics().density * 24);
            view.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }
}
