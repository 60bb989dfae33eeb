package com.pelnonix.schoolinfocore.util;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService_;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataNodeUtils {

    /**
     * Searches the items and, depth first, their children for the node with this id. Returns null
     * when the list is null or no node matches.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DataNode> T getDataNodeById(List<T> items, int nodeId) {
        return (T) findNode(items, nodeId);
    }

    /**
     * True when the new tree holds a node, at any depth, that the old tree did not have. Without an
     * old tree there is nothing to compare with, so nothing counts as new. News items the user has
     * already read are not new.
     */
    public static <T extends DataNode> boolean hasNewItem(Context context, DataTree<T> oldDataTree, DataTree<T> newDataTree) {
        if (oldDataTree == null || newDataTree == null || newDataTree.getItems() == null) {
            return false;
        }

        Set<String> oldKeys = new HashSet<>();
        collectKeys(oldDataTree.getItems(), oldKeys);

        NewsItemReadTrackerService readTracker = context != null
                ? NewsItemReadTrackerService_.getInstance_(context)
                : null;

        return containsNewNode(newDataTree.getItems(), oldKeys, readTracker);
    }

    private static DataNode findNode(List<? extends DataNode> nodes, int nodeId) {
        if (nodes == null) {
            return null;
        }
        for (DataNode node : nodes) {
            if (node == null) {
                continue;
            }
            if (node.getNodeId() == nodeId) {
                return node;
            }
            DataNode child = findNode(node.getChildren(), nodeId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void collectKeys(List<? extends DataNode> nodes, Set<String> keys) {
        if (nodes == null) {
            return;
        }
        for (DataNode node : nodes) {
            if (node == null) {
                continue;
            }
            keys.add(getKey(node));
            collectKeys(node.getChildren(), keys);
        }
    }

    private static boolean containsNewNode(List<? extends DataNode> nodes, Set<String> oldKeys, NewsItemReadTrackerService readTracker) {
        if (nodes == null) {
            return false;
        }
        for (DataNode node : nodes) {
            if (node == null) {
                continue;
            }
            if (!oldKeys.contains(getKey(node)) && !isReadNewsItem(node, readTracker)) {
                return true;
            }
            if (containsNewNode(node.getChildren(), oldKeys, readTracker)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isReadNewsItem(DataNode node, NewsItemReadTrackerService readTracker) {
        return readTracker != null
                && node instanceof NewsDataNode
                && readTracker.isNewsItemRead(node.getNodeId());
    }

    /**
     * Ids are only unique within one kind of node (a calendar and an event may share one), so the
     * class is part of the key.
     */
    private static String getKey(DataNode node) {
        return node.getClass().getName() + ":" + node.getNodeId();
    }
}
