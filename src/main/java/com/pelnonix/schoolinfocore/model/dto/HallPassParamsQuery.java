package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body for the hall pass parameter and student routes: the chosen teacher and the PIN
 * entered.
 */
public class HallPassParamsQuery {
    private String pin;
    private int contactId;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }
}
