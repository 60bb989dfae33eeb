package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.SupplyList;

/**
 * The shopping cart of a supply list was tapped.
 */
public class ShoppingCartClickedEvent {
    private final SupplyList supplyList;

    public ShoppingCartClickedEvent(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    public SupplyList getSupplyList() {
        return supplyList;
    }
}
