package com.pelnonix.schoolinfocore.model.dto;

/**
 * Tip line settings of an organization.
 */
public class TipLineInfo {
    private String disclaimerText;

    public String getDisclaimerText() {
        return disclaimerText;
    }
}
