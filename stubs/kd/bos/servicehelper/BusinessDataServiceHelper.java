// Stand-in of the host platform's data access, written for this project: reads the memory store.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return MemoryStore.find(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entity, selectProperties, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        // selectProperties is ignored here, so all stored fields load, unlike the platform, which
        // loads only the listed ones.
        return MemoryStore.all(entity).stream()
                .filter(obj -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(obj)))
                .toArray(DynamicObject[]::new);
    }
}
