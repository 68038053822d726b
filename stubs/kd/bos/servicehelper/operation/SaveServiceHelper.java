// Stand-in of the host platform's save service, written for this project: stores into the memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.FieldMeta;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            MainEntityType type = obj.getDataEntityType();
            if (obj.getLong("id") == 0L) {
                obj.set("id", MemoryStore.nextId());
            }
            for (FieldMeta f : type.getFields().values()) {
                if ("entry".equals(f.getType())) {
                    for (DynamicObject row : obj.getDynamicObjectCollection(f.getKey())) {
                        if (row.getLong("id") == 0L) {
                            row.set("id", MemoryStore.nextId());
                        }
                    }
                }
            }
            String billNo = type.getBillNo();
            if (billNo != null && !StringUtils.isNotEmpty(obj.getString(billNo))) {
                obj.set(billNo, nextBillNo(type.getName(), billNo));
            }
            // The record goes into process memory, not a database, and replaces any stored record
            // with the same id.
            MemoryStore.put(type.getName(), obj.toRaw());
            ids[i] = obj.getPkValue();
        }
        return ids;
    }

    // <last part of the entity name>-<6-digit sequence>, one more than the highest in the store
    private static String nextBillNo(String entity, String billNo) {
        String prefix = entity.substring(entity.lastIndexOf('_') + 1).toUpperCase() + "-";
        int max = 0;
        for (DynamicObject obj : MemoryStore.all(entity)) {
            String no = obj.getString(billNo);
            if (no != null && no.matches(prefix + "\\d+")) {
                max = Math.max(max, Integer.parseInt(no.substring(prefix.length())));
            }
        }
        return String.format("%s%06d", prefix, max + 1);
    }
}
