package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.OrganizationManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.UiThreadExecutor;

/**
 * GenericAdapter that loads its own items. beginLoad runs beginLoadInternal off the main thread,
 * and loadFinished puts the result in place on the main thread and then tells the listener.
 */
@EBean
public abstract class GenericAsyncAdapter<T extends ISiaCellModel> extends GenericAdapter<T> implements FilterableAsyncAdapter {

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Search text for the next load; null or empty loads without a filter.
     */
    protected String filter;

    private AsyncAdapterListener listener;

    public void setListener(AsyncAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Blocking load of the items. Runs off the main thread; returns null when the load failed.
     */
    protected abstract List<T> beginLoadInternal();

    @Override
    @Background
    public void beginLoad() {
        if (listener != null) {
            // Told on the main thread, like loadingFinished.
            UiThreadExecutor.runTask("", listener::loadingStarted, 0L);
        }

        loadFinished(beginLoadInternal());
    }

    /**
     * A failed load (null) empties the list and is reported as an error.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadFinished(List<T> items) {
        setItems(items);
        notifyDataSetChanged();

        if (listener != null) {
            listener.loadingFinished(items == null, new ArrayList<>());
        }
    }
}
