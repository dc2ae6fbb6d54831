/* Stand-in of the host platform's ResManager: a localised string is its given text here. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
