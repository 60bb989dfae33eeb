package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the organization's forms as SiaCells: the top level, or the children of the parent node
 * when one is set. Registers on the Bus when constructed and shows the new content when
 * FormsChangedEvent arrives; onDestroy must be called so it unregisters.
 */
@EBean
public class FormListItemAdapter extends SiaCellAdapter<FormDataNode> {

    public FormListItemAdapter() {
        Bus.register(this);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class.
     */
    @Subscribe
    public void onContactsUpdated(final FormsChangedEvent event) {
        // Reaches the UI thread through the refreshItems override in the generated subclass. With
        // a parent node, the parent is looked up again in the new tree.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<FormDataNode> oldItems, List<FormDataNode> newItems) {
        return new DataNodeDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<FormDataNode> getParameterClass() {
        return FormDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
