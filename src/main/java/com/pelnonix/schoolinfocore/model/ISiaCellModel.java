package com.pelnonix.schoolinfocore.model;

import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A model that a SiaCell can show. The cell is prepared before bindToSIACell is called.
 */
public interface ISiaCellModel {
    void bindToSIACell(SiaCell cell);

    /**
     * The filter text is already lowercased and trimmed by the callers.
     */
    boolean matchesFilter(String filter);
}
