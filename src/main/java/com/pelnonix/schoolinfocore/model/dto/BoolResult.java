package com.pelnonix.schoolinfocore.model.dto;

/**
 * A single boolean answer from the server.
 */
public class BoolResult {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
