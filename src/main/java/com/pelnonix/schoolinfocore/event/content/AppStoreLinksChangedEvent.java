package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;

import java.util.List;

/**
 * New app store links arrived from the server. ContentManager builds it through its List
 * constructor.
 */
public class AppStoreLinksChangedEvent {
    private final List<AppStoreLinkDataNode> items;

    public AppStoreLinksChangedEvent(List<AppStoreLinkDataNode> items) {
        this.items = items;
    }

    public List<AppStoreLinkDataNode> getItems() {
        return items;
    }
}
