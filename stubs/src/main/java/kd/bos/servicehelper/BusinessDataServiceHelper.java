/*
 * Stand-in of the host platform's BusinessDataServiceHelper over the in-memory entity store:
 * loads hand out whole copies of the records.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null, -1);
    }

    /**
     * The fields argument is ignored, so each record comes back whole, unlike the platform's load,
     * which fills only the selected properties.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = EntityStore.find(entity, filters, orderBy);
        return found.stream().limit(top < 0 ? found.size() : top).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object id, String entity) {
        return EntityStore.get(entity, id);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] found = load(entity, fields, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
