package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;

import java.util.List;

/**
 * New pictures arrived from the server. ContentManager builds it through its List constructor.
 */
public class PicturesChangedEvent {
    private final List<PictureDataNode> items;

    public PicturesChangedEvent(List<PictureDataNode> items) {
        this.items = items;
    }

    public List<PictureDataNode> getItems() {
        return items;
    }
}
