package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

import java.util.List;

/**
 * New video tour arrived from the server. ContentManager builds it through its List constructor.
 */
public class VideoTourChangedEvent {
    private final List<VideoTourDataNode> items;

    public VideoTourChangedEvent(List<VideoTourDataNode> items) {
        this.items = items;
    }

    public List<VideoTourDataNode> getItems() {
        return items;
    }
}
