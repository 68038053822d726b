// Stand-in of the host platform's bill data model, written for this project.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FieldMeta;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillModel extends AbstractFormDataModel {
    public BillModel(FormView view, MainEntityType type) {
        super(view, type);
    }

    public void load(Object pkId) {
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(pkId, type.getName());
        if (loaded == null) {
            throw new IllegalArgumentException("no " + type.getName() + " record " + pkId);
        }
        data = loaded;
        setDataChanged(false);
    }

    // a new bill shown with a pk is a copy of that record: no id, bill number or status of its own
    public void copyAsNew() {
        data.set("id", 0L);
        for (FieldMeta f : type.getFields().values()) {
            if ("entry".equals(f.getType())) {
                data.getDynamicObjectCollection(f.getKey()).forEach(row -> row.set("id", 0L));
            } else if (f.getKey().equals(type.getBillNo()) || f.getKey().matches("status|billstatus")) {
                data.set(f.getKey(), null);
            }
        }
    }
}
