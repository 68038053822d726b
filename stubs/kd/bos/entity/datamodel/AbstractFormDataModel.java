// Stand-in of the host platform's data model, written for this project.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.FieldMeta;
import kd.bos.entity.MainEntityType;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractFormDataModel implements IDataModel {
    protected final FormView view;
    protected final MainEntityType type;
    protected DynamicObject data;
    private boolean changed;
    private boolean init;

    protected AbstractFormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
    }

    public void createNewData() {
        data = BusinessDataServiceHelper.newDynamicObject(type.getName());
        changed = false;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * includeEntryRows is ignored and the same record is always returned, unlike the platform,
     * where the flag decides whether entry rows are included in the returned record.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntryRows) {
        return data;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        if (owner == null) {
            throw new IllegalArgumentException("no row " + row + " for " + key);
        }
        Object old = owner.get(key);
        owner.set(key, value);
        changed = true;
        if (!init) {
            view.firePropertyChanged(key, old, owner.get(key));
        }
    }

    // the record or entry row that holds the field
    private DynamicObject owner(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public String entryOf(String key) {
        for (FieldMeta f : type.getFields().values()) {
            if ("entry".equals(f.getType()) && type.getEntryType(f.getKey()).getFields().containsKey(key)) {
                return f.getKey();
            }
        }
        return null;
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        changed = true;
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed = true;
    }

    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
