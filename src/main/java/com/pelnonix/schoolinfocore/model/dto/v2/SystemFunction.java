package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Rights the server can grant a user.
 */
public enum SystemFunction {
    ManageConversations
}
