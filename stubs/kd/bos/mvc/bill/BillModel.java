// Stand-in of the host platform's bill data model, written for this project.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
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
}
