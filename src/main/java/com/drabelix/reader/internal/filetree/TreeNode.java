/*
 * Base tree node with a parent link fixed at construction and a mutable child list. getChildren
 * returns the live list, so a caller's changes to it show up in the node. FileNode fills the list
 * through clearChildren followed by addChild.
 */
package com.drabelix.reader.internal.filetree;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeNode {
    private List<TreeNode> children;

    private TreeNode parent;

    public TreeNode(TreeNode parent) {
        this.parent = parent;
        this.children = new ArrayList<TreeNode>();
    }

    public final void addChild(TreeNode child) {
        this.children.add(child);
    }

    public final TreeNode getParent() {
        return this.parent;
    }

    public final void clearChildren() {
        this.children.clear();
    }

    public final List<TreeNode> getChildren() {
        return this.children;
    }
}
