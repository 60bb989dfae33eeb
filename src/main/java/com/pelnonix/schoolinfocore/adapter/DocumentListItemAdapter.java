package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the organization's documents as SiaCells: the top level, or the children of the parent node
 * when one is set. Registers on the Bus when constructed and shows the new content when
 * DocumentsChangedEvent arrives; onDestroy must be called so it unregisters.
 */
@EBean
public class DocumentListItemAdapter extends SiaCellAdapter<DocumentDataNode> {

    public DocumentListItemAdapter() {
        Bus.register(this);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class.
     */
    @Subscribe
    public void onDocumentsUpdated(final DocumentsChangedEvent event) {
        // Reaches the UI thread through the refreshItems override in the generated subclass. With
        // a parent node, the parent is looked up again in the new tree.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<DocumentDataNode> oldItems, List<DocumentDataNode> newItems) {
        return new DataNodeDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<DocumentDataNode> getParameterClass() {
        return DocumentDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
