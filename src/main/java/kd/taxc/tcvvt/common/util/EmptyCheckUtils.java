/*
 * Null-tolerant emptiness checks: a null collection counts as empty, and a null array is never
 * non-empty.
 */
package kd.taxc.tcvvt.common.util;

import java.util.Collection;

public class EmptyCheckUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
