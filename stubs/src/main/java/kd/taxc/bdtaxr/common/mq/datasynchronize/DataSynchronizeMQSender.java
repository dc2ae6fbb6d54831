/* Replacement of the tax base library's DataSynchronizeMQSender: sends to the stand-in queue. */
package kd.taxc.bdtaxr.common.mq.datasynchronize;

import kd.taxc.bdtaxr.common.mq.MessageQueue;

public class DataSynchronizeMQSender {

    public static void sendMessage(SynchronizeParam param) {
        MessageQueue.publish("datasynchronize", param);
    }
}
