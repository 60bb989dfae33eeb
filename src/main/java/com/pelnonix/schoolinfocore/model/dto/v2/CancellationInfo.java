package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Whether an organization's service was cancelled, with the text shown to users and the addresses a
 * complaint is mailed to.
 */
public class CancellationInfo {
    private boolean canceled;
    private String infoText;
    private String primaryContactEmail;
    private String bccEmail;
    private String cancellationEmailText;

    public boolean isCanceled() {
        return canceled;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getPrimaryContactEmail() {
        return primaryContactEmail;
    }

    public String getBccEmail() {
        return bccEmail;
    }

    public String getCancellationEmailText() {
        return cancellationEmailText;
    }
}
