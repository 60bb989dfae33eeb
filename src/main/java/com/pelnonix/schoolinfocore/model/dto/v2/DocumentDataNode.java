package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A document, or a folder of documents. file is the link or file resource of the document.
 */
public class DocumentDataNode extends DataNode {
    private String name;
    private String file;
    private List<DocumentDataNode> children;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    @Override
    public List<DocumentDataNode> getChildren() {
        return children;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        cell.setCenterText(name);
        cell.showNavigationArrow();
    }

    /**
     * Lists are sorted by name.
     */
    @Override
    public String getSortProperty() {
        return name;
    }
}
