package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A form, or a folder of forms. formUrl may be relative to the server.
 */
public class FormDataNode extends DataNode {
    private String name;
    private String formUrl;
    private List<FormDataNode> children;

    public String getName() {
        return name;
    }

    public String getFormUrl() {
        return formUrl;
    }

    @Override
    public List<FormDataNode> getChildren() {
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
