package com.pelnonix.schoolinfocore.event;

/**
 * A pull-to-refresh of one content type has finished; the class is the data node class of that
 * content.
 */
public class ContentRefreshCompletedEvent {
    private final Class<?> contentClass;

    public ContentRefreshCompletedEvent(Class<?> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<?> getContentClass() {
        return contentClass;
    }
}
