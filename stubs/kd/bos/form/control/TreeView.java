// Stand-in of the host platform's tree view, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    public final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void addNodes(List<TreeNode> nodes) {
        this.nodes.addAll(nodes);
    }

    public boolean shows(String id) {
        return nodes.stream().anyMatch(n -> String.valueOf(n.getId()).equals(id));
    }

    @Override
    public String toString() {
        return "nodes " + nodes.stream().map(n -> n.getId() + " " + n.getText()).collect(Collectors.toList());
    }
}
