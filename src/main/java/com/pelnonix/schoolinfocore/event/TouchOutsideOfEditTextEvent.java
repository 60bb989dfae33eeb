package com.pelnonix.schoolinfocore.event;

/**
 * A touch landed outside the focused text field; x and y are raw screen coordinates.
 */
public class TouchOutsideOfEditTextEvent {
    private final int x;
    private final int y;

    public TouchOutsideOfEditTextEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
