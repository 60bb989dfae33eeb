package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;

import java.util.List;

/**
 * New newsfeed slides arrived from the server. ContentManager builds it through its List
 * constructor.
 */
public class NewsfeedSlidesChangedEvent {
    private final List<NewsfeedSlideDataNode> items;

    public NewsfeedSlidesChangedEvent(List<NewsfeedSlideDataNode> items) {
        this.items = items;
    }

    public List<NewsfeedSlideDataNode> getItems() {
        return items;
    }
}
