package com.pelnonix.schoolinfocore.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.NewsDiffUtilCallback;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.serialization.DataTreeWrapper;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Response;

/**
 * News that one contact posted in one newsfeed category. The items are not cached: they are
 * fetched from the server on every load and on pull-to-refresh, in the same tree format as the
 * organization's news.
 */
@EBean
public class ContactNewsAdapter extends SiaCellAdapter<NewsDataNode> {

    @Bean
    protected ApiClient apiClient;

    private final Gson gson = GsonProvider.getGson();

    private int categoryId;

    private int contactId;

    public ContactNewsAdapter() {
        // News keeps the server's order, newest first.
        disableSorting = true;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * Searches the loaded items; null when no item has the id.
     */
    public NewsDataNode getNewsItemById(int id) {
        for (NewsDataNode dataNode : originalItems) {
            if (dataNode.getNodeId() == id) {
                return dataNode;
            }
        }
        return null;
    }

    /**
     * Runs off the main thread. A failed download shows the empty view.
     */
    @Override
    @Background
    public void loadItems() {
        ProgressIntentReceiver.broadcastProgressShowIntent(context);
        try {
            refreshItems(downloadNews());
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }
    }

    /**
     * Pull-to-refresh downloads the contact's news again instead of the organization's news.
     */
    @Override
    @Background
    public void checkForNewContent() {
        List<NewsDataNode> items = downloadNews();
        if (items != null) {
            refreshItems(items);
        }
        onContentRefreshed();
    }

    private List<NewsDataNode> downloadNews() {
        try {
            Response<JsonObject> response = apiClient.instance()
                    .getContactNews(organizationManager.getCurrentOrgId(), contactId, categoryId)
                    .execute();

            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }

            DataTree<NewsDataNode> dataTree = gson.fromJson(response.body(), new DataTreeWrapper(NewsDataNode.class));
            return dataTree != null ? dataTree.getItems() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<NewsDataNode> oldItems, List<NewsDataNode> newItems) {
        return new NewsDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<NewsDataNode> getParameterClass() {
        return NewsDataNode.class;
    }
}
