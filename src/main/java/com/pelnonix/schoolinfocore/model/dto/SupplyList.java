/*
 * Supply list shown as a list cell with its name and a navigation arrow; being Serializable, it
 * can travel as a Serializable extra.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.io.Serializable;

/**
 * A school supply list.
 */
public class SupplyList implements ISiaCellModel, Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
        cell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // An empty filter matches every list that has a name.
        return name != null && name.toLowerCase().contains(filter);
    }
}
