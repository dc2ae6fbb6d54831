/*
 * Stand-in of the host's message queue behind the tax base library's senders: it keeps each
 * message it is given, as its topic followed by its body, to be read back.
 */
package kd.taxc.bdtaxr.common.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageQueue {
    private static final List<Object[]> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void publish(String topic, Object... body) {
        Object[] message = new Object[body.length + 1];
        message[0] = topic;
        System.arraycopy(body, 0, message, 1, body.length);
        MESSAGES.add(message);
    }

    public static List<Object[]> messages() {
        return new ArrayList<>(MESSAGES);
    }

    public static void clear() {
        MESSAGES.clear();
    }
}
