package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the organization's picture folders and pictures as SiaCells: the top level, or the children of the parent node
 * when one is set. Registers on the Bus when constructed and shows the new content when
 * PicturesChangedEvent arrives; onDestroy must be called so it unregisters.
 */
@EBean
public class PictureListItemAdapter extends SiaCellAdapter<PictureDataNode> {

    public PictureListItemAdapter() {
        Bus.register(this);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class.
     */
    @Subscribe
    public void onContactsUpdated(final PicturesChangedEvent event) {
        // Reaches the UI thread through the refreshItems override in the generated subclass. With
        // a parent node, the parent is looked up again in the new tree.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<PictureDataNode> oldItems, List<PictureDataNode> newItems) {
        return new DataNodeDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<PictureDataNode> getParameterClass() {
        return PictureDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
