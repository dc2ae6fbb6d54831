/* Replacement of the tax base library's DeclareServiceHelper (called members only). */
package kd.taxc.bdtaxr.common.declare.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.db.DB;

public class DeclareServiceHelper {

    /** A new bill number: the day and a number that no other bill has. */
    public static String generateSBBNo(String entity) {
        return "SBB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + DB.genLongIds(entity, 1)[0];
    }
}
