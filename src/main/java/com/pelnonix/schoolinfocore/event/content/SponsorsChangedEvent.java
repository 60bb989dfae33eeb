package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;

import java.util.List;

/**
 * New sponsors arrived from the server. ContentManager builds it through its List constructor.
 */
public class SponsorsChangedEvent {
    private final List<SponsorDataNode> items;

    public SponsorsChangedEvent(List<SponsorDataNode> items) {
        this.items = items;
    }

    public List<SponsorDataNode> getItems() {
        return items;
    }
}
