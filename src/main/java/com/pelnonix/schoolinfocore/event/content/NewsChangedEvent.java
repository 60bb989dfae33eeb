package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;

import java.util.List;

/**
 * New news items arrived from the server. ContentManager builds it through its List constructor.
 */
public class NewsChangedEvent {
    private final List<NewsDataNode> items;

    public NewsChangedEvent(List<NewsDataNode> items) {
        this.items = items;
    }

    public List<NewsDataNode> getItems() {
        return items;
    }
}
