package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;

import java.util.List;

/**
 * New quick links arrived from the server. ContentManager builds it through its List constructor.
 */
public class QuickLinksChangedEvent {
    private final List<QuickLinkDataNode> items;

    public QuickLinksChangedEvent(List<QuickLinkDataNode> items) {
        this.items = items;
    }

    public List<QuickLinkDataNode> getItems() {
        return items;
    }
}
