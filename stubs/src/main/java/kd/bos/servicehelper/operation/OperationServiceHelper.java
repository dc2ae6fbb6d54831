/*
 * Stand-in of the host platform's OperationServiceHelper: only the "save" operation, which
 * stores the records in the in-memory entity store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class OperationServiceHelper {

    public static void executeOperate(String operation, String entity, DynamicObject[] records, OperateOption option) {
        if (!"save".equals(operation)) {
            throw new UnsupportedOperationException("operation " + operation);
        }
        SaveServiceHelper.save(records);
    }
}
