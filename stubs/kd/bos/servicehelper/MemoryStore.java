// Stand-in of the host platform's database, written for this project: raw records per entity, in memory.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class MemoryStore {

    // entity -> id -> raw record (base data as id, multi base data as list of ids, entries as list of row maps)
    private static final Map<String, TreeMap<Long, Map<String, Object>>> TABLES = new HashMap<>();
    private static long lastId;

    @SuppressWarnings("unchecked")
    public static void load(Reader json) {
        StringWriter text = new StringWriter();
        try {
            json.transferTo(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JSONObject data = JSON.parseObject(text.toString(), Feature.OrderedField);
        for (String entity : data.keySet()) {
            EntityMetadataCache.getDataEntityType(entity);
            for (Object row : data.getJSONArray(entity)) {
                put(entity, (Map<String, Object>) row);
            }
        }
    }

    /**
     * Unlike a database, records live only in this process's static maps, so they are gone when it
     * ends; clear drops every table at once and starts ids again from one.
     */
    public static void clear() {
        TABLES.clear();
        lastId = 0L;
    }

    // a fresh copy of the record, or null
    public static DynamicObject find(String entity, Object id) {
        Map<String, Object> raw = table(entity).get(toId(id));
        return raw == null ? null : copy(entity, raw);
    }

    public static List<DynamicObject> all(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        for (Map<String, Object> raw : table(entity).values()) {
            list.add(copy(entity, raw));
        }
        return list;
    }

    private static DynamicObject copy(String entity, Map<String, Object> raw) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        raw.forEach(obj::set);
        return obj;
    }

    public static void put(String entity, Map<String, Object> raw) {
        long id = toId(raw.get("id"));
        raw.put("id", id);
        table(entity).put(id, raw);
        lastId = Math.max(lastId, maxId(raw));
    }

    public static void remove(String entity, Object id) {
        table(entity).remove(toId(id));
    }

    public static long nextId() {
        return ++lastId;
    }

    private static TreeMap<Long, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new TreeMap<>());
    }

    private static long maxId(Object v) {
        long max = 0L;
        if (v instanceof Map) {
            max = toId(((Map<?, ?>) v).get("id"));
            for (Object o : ((Map<?, ?>) v).values()) {
                max = Math.max(max, maxId(o));
            }
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                max = Math.max(max, maxId(o));
            }
        }
        return max;
    }

    private static long toId(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
    }
}
