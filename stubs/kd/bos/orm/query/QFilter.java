// Stand-in of the host platform's query filter, written for this project: it matches records in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {

    private final String property;
    private final String compareOp;
    private final Object value;
    private final List<String> joins = new ArrayList<>();
    private final List<QFilter> nexts = new ArrayList<>();

    public QFilter(String property, String compareOp, Object value) {
        this.property = property;
        this.compareOp = compareOp.trim().toLowerCase();
        this.value = plain(value);
    }

    public QFilter and(QFilter other) {
        joins.add("AND");
        nexts.add(other);
        return this;
    }

    public QFilter and(String property, String compareOp, Object value) {
        return and(new QFilter(property, compareOp, value));
    }

    public QFilter or(QFilter other) {
        joins.add("OR");
        nexts.add(other);
        return this;
    }

    public QFilter or(String property, String compareOp, Object value) {
        return or(new QFilter(property, compareOp, value));
    }

    // joined filters apply left to right
    public boolean test(DynamicObject obj) {
        // The platform's filter is turned into SQL and run by the database, but this one is tested
        // against a single record in memory: the path may reach several values, and the filter
        // holds if any one of them matches.
        List<Object> found = new ArrayList<>();
        walk(obj, property.split("\\."), 0, found);
        boolean result = found.stream().anyMatch(this::match);
        for (int i = 0; i < nexts.size(); i++) {
            result = "AND".equals(joins.get(i)) ? result && nexts.get(i).test(obj) : result || nexts.get(i).test(obj);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(compareOp);
        if (!compareOp.startsWith("is ")) {
            sb.append(' ').append(value);
        }
        for (int i = 0; i < nexts.size(); i++) {
            sb.append(' ').append(joins.get(i)).append(" (").append(nexts.get(i)).append(')');
        }
        return sb.toString();
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                list.add(plain(o));
            }
            return list;
        }
        return v;
    }

    // the values a path reaches: through entries and multi base data, every row; a record as its id
    private static void walk(Object cur, String[] parts, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) cur).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                walk(row, parts, i, out);
            }
        } else if (cur instanceof DynamicObject && i < parts.length) {
            walk(((DynamicObject) cur).get(parts[i]), parts, i + 1, out);
        } else if (i < parts.length) {
            out.add(null);
        } else if (cur instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) cur;
            out.add(o.containsProperty("fbasedataid") ? o.getLong("fbasedataid") : o.getPkValue());
        } else {
            out.add(cur);
        }
    }

    private boolean match(Object found) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        switch (compareOp) {
            case "=":
                return eq(found, value);
            case "!=":
            case "<>":
                return !eq(found, value);
            case ">":
                return found != null && value != null && cmp(found, value) > 0;
            case ">=":
                return found != null && value != null && cmp(found, value) >= 0;
            case "<":
                return found != null && value != null && cmp(found, value) < 0;
            case "<=":
                return found != null && value != null && cmp(found, value) <= 0;
            case "in":
                return values.stream().anyMatch(v -> eq(found, v));
            case "not in":
                return values.stream().noneMatch(v -> eq(found, v));
            case "like":
                // Here only % is a wildcard and _ matches itself, while SQL LIKE also treats _ as
                // any one character.
                return found != null && Pattern.compile(String.join(".*", Arrays.stream(String.valueOf(value).split("%", -1))
                        .map(Pattern::quote).toArray(String[]::new)), Pattern.DOTALL).matcher(found.toString()).matches();
            case "is null":
                return found == null || "".equals(found);
            case "is not null":
                return found != null && !"".equals(found);
            default:
                throw new IllegalArgumentException("unknown compare op: " + compareOp);
        }
    }

    private static boolean eq(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        return num(a, b) ? cmp(a, b) == 0 : a.getClass() == b.getClass() ? a.equals(b) : String.valueOf(a).equals(String.valueOf(b));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int cmp(Object a, Object b) {
        if (num(a, b)) {
            return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    // numbers compare by value, also against numeric strings
    private static boolean num(Object a, Object b) {
        return (a instanceof Number || b instanceof Number) && isNum(a) && isNum(b);
    }

    private static boolean isNum(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).trim().matches("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }
}
