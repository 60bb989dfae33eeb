package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * Called with the model bound to the long-pressed cell and the cell itself. Returns true when the
 * press was handled.
 */
public interface ISiaCellLongClickListener {
    boolean onLongClick(ISiaCellModel model, SiaCell cell);
}
