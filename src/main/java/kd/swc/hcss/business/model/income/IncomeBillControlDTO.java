package kd.swc.hcss.business.model.income;

import java.util.List;
import java.util.Objects;

/**
 * A node of a field control graph: a field and, after a walk, its value and its enable, visible
 * and must-input states (null = leave as is). Nodes are equal by field key.
 */
public class IncomeBillControlDTO {
    private final String fieldKey;
    private Object value;
    private Boolean enable;
    private Boolean visible;
    private Boolean must;
    /** The values the bill's template allows (issue type only); null when not known. */
    private List<String> allowValues;

    public IncomeBillControlDTO(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getMust() {
        return must;
    }

    public void setMust(Boolean must) {
        this.must = must;
    }

    public List<String> getAllowValues() {
        return allowValues;
    }

    public void setAllowValues(List<String> allowValues) {
        this.allowValues = allowValues;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IncomeBillControlDTO && Objects.equals(fieldKey, ((IncomeBillControlDTO) o).fieldKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fieldKey);
    }

    @Override
    public String toString() {
        return fieldKey;
    }
}
