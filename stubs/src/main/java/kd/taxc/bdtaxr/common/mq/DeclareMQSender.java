/* Replacement of the tax base library's DeclareMQSender: sends to the stand-in queue. */
package kd.taxc.bdtaxr.common.mq;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DeclareMQSender {

    public static void sendTaxableListMQ(DynamicObject declaration, Date start, Date end, String type, String event) {
        MessageQueue.publish("taxablelist", declaration, start, end, type, event);
    }
}
