/* Replacement of the tax base library's DeclareMainServiceHelper: fires the event to the stand-in queue. */
package kd.taxc.bdtaxr.common.helper.tpo.declare;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.enums.tpo.DeclareOperationEnum;
import kd.taxc.bdtaxr.common.enums.tpo.ModelVersionEnum;
import kd.taxc.bdtaxr.common.mq.MessageQueue;

public class DeclareMainServiceHelper {

    public static void fireDeclareMainChangeEvent(List<Long> ids, List<DynamicObject> declarations, ModelVersionEnum version,
                                                  DeclareOperationEnum operation, String app, Map<String, Object> extra) {
        MessageQueue.publish("declaremainchange", ids, declarations, version, operation, app, extra);
    }
}
