package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;

public class AppSystemFunctionUtils {

    /**
     * Functions whose screens open without a network, from cached content or data kept on the
     * device. MainActivity opens these without a network check; Student ID opens offline when a
     * card is cached.
     */
    public static boolean isOfflineFunction(AppSystemFunction function) {
        if (function == null) {
            return false;
        }

        switch (function) {
            case Home:
            case Newsfeed:
            case Calendars:
            case Contacts:
            case QuickLinks:
            case AppStoreLinks:
            case Documents:
            case Pictures:
            case Forms:
            case InfoPage:
            case Sponsors:
            case About:
            case MyAssignments:
            case StudentId:
                return true;
            default:
                return false;
        }
    }
}
