package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import androidx.recyclerview.widget.DiffUtil;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.List;
import java.util.Objects;

/**
 * Diffs two lists of content nodes. Two entries are the same item when they are of the same class
 * and have the same node id; their contents match when the nodes are equal and show the same
 * text and children.
 * Subclasses compare the fields of their own node type in addition.
 */
public class DataNodeDiffUtilCallback extends DiffUtil.Callback {

    protected final List<? extends DataNode> oldList;
    protected final List<? extends DataNode> newList;

    public DataNodeDiffUtilCallback(List<? extends DataNode> oldList, List<? extends DataNode> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        DataNode oldNode = oldList.get(oldItemPosition);
        DataNode newNode = newList.get(newItemPosition);

        // The load-more footer is a null entry; two footers are the same row.
        if (oldNode == null || newNode == null) {
            return oldNode == newNode;
        }

        return oldNode.getClass() == newNode.getClass() && oldNode.getNodeId() == newNode.getNodeId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DataNode oldNode = oldList.get(oldItemPosition);
        DataNode newNode = newList.get(newItemPosition);

        if (oldNode == null || newNode == null) {
            return oldNode == newNode;
        }

        // equals compares the fields each node type shows; the sort property is the text a cell is
        // ordered and filtered by.
        return oldNode.equals(newNode)
                && Objects.equals(oldNode.getSortProperty(), newNode.getSortProperty())
                && oldNode.isLeaf() == newNode.isLeaf()
                && oldNode.isEmpty() == newNode.isEmpty()
                && childCount(oldNode) == childCount(newNode);
    }

    private static int childCount(DataNode node) {
        return node.getChildren() == null ? 0 : node.getChildren().size();
    }
}
