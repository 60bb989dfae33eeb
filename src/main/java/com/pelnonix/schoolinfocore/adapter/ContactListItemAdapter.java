package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the organization's contacts as SiaCells: the top level, or the children of the parent node
 * when one is set. Registers on the Bus when constructed and shows the new content when
 * ContactsChangedEvent arrives; onDestroy must be called so it unregisters.
 */
@EBean
public class ContactListItemAdapter extends SiaCellAdapter<ContactDataNode> {

    public ContactListItemAdapter() {
        Bus.register(this);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class.
     */
    @Subscribe
    public void onContactsUpdated(final ContactsChangedEvent event) {
        // Reaches the UI thread through the refreshItems override in the generated subclass. With
        // a parent node, the parent is looked up again in the new tree.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<ContactDataNode> oldItems, List<ContactDataNode> newItems) {
        return new DataNodeDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<ContactDataNode> getParameterClass() {
        return ContactDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
