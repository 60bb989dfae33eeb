/*
 * Display positions that can be assigned to a conversation message through
 * ConversationMessageModel's layoutType.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation;

public enum ConversationMessageLayoutType {
    Top,
    Middle,
    Bottom,
    Single
}
