package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * Called with the model bound to the tapped cell and the cell itself.
 */
public interface ISiaCellClickListener {
    void onClick(ISiaCellModel model, SiaCell cell);
}
