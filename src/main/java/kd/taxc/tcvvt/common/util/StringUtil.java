/*
 * Null-tolerant text checks. isNotBlank trims first, so "  " is blank there, yet isEmpty counts it
 * as non-empty.
 */
package kd.taxc.tcvvt.common.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
