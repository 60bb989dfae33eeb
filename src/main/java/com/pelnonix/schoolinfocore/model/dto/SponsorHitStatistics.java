package com.pelnonix.schoolinfocore.model.dto;

import org.joda.time.DateTime;

/**
 * One sponsor banner event, kept until it is uploaded in a SponsorStats batch. districtId is null
 * when the app has no site id.
 */
public class SponsorHitStatistics {
    private int sponsorId;
    private Integer districtId;
    private int orgId;
    private DateTime timestamp;
    private SponsorHitType hitType;

    public void setSponsorId(int sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void setHitType(SponsorHitType hitType) {
        this.hitType = hitType;
    }
}
