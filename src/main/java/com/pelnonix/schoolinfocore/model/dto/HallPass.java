package com.pelnonix.schoolinfocore.model.dto;

import org.joda.time.DateTime;

/**
 * A hall pass issued to a student. Times are server times; systemTime is the server clock when the
 * pass was sent, so the remaining time can be worked out without trusting the device clock.
 * expiration is the pass length in minutes.
 */
public class HallPass {
    private int hallPassId;
    private DateTime issuedAt;
    private int expiration;
    private DateTime systemTime;
    private String issuedToName;
    private String issuedToImageUrl;
    private String issuedByName;
    private String issuedByImageUrl;
    private String reasonString;

    public int getHallPassId() {
        return hallPassId;
    }

    public DateTime getIssuedAt() {
        return issuedAt;
    }

    public int getExpiration() {
        return expiration;
    }

    public DateTime getSystemTime() {
        return systemTime;
    }

    public String getIssuedToName() {
        return issuedToName;
    }

    public String getIssuedToImageUrl() {
        return issuedToImageUrl;
    }

    public String getIssuedByName() {
        return issuedByName;
    }

    public String getIssuedByImageUrl() {
        return issuedByImageUrl;
    }

    public String getReasonString() {
        return reasonString;
    }
}
