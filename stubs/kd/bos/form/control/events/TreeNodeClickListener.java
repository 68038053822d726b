// Stand-in of the host platform's tree node click listener, written for this project.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent event);
}
