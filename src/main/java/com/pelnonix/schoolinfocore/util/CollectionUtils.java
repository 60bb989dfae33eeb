package com.pelnonix.schoolinfocore.util;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionUtils {

    /**
     * A set that background threads and the UI thread can change at the same time.
     */
    public static <T> Set<T> newConcurrentHashSet() {
        return Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
    }
}
