package com.pelnonix.schoolinfocore.event;

/**
 * A chat attachment was tapped; the id is the attachment file's id.
 */
public class ChatAttachmentClickedEvent {
    private final String fileId;

    public ChatAttachmentClickedEvent(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
