package com.pelnonix.schoolinfocore.event;

import androidx.fragment.app.Fragment;

/**
 * Asks the main activity to open a fragment, as a new root or on the back stack.
 */
public class OpenFragmentEvent {
    private final Fragment fragment;
    private final boolean withBackStack;

    /**
     * Opens the fragment as a new root, without a back stack entry.
     */
    public OpenFragmentEvent(Fragment fragment) {
        this(fragment, false);
    }

    public OpenFragmentEvent(Fragment fragment, boolean withBackStack) {
        this.fragment = fragment;
        this.withBackStack = withBackStack;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isWithBackStack() {
        return withBackStack;
    }
}
