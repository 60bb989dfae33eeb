package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * One page of newsfeed items.
 */
public class NewsDataNodePage {
    private List<NewsDataNode> items;

    public List<NewsDataNode> getItems() {
        return items;
    }
}
