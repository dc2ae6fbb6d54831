/*
 * Stand-in of the host platform's DB: JDBC over an H2 database in memory, one for each route. The
 * URL is the system property "db.<route>.url", by default jdbc:h2:mem:<route>. Statements join the
 * thread's transaction (see TX) or else commit at once. Rows come back as maps keyed by the
 * upper-case column labels. Ids come from one in-process sequence.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;

public class DB {
    private static final AtomicLong IDS = new AtomicLong(100000000L);

    public static Connection connect(DBRoute route) throws SQLException {
        String name = route.getRouteKey();
        return DriverManager.getConnection(System.getProperty("db." + name + ".url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1"));
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return !query(route, "select table_name from information_schema.tables where upper(table_name) = upper(?)", table).isEmpty();
    }

    public static List<Map<String, Object>> query(DBRoute route, String sql, Object... params) {
        return run(route, connection -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            try (PreparedStatement statement = prepare(connection, sql, params); ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        row.put(result.getMetaData().getColumnLabel(i).toUpperCase(), result.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    public static int execute(DBRoute route, String sql, Object... params) {
        return run(route, connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                return statement.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(route, connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    for (int i = 0; i < params.length; i++) {
                        statement.setObject(i + 1, params[i]);
                    }
                    statement.addBatch();
                }
                return statement.executeBatch();
            }
        });
    }

    public static long[] genLongIds(String name, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static <T> T run(DBRoute route, Work<T> work) {
        try {
            Connection joined = TX.connection(route);
            if (joined != null) {
                return work.run(joined);
            }
            try (Connection connection = connect(route)) {
                return work.run(connection);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private interface Work<T> {
        T run(Connection connection) throws SQLException;
    }
}
