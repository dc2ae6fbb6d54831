/*
 * Stand-in of the host platform's TX: required() starts a real JDBC transaction on the thread,
 * or joins the one already open there. Statements of DB on that thread run in it.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle open = CURRENT.get();
        TXHandle handle = new TXHandle(open);
        if (open == null) {
            CURRENT.set(handle);
        }
        return handle;
    }

    /** The connection of the thread's open transaction on that route, or null outside one. */
    public static Connection connection(DBRoute route) throws SQLException {
        TXHandle open = CURRENT.get();
        if (open == null) {
            return null;
        }
        Map<String, Connection> connections = open.connections;
        Connection connection = connections.get(route.getRouteKey());
        if (connection == null) {
            connection = DB.connect(route);
            connection.setAutoCommit(false);
            connections.put(route.getRouteKey(), connection);
        }
        return connection;
    }
}
