// Stand-in of the host platform's list filter column, written for this project.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {
    private final String fieldName;
    protected List<Object> values = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValue(String value) {
        values = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            values.add(value);
        }
    }

    public List<Object> getDefaultValues() {
        return values;
    }
}
