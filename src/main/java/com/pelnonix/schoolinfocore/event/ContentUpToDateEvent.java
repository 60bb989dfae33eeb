package com.pelnonix.schoolinfocore.event;

/**
 * A refresh of one content type found nothing new; the class is the data node class of that
 * content.
 */
public class ContentUpToDateEvent {
    private final Class<?> contentClass;

    public ContentUpToDateEvent(Class<?> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<?> getContentClass() {
        return contentClass;
    }
}
