/*
 * Shows sponsor nodes through the shared cell adapter, with a sponsor-specific comparator and diff
 * callback. It fills itself from the content manager's sponsor list and refreshes whenever a
 * sponsors-changed event arrives on the bus. Registration happens on construction and is undone in
 * onDestroy, which owners must call.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.SpoinsorDiffUtilCallback;
import com.pelnonix.schoolinfocore.comparator.SponsorDataNodeComparator;
import com.pelnonix.schoolinfocore.event.content.SponsorsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class SponsorAdapter extends SiaCellAdapter<SponsorDataNode>
{
    private SponsorDataNodeComparator comparator;

    /**
     * Registering in the constructor means events can arrive before the list is first loaded. Each
     * one simply triggers a full refresh.
     */
    public SponsorAdapter() {
        Bus.register(this);
        comparator = new SponsorDataNodeComparator();
    }

    @Override
    public Comparator<DataNode> getDataNodeComparator() {
        return comparator;
    }

    @Override
    public void loadItems() {
        List<SponsorDataNode> items = contentManager.getSponsors(true);
        refreshItems(items);
    }

    /**
     * Each event's items replace the list through the normal refresh path: de-duplicate, sort,
     * then diff or rebuild.
     */
    @Subscribe
    public void onSponsorsChanged(final SponsorsChangedEvent sponsorsChangedEvent)
    {
        refreshItems(sponsorsChangedEvent.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<SponsorDataNode> oldItems, List<SponsorDataNode> newItems) {
        return new SpoinsorDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<SponsorDataNode> getParameterClass() {
        return SponsorDataNode.class;
    }

    /**
     * Without this call the bus keeps a reference to the adapter and keeps sending it sponsor
     * events.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Bus.unregister(this);
    }
}
