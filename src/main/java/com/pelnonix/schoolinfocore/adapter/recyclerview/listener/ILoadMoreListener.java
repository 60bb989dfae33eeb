package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/**
 * Called when a list has been scrolled close enough to its end that the next page should load.
 */
public interface ILoadMoreListener {
    void onLoadMore();
}
