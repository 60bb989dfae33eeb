package com.pelnonix.schoolinfocore.model.local.chat;

/**
 * The row shown while older messages load.
 */
public class ChatMessageLoadingItem implements ChatMessageListItem {
    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return true;
    }
}
