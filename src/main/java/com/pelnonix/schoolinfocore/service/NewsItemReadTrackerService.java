/*
 * Holds read news item ids in memory, loaded once from preferences after injection. Each newly
 * read id is added and the whole set is saved back.
 */
package com.pelnonix.schoolinfocore.service;

import java.util.HashSet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NewsItemReadTrackerService {

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Filled by the after-inject hook and used by both synchronized methods, which share the
     * instance lock.
     */
    private HashSet<Integer> readNewsItemIds;

    @AfterInject
    protected void afterInjectNewsItemReadTrackerService()
    {
        this.readNewsItemIds = preferencesManager.getReadNewsItemIds();
    }

    @Background
    public synchronized void addReadNewsItemId(int newsItemId) {
        // An id that is already present leaves the set unchanged, but the full set is still
        // written to preferences.
        this.readNewsItemIds.add(newsItemId);
        preferencesManager.updateReadNewsItemIds(this.readNewsItemIds);
    }

    public synchronized boolean isNewsItemRead(int newsItemId) {
        return this.readNewsItemIds.contains(newsItemId);
    }
}
