/* Replacement of the tax base library's StringUtil (called members only). */
package kd.taxc.bdtaxr.common.util.string;

public class StringUtil {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
