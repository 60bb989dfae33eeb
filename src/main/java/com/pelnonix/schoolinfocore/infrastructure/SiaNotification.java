/*
 * Holds string constants for the news notification channel.
 */
package com.pelnonix.schoolinfocore.infrastructure;

public class SiaNotification {


    public static final String NEWS_NOTIFICATION_CHANNEL_ID = "newschannel";
    public static final String NEWS_NOTIFICATION_CHANNEL_NAME = "News";

}
