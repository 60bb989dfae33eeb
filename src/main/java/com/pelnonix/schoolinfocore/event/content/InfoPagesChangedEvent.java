package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;

import java.util.List;

/**
 * New info pages arrived from the server. ContentManager builds it through its List constructor.
 */
public class InfoPagesChangedEvent {
    private final List<InfoPageDataNode> items;

    public InfoPagesChangedEvent(List<InfoPageDataNode> items) {
        this.items = items;
    }

    public List<InfoPageDataNode> getItems() {
        return items;
    }
}
