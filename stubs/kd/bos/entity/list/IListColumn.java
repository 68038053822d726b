// Stand-in of the host platform's list column, written for this project.
package kd.bos.entity.list;

public interface IListColumn {
    String getListFieldKey();

    void setFixed(boolean fixed);
}
