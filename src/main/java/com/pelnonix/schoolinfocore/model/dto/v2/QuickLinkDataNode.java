package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A web link, or a folder of links. subtitle is shown under the name and used as the page title
 * when set.
 */
public class QuickLinkDataNode extends DataNode {
    private String name;
    private String subtitle;
    private String url;
    private boolean openInBrowser;
    private List<QuickLinkDataNode> children;

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    @Override
    public List<QuickLinkDataNode> getChildren() {
        return children;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        if (StringUtils.isNullOrEmpty(subtitle)) {
            cell.setCenterText(name);
        } else {
            cell.setBodyHeaderText(name, 1);
            cell.setBodyText(subtitle);
        }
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
