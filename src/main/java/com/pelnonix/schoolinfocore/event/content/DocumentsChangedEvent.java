package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;

import java.util.List;

/**
 * New documents arrived from the server. ContentManager builds it through its List constructor.
 */
public class DocumentsChangedEvent {
    private final List<DocumentDataNode> items;

    public DocumentsChangedEvent(List<DocumentDataNode> items) {
        this.items = items;
    }

    public List<DocumentDataNode> getItems() {
        return items;
    }
}
