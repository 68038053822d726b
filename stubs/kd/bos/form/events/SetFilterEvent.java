// Stand-in of the host platform's list filter event, written for this project.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> filters = new ArrayList<>();

    public SetFilterEvent(Object source) {
        super(source);
    }

    public void addCustomQFilter(QFilter filter) {
        filters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return filters;
    }
}
