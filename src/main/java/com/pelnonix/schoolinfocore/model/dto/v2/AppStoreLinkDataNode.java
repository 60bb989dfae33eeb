package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A link to an app in the app stores, or a group of such links. androidUrl is the Play Store link;
 * otherUrl is opened when there is none.
 */
public class AppStoreLinkDataNode extends DataNode {
    private String name;
    private String image;
    private String androidUrl;
    private String otherUrl;
    private List<AppStoreLinkDataNode> children;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    @Override
    public List<AppStoreLinkDataNode> getChildren() {
        return children;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        if (!StringUtils.isNullOrEmpty(image))
            cell.setLeftImage(image);
        cell.setCenterText(name);
        if (!isLeaf())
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
