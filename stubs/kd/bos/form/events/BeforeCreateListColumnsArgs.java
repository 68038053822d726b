// Stand-in of the host platform's list columns event, written for this project.
package kd.bos.form.events;

import java.util.List;

import kd.bos.entity.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<IListColumn> columns;

    public BeforeCreateListColumnsArgs(List<IListColumn> columns) {
        this.columns = columns;
    }

    public List<IListColumn> getListColumns() {
        return columns;
    }
}
