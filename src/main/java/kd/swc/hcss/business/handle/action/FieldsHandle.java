/*
 * Sets field values, label texts, visibility, enablement and must-input on a form view, and prunes
 * disabled base data from the header. Every value write goes through setValue, which wraps the
 * model call in beginInit/endInit unless fire is Boolean.TRUE, so a null fire acts like false.
 * Multi-select combo values are read into an ordered set, changed, and written back in the ",a,b,"
 * form without change events.
 */
package kd.swc.hcss.business.handle.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FieldMeta;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.list.IListColumn;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;

/**
 * Field values and field states of a view.
 */
public class FieldsHandle implements IViewHandle {

    /** Sets the value; propertyChanged fires only when fire is true. */
    @Override
    public void setValue(IFormView view, String key, Object value, Boolean fire) {
        IDataModel model = view.getModel();
        if (Boolean.TRUE.equals(fire)) {
            model.setValue(key, value);
            return;
        }
        // The finally block ends init even when setValue throws, so the model does not stay in its
        // silent mode.
        model.beginInit();
        try {
            model.setValue(key, value);
        } finally {
            model.endInit();
        }
    }

    @Override
    public void setValueNotChanged(IFormView view, String key, Object value) {
        setValue(view, key, value, false);
    }

    /**
     * Each entry goes through setValue with the same fire flag, in the map's iteration order.
     */
    public void setMultiValue(IFormView view, Map<String, ?> values, Boolean fire) {
        values.forEach((key, value) -> setValue(view, key, value, fire));
    }

    @Override
    public void setLabValue(IFormView view, String labelKey, String text) {
        // The key must name a label control.
        Label label = view.getControl(labelKey);
        label.setText(text);
    }

    /** A null key list or a null state leaves the view as it is. */
    @Override
    public void setVisible(IFormView view, List<String> keys, Boolean visible) {
        // An empty key list is skipped as well, so the view is never called with no keys.
        if (keys != null && !keys.isEmpty() && visible != null) {
            view.setVisible(visible, keys.toArray(new String[0]));
        }
    }

    @Override
    public void setEnable(IFormView view, List<String> keys, Boolean enable) {
        if (keys != null && !keys.isEmpty() && enable != null) {
            view.setEnable(enable, keys.toArray(new String[0]));
        }
    }

    @Override
    public void setMustInput(IFormView view, List<String> keys, Boolean mustInput) {
        // Unlike setVisible, an empty list just loops zero times. A control that is not a
        // FieldEdit, or a null control, fails the instanceof check and is skipped.
        if (keys == null || mustInput == null) {
            return;
        }
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(mustInput);
            }
        }
    }

    @Override
    public void clearValue(IFormView view, List<String> keys) {
        // Clearing fires change events (fire true), unlike the multi-combo writes.
        keys.forEach(key -> setValue(view, key, null, true));
    }

    /**
     * Empties every header base-data field that points to a disabled record, and drops the
     * disabled records from multi-base-data fields.
     */
    @Override
    public void clearDisabledBaseDataValue(IFormView view, Boolean fire) {
        DynamicObject data = view.getModel().getDataEntity();
        // Fields of any type other than basedata or mulbasedata are left untouched.
        for (FieldMeta field : view.getModel().getDataEntityType().getFields().values()) {
            String key = field.getKey();
            if ("basedata".equals(field.getType())) {
                if (isDisabled(data.getDynamicObject(key))) {
                    setValue(view, key, null, fire);
                }
            } else if ("mulbasedata".equals(field.getType())) {
                // Each row of a multi-base-data field holds its record under fbasedataid. The kept
                // ids are written back only when at least one row was dropped, so a field with no
                // disabled record gets no write and fires no change.
                List<DynamicObject> rows = data.getDynamicObjectCollection(key);
                List<Long> kept = new ArrayList<>(rows.size());
                rows.stream().filter(row -> !isDisabled(row.getDynamicObject("fbasedataid")))
                        .forEach(row -> kept.add(row.getLong("fbasedataid.id")));
                if (kept.size() < rows.size()) {
                    setValue(view, key, kept, fire);
                }
            }
        }
    }

    private boolean isDisabled(DynamicObject record) {
        // A null record counts as enabled, so an empty base-data field is never cleared.
        return record != null && "0".equals(record.getString("enable"));
    }

    /** Adds one value to a multi-select combo stored as ",0,1,". */
    public void addMulComboValue(IFormView view, String fieldKey, String value) {
        Set<String> values = getMulComboValues(view, fieldKey);
        // Set.add returns false for a value already present, which skips the write. Adding "2" to
        // ",0,1," stores ",0,1,2,".
        if (values.add(value)) {
            setMulComboValues(view, fieldKey, values);
        }
    }

    public void subMulComboValue(IFormView view, String fieldKey, String value) {
        Set<String> values = getMulComboValues(view, fieldKey);
        // Removing the last value writes the empty string rather than ",,".
        if (values.remove(value)) {
            setMulComboValues(view, fieldKey, values);
        }
    }

    private Set<String> getMulComboValues(IFormView view, String fieldKey) {
        Set<String> values = new LinkedHashSet<>();
        Object current = view.getModel().getValue(fieldKey);
        if (current != null) {
            // The leading and trailing commas give empty pieces, which are skipped; ",0,1," yields
            // {0, 1} in that order.
            for (String value : current.toString().split(",")) {
                if (!value.isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    private void setMulComboValues(IFormView view, String fieldKey, Set<String> values) {
        // The write goes through setValue with fire false, so it raises no change event.
        String value = values.isEmpty() ? "" : "," + String.join(",", values) + ",";
        setValue(view, fieldKey, value, false);
    }

    /** Row index -> entry field keys to enable or disable on that row. */
    public void setEntryEnable(IFormView view, Map<Integer, List<String>> rowFieldKeys, Boolean enable) {
        // Each map entry becomes one view.setEnable call for that row index.
        rowFieldKeys.forEach((row, keys) -> view.setEnable(enable, row, keys.toArray(new String[0])));
    }

    /** Freezes the list columns whose field key is named. */
    @Override
    public void setFixed(IFormView view, List<? extends IListColumn> listColumns, List<String> fieldKeys) {
        // Columns whose key is not listed keep their fixed state; nothing is unfixed here.
        listColumns.stream().filter(column -> fieldKeys.contains(column.getListFieldKey()))
                .forEach(column -> column.setFixed(true));
    }

    public void setControlCustomStyles(IFormView view, String controlKey, Object css) {
        // The map becomes the control's new style metadata through updateControlMetadata.
        Map<String, Object> meta = new HashMap<>(4);
        meta.put("style", css);
        view.updateControlMetadata(controlKey, meta);
    }

    /** Binds the approval record control to the bill, without the chat part. */
    public void approvalRecordHideChat(IFormView view, String controlKey, String billId) {
        Map<String, Object> meta = new HashMap<>(4);
        meta.put("billId", billId);
        meta.put("hideChat", Boolean.TRUE);
        view.updateControlMetadata(controlKey, meta);
    }
}
