/*
 * Shows a day's message as a cell's center text, has no children, and sorts by its date.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The daily message for one day, such as which schedule day it is.
 */
public class AbDayDataNode extends DataNode {
    private DateTime date;
    private String message;

    public DateTime getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public List getChildren() {
        // Returns null rather than an empty list for the children this node lacks.
        return null;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        cell.setCenterText(message);
    }

    @Override
    public String getSortProperty() {
        // The sort key is the date's ISO text from Joda's toString. A null date gives a null key.
        return date != null ? date.toString() : null;
    }
}
