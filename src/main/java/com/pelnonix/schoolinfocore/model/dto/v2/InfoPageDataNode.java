package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * An information page, or a folder of pages. The page body is loaded by id when it is opened.
 */
public class InfoPageDataNode extends DataNode {
    private String name;
    private List<InfoPageDataNode> children;

    public String getName() {
        return name;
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
