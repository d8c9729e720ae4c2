// Stand-in of the platform API (kd.bos): language resources; the built-in text is the only language here
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text itself (no translations are loaded); arguments, when given, fill its %s places. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
