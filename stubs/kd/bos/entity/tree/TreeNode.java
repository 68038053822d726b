// Stand-in of the host platform's tree node, written for this project.
package kd.bos.entity.tree;

// The stand-in's trees are flat: the parent id is not kept.
public class TreeNode {
    private final String id;
    private final String text;

    public TreeNode(String parentId, String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
