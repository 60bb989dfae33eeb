package com.pelnonix.schoolinfocore.model.dto;

/**
 * How many hall passes a student has left.
 */
public class RemainingHallPasses {
    private int remainingHallPasses;

    public int getRemainingHallPasses() {
        return remainingHallPasses;
    }
}
