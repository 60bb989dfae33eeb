package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollEndedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollStartedEvent;
import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.view.SupplyListItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.UiThreadExecutor;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * The items of one supply list, loaded from the server, each with a check box that the user ticks
 * off. While the list is being dragged, item pictures wait to load, so scrolling stays smooth.
 * Registers on the Bus when constructed; onDestroy must be called so it unregisters.
 */
@EBean
public class SupplyListItemAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected OrganizationManager organizationManager;

    private int supplyListId;

    private AsyncAdapterListener listener;

    private List<SupplyListItem> items = new ArrayList<>();

    private Set<String> checkedIds = new HashSet<>();

    public SupplyListItemAdapter() {
        Bus.register(this);
    }

    public void setSupplyListId(int supplyListId) {
        this.supplyListId = supplyListId;
    }

    public void setListener(AsyncAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the list's items off the main thread; loadFinished shows them.
     */
    @Background
    public void beginLoad() {
        if (listener != null) {
            // Told on the main thread, like loadingFinished.
            UiThreadExecutor.runTask("", listener::loadingStarted, 0L);
        }

        List<SupplyListItem> loadedItems = null;
        try {
            Response<List<SupplyListItem>> response = apiClient.instance().getSupplyListItems(organizationManager.getCurrentOrgId(), supplyListId).execute();
            if (response.isSuccessful()) {
                loadedItems = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadFinished(loadedItems);
    }

    /**
     * A failed load (null) leaves the list empty and is reported as an error.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void loadFinished(List<SupplyListItem> loadedItems) {
        items = loadedItems == null ? new ArrayList<>() : loadedItems;
        reloadCheckedIds();
        notifyDataSetChanged();

        if (listener != null) {
            listener.loadingFinished(loadedItems == null, new ArrayList<>());
        }
    }

    /**
     * Reads the ticked-off items of the list again from the device.
     */
    public void reloadCheckedIds() {
        checkedIds = SupplyListItemView.getCheckedItemIds(context, supplyListId);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SupplyListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SupplyListItemView itemView;
        if (convertView instanceof SupplyListItemView) {
            itemView = (SupplyListItemView) convertView;
        } else {
            itemView = new SupplyListItemView(context);
        }

        SupplyListItem item = getItem(position);
        itemView.bind(item, supplyListId, checkedIds.contains(String.valueOf(item.getId())));
        return itemView;
    }

    @Subscribe
    public void onSiaListViewScrollStartedEvent(SiaListViewScrollStartedEvent event) {
        if (!ContextUtils.isContextInvalid(context)) {
            Glide.with(context).pauseRequests();
        }
    }

    @Subscribe
    public void onSiaListViewScrollEndedEvent(SiaListViewScrollEndedEvent event) {
        if (!ContextUtils.isContextInvalid(context)) {
            Glide.with(context).resumeRequests();
        }
    }

    public void onDestroy() {
        Bus.unregister(this);
    }
}
