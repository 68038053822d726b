// Stand-in of the host platform's F7 event, written for this project.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private final IDataEntityProperty property;
    private final List<QFilter> filters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(IDataEntityProperty property) {
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public void addCustomQFilter(QFilter filter) {
        filters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return filters;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
