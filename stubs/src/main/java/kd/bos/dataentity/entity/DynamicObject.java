/*
 * Stand-in of the host platform's DynamicObject: a data record of an entity, with no metadata, so
 * it takes any property. A dotted path ("type.number", "org.id") walks references; a reference may
 * hold a DynamicObject or only its id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** The value at a path, null where a step is missing; an entry collection gives its first row's. */
    public Object get(String path) {
        List<Object> found = getAll(path);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every value at a path: a step through an entry collection gives one value a row. */
    public List<Object> getAll(String path) {
        List<Object> found = new ArrayList<>();
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = values.get(head);
        if (dot < 0) {
            found.add(value);
        } else if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                found.addAll(row.getAll(path.substring(dot + 1)));
            }
        } else if (value instanceof DynamicObject) {
            found.addAll(((DynamicObject) value).getAll(path.substring(dot + 1)));
        } else if (value != null && "id".equals(path.substring(dot + 1))) {
            found.add(value);
        }
        return found;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = idOf(get(path));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** A reference compares by its id. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    /** A deep copy, so that what a caller changes stays out of the store until saved. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((name, value) -> copy.values.put(name, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).copy() : value;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
