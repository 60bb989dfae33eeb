package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * An information page, or a folder of pages. bodyHtml is the page's HTML body.
 */
public class InfoPageDataNode extends DataNode {
    private String name;
    private String bodyHtml;
    private List<InfoPageDataNode> children;

    public String getName() {
        return name;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    @Override
    public List<InfoPageDataNode> getChildren() {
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
