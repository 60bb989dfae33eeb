package com.pelnonix.schoolinfocore.model.local.chat;

/**
 * A row of the chat: a date header, a message or the loading row.
 */
public interface ChatMessageListItem {
    boolean isHeader();

    boolean isLoading();
}
