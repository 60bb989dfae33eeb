package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A picture, or an album of pictures. image is the file resource id of the picture or of the album
 * cover.
 */
public class PictureDataNode extends DataNode {
    private String name;
    private String image;
    private List<PictureDataNode> children;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public List<PictureDataNode> getChildren() {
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
