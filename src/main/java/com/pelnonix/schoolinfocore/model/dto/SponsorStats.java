package com.pelnonix.schoolinfocore.model.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of sponsor banner events sent to the server in one request.
 */
public class SponsorStats {
    private List<SponsorHitStatistics> stats;

    /**
     * A null list becomes an empty one, so getStats never returns null.
     */
    public SponsorStats(List<SponsorHitStatistics> stats) {
        this.stats = stats != null ? stats : new ArrayList<>();
    }

    public List<SponsorHitStatistics> getStats() {
        return stats;
    }
}
