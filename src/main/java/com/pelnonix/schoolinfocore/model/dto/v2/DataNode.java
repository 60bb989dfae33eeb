package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * Base of every content node the server sends in a DataTree. Nodes form a tree through getChildren;
 * a node without children is a leaf. An empty node is a local placeholder that shows the no-content
 * text.
 */
public abstract class DataNode implements ISiaCellModel {
    private int nodeId;
    private boolean restricted;
    /**
     * Local state, never sent or cached.
     */
    private transient boolean empty;
    /**
     * Set by the adapters on every bind while a filter is typed. No node draws differently in
     * filter mode yet.
     */
    private transient boolean filterMode;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * Raw on purpose: each subclass returns the list of its own type, and adapters assign it to a
     * list of their item type. Null for a node that cannot have children.
     */
    public abstract List getChildren();

    /**
     * A node with a null or empty child list is a leaf.
     */
    public boolean isLeaf() {
        List children = getChildren();
        return children == null || children.isEmpty();
    }

    /**
     * The text that lists are sorted and filtered by.
     */
    public abstract String getSortProperty();

    /**
     * An empty placeholder only shows the no-content text; any other node draws itself.
     */
    @Override
    public void bindToSIACell(SiaCell cell) {
        if (empty) {
            cell.setCenterText(cell.getContext().getString(R.string.no_content));
            return;
        }
        bindToSIACellImpl(cell);
    }

    public abstract void bindToSIACellImpl(SiaCell cell);

    /**
     * Matches when the sort property contains the filter, ignoring case. A placeholder never
     * matches.
     */
    @Override
    public boolean matchesFilter(String filter) {
        String property = getSortProperty();
        return !empty && property != null && property.toLowerCase().contains(filter);
    }

    /**
     * Nodes of the same class with the same id and restriction are equal. Subclasses add their own
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataNode that = (DataNode) o;

        if (nodeId != that.nodeId) return false;
        return restricted == that.restricted;
    }

    @Override
    public int hashCode() {
        int result = nodeId;
        result = 31 * result + (restricted ? 1 : 0);
        return result;
    }
}
