/*
 * Sorts a copy of the given tree nodes by text, with null texts last, and returns it as a
 * successful result; the caller's list keeps its order.
 */
package kd.swc.hcss.business.handle.action;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.swc.hcss.common.util.BaseResult;

/**
 * The nodes a tree view shows: sorted by text.
 */
public class TreeViewHandle implements IViewHandle {

    @Override
    public BaseResult<?> getTreeView(List<TreeNode> nodes) {
        List<TreeNode> sorted = new ArrayList<>(nodes);
        sorted.sort(Comparator.comparing(TreeNode::getText, Comparator.nullsLast(String::compareTo)));
        return BaseResult.ok(sorted);
    }
}
