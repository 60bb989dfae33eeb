package com.pelnonix.schoolinfocore.model.dto;

import java.util.List;

/**
 * Hall pass state of a student: the running pass, if any, and the passes waiting to start.
 */
public class HallPassStatus {
    private HallPass activeHallPass;
    private List<HallPass> pendingHallPasses;

    public HallPass getActiveHallPass() {
        return activeHallPass;
    }

    public List<HallPass> getPendingHallPasses() {
        return pendingHallPasses;
    }
}
