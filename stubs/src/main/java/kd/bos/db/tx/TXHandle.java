/*
 * Stand-in of the host platform's TXHandle: closing the outermost handle commits its transaction,
 * or rolls it back when any handle of it was marked.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {
    final Map<String, Connection> connections = new HashMap<>();
    private final TXHandle outer;
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        }
        rollback = true;
    }

    @Override
    public void close() {
        if (outer != null) {
            return;
        }
        TX.CURRENT.remove();
        try {
            for (Connection connection : connections.values()) {
                try (Connection closing = connection) {
                    if (rollback) {
                        closing.rollback();
                    } else {
                        closing.commit();
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
