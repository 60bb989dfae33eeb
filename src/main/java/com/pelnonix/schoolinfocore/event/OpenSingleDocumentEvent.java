package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;

/**
 * Downloads and opens one document from outside its list.
 */
public class OpenSingleDocumentEvent {
    private final DocumentDataNode document;

    public OpenSingleDocumentEvent(DocumentDataNode document) {
        this.document = document;
    }

    public DocumentDataNode getDocument() {
        return document;
    }
}
