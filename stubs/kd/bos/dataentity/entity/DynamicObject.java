// Stand-in of the host platform's data record, written for this project.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.FieldMeta;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MemoryStore;

public class DynamicObject {

    private final MainEntityType type;
    // a base-data field holds its record, or its id until first read
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
        values.put("id", 0L);
        if (type != null) {
            for (String key : type.getFields().keySet()) {
                MainEntityType rowType = type.getEntryType(key);
                if (rowType != null) {
                    values.put(key, new DynamicObjectCollection(rowType));
                }
            }
        }
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String prop) {
        return values.containsKey(prop) || field(prop) != null;
    }

    public Object get(String path) {
        int i = path.indexOf('.');
        String key = i < 0 ? path : path.substring(0, i);
        Object v = values.get(key);
        FieldMeta f = field(key);
        if (v != null && !(v instanceof DynamicObject) && f != null && "basedata".equals(f.getType())) {
            v = MemoryStore.find(f.getRef(), v);
            values.put(key, v);
        }
        if (i < 0) {
            return v;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).get(path.substring(i + 1)) : null;
    }

    public void set(String prop, Object value) {
        FieldMeta f = field(prop);
        values.put(prop, "id".equals(prop) ? toLong(value) : f == null ? value : convert(f, value));
        if (f != null && "basedata".equals(f.getType()) && field(prop + "_id") != null) {
            values.put(prop + "_id", toLong(value));
        }
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public int getInt(String path) {
        return (int) toLong(get(path));
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    public boolean getBoolean(String path) {
        return toBoolean(get(path));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        return v == null || "".equals(v) ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = get(path);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    // the stored form: base data as id, multi base data as list of ids, entries as list of row maps
    public Map<String, Object> toRaw() {
        Map<String, Object> raw = new LinkedHashMap<>();
        values.forEach((key, v) -> {
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof DynamicObjectCollection) {
                FieldMeta f = field(key);
                List<Object> list = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (f != null && "mulbasedata".equals(f.getType())) {
                        long id = toLong(row.values.get("fbasedataid"));
                        if (id != 0L) {
                            list.add(id);
                        }
                    } else {
                        list.add(row.toRaw());
                    }
                }
                v = list;
            }
            raw.put(key, v);
        });
        return raw;
    }

    private FieldMeta field(String key) {
        return type == null ? null : type.getFields().get(key);
    }

    private Object convert(FieldMeta f, Object v) {
        String t = f.getType();
        if ("entry".equals(t) || "mulbasedata".equals(t)) {
            return rows(f, v);
        }
        if ("basedata".equals(t)) {
            return v instanceof DynamicObject ? v : toLong(v) == 0L ? null : toLong(v);
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return null;
        }
        switch (t) {
            case "long":
                return toLong(v);
            case "integer":
                return (int) toLong(v);
            case "decimal":
                return "".equals(v) ? null : new BigDecimal(v.toString().trim());
            case "boolean":
                return toBoolean(v);
            case "date":
                return toDate(v);
            default:
                return String.valueOf(v);
        }
    }

    @SuppressWarnings("unchecked")
    private DynamicObjectCollection rows(FieldMeta f, Object v) {
        DynamicObjectCollection col = new DynamicObjectCollection(type.getEntryType(f.getKey()));
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject && (((DynamicObject) o).type == col.getRowType() || "entry".equals(f.getType()))) {
                    col.add((DynamicObject) o);
                } else if (o instanceof Map) {
                    DynamicObject row = col.addNew();
                    ((Map<String, Object>) o).forEach(row::set);
                } else {
                    col.addNew().set("fbasedataid", o);
                }
            }
        }
        return col;
    }

    private static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || "".equals(v) ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    private static boolean toBoolean(Object v) {
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    private static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        LocalDateTime time = s.length() > 10 ? LocalDateTime.parse(s.replace(' ', 'T')) : LocalDate.parse(s).atStartOfDay();
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
