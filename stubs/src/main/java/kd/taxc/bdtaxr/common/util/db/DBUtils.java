/* Replacement of the tax base library's DBUtils (called members only): the forms without a route use "taxc". */
package kd.taxc.bdtaxr.common.util.db;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DBUtils {
    private static final String TAXC = "taxc";

    public static List<Map<String, Object>> query(String route, String sql) {
        return DB.query(DBRoute.of(route), sql);
    }

    public static List<Map<String, Object>> query(String sql) {
        return query(TAXC, sql);
    }

    public static void execute(String sql) {
        DB.execute(DBRoute.of(TAXC), sql);
    }

    public static void executeBatch(String route, String sql, List<Object[]> paramsList) {
        DB.executeBatch(DBRoute.of(route), sql, paramsList);
    }

    public static void executeBatch(String sql, List<Object[]> paramsList) {
        executeBatch(TAXC, sql, paramsList);
    }
}
