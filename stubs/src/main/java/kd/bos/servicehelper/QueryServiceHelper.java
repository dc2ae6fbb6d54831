/*
 * Stand-in of the host platform's QueryServiceHelper over the in-memory entity store. The
 * selected fields are not trimmed: each record comes back whole, as a copy.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(EntityStore.find(entity, filters, null));
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = EntityStore.find(entity, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !EntityStore.find(entity, filters, null).isEmpty();
    }
}
