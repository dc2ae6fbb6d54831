/* Replacement of the tax base library's EmptyCheckUtils (called members only). */
package kd.taxc.bdtaxr.common.util;

import java.util.Collection;

public class EmptyCheckUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
