/*
 * Adds entry rows to a view's model from field maps, and deletes entry rows by index, either all
 * of them or a chosen set.
 */
package kd.swc.hcss.business.handle.action;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * Entry rows of a view's model.
 */
public class EntryHandle implements IViewHandle {

    /** Adds one row per map (field key -> value), without change events. */
    @Override
    public void batchCreateNewEntryRow(IFormView view, String entryKey, List<Map<String, Object>> rows) {
        IDataModel model = view.getModel();
        // Between beginInit and endInit the setValue calls fire no change events; the finally
        // block ends init even when a row fails part way.
        model.beginInit();
        try {
            for (Map<String, Object> values : rows) {
                int row = model.createNewEntryRow(entryKey);
                values.forEach((key, value) -> model.setValue(key, value, row));
            }
        } finally {
            model.endInit();
        }
    }

    @Override
    public void deleteEntry(IDataModel model, String entryKey, int[] rows) {
        if (rows == null) {
            model.deleteEntryData(entryKey);
            return;
        }
        List<?> entry = model.getEntryEntity(entryKey);
        // The indexes are sorted on a copy, so the caller's array keeps its order. Removal then
        // runs from the highest index down, so each removal leaves the lower indexes in place:
        // with rows {3, 1}, removing 3 and then 1 hits both intended rows.
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
    }
}
