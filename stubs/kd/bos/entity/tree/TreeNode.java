// Stand-in of the host platform's tree node, written for this project.
package kd.bos.entity.tree;

public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;

    public TreeNode(String parentId, String id, String text) {
        this.parentid = parentId;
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
