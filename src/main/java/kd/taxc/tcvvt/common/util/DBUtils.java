package kd.taxc.tcvvt.common.util;

import java.util.List;
import java.util.Map;

/**
 * Queries of the module on a database route, rows keyed by upper-case column labels.
 */
public class DBUtils {

    public static List<Map<String, Object>> query(String route, String sql) {
        return kd.taxc.bdtaxr.common.util.db.DBUtils.query(route, sql);
    }
}
