/*
 * Wraps one conversation message as a row of the chat list.
 */
package com.pelnonix.schoolinfocore.model.local.chat;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;

/**
 * A message row.
 */
public class ChatMessageGroupItem implements ChatMessageListItem {
    private ConversationMessageModel message;

    public ChatMessageGroupItem(ConversationMessageModel message) {
        this.message = message;
    }

    public ConversationMessageModel getMessage() {
        return message;
    }

    /**
     * Both flags false set a message row apart from date headers and the loading row, each of
     * which answers true to one of them.
     */
    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
