/*
 * Stand-in of the host platform's entity storage: an in-memory store of DynamicObjects keyed by
 * entity name and id. Loads hand out copies; saves store copies, and a record without an id gets
 * one from the id generator.
 */
package kd.bos.orm;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public final class EntityStore {
    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    private EntityStore() {
    }

    /** Copies of the records that pass every filter, ordered by "field [asc|desc]" when given. */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> found = table(entity).values().stream().filter(o -> QFilter.testAll(o, filters));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> QFilter.compare(a.get(order[0]), b.get(order[0]));
            found = found.sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return found.map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static DynamicObject get(String entity, Object id) {
        DynamicObject found = id == null ? null : table(entity).get(Long.valueOf(id.toString()));
        return found == null ? null : found.copy();
    }

    public static void save(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", DB.genLongIds(record.getEntityName(), 1)[0]);
        }
        table(record.getEntityName()).put(record.getLong("id"), record.copy());
    }

    /** Every entity name with copies of its records, for a reader of what a job wrote. */
    public static Map<String, List<DynamicObject>> all() {
        Map<String, List<DynamicObject>> all = new LinkedHashMap<>();
        ENTITIES.forEach((entity, records) -> all.put(entity, find(entity, null, null)));
        return all;
    }

    public static void clear() {
        ENTITIES.clear();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity, name -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }
}
