// Stand-in of the host platform's delete service, written for this project: removes from the memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        DynamicObject[] objs = BusinessDataServiceHelper.load(entity, "id", filters);
        for (DynamicObject obj : objs) {
            MemoryStore.remove(entity, obj.getPkValue());
        }
        return objs.length;
    }
}
