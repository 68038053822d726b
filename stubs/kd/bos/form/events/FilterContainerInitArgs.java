// Stand-in of the host platform's filter container event, written for this project.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> columns;

    public FilterContainerInitArgs(List<FilterColumn> columns) {
        this.columns = columns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return columns;
    }
}
