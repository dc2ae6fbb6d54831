/*
 * Stand-in of the host platform's SaveServiceHelper: stores the records in the in-memory entity
 * store, giving a new record an id.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            EntityStore.save(record);
        }
        return records;
    }
}
