package com.pelnonix.schoolinfocore.adapter;

import java.util.List;

/**
 * Told when an adapter that loads its own items starts and finishes a load. Both run on the main
 * thread, loadingFinished after the loaded items are in the adapter.
 */
public interface AsyncAdapterListener {

    void loadingStarted();

    /**
     * @param hadErrors     true when the load brought back no items because it failed
     * @param errorMessages what went wrong, empty when nothing did
     */
    void loadingFinished(boolean hadErrors, List<String> errorMessages);
}
