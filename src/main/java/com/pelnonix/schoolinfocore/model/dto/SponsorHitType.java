package com.pelnonix.schoolinfocore.model.dto;

/**
 * What happened to a sponsor banner: it was shown, or it was tapped.
 */
public enum SponsorHitType {
    Served,
    Clicked
}
