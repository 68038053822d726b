// Stand-in of the host platform's list filter items event, written for this project.
package kd.bos.form.events;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ListColumnCompareTypesSetEvent {
    private final String key;
    private final List<ValueMapItem> items;

    public ListColumnCompareTypesSetEvent(String key, List<ValueMapItem> items) {
        this.key = key;
        this.items = items;
    }

    public String getListFieldKey() {
        return key;
    }

    public List<ValueMapItem> getComboItems() {
        return items;
    }
}
