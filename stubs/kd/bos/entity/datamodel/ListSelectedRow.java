// Stand-in of the host platform's selected list row, written for this project.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object pk;

    public ListSelectedRow(Object pk) {
        this.pk = pk;
    }

    public Object getPrimaryKeyValue() {
        return pk;
    }
}
