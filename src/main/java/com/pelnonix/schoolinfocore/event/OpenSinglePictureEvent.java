/*
 * Holds one picture for a subscriber that shows it apart from its list.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;

/**
 * Opens one picture from outside its list.
 */
public class OpenSinglePictureEvent {
    /**
     * Set once in the constructor and never changed.
     */
    private final PictureDataNode picture;

    public OpenSinglePictureEvent(PictureDataNode picture) {
        this.picture = picture;
    }

    public PictureDataNode getPicture() {
        return picture;
    }
}
