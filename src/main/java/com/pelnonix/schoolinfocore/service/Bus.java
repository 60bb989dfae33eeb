package com.pelnonix.schoolinfocore.service;

import org.greenrobot.eventbus.EventBus;

/**
 * Static front of the app's default EventBus, the one SiaApplication installs with the subscriber
 * index.
 */
public final class Bus {

    private Bus() {
    }

    /**
     * Registering an object that is already registered does nothing, so views that register on
     * every bind stay registered once.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The event is also kept, and delivered to sticky subscribers that register later.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static <T> T removeStickyEvent(Class<T> eventType) {
        return EventBus.getDefault().removeStickyEvent(eventType);
    }
}
