/*
 * Holds the date shown above one day's messages as a row of the chat list.
 */
package com.pelnonix.schoolinfocore.model.local.chat;

import org.joda.time.DateTime;

/**
 * Date header above the messages of one day.
 */
public class ChatMessageGroupHeader implements ChatMessageListItem {
    private DateTime date;

    public ChatMessageGroupHeader(DateTime date) {
        this.date = date;
    }

    public DateTime getDate() {
        return date;
    }

    /**
     * Answering true here, and false to isLoading, marks this row as the date header.
     */
    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
