// Replacement of the treasury base library (kd.tmc.fbp): empty checks
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * Empty checks used by the plug-ins. A value is empty when it is null, a blank string, an empty
 * collection, map or array, or a number equal to zero (so an unsaved id 0 counts as empty).
 */
public final class EmptyUtil {

    private EmptyUtil() {
    }

    /** Checks by the runtime type of the value, with the rules of the typed overloads. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return isEmpty(obj.toString());
        }
        if (obj instanceof Collection) {
            return isEmpty((Collection<?>) obj);
        }
        if (obj instanceof Map) {
            return isEmpty((Map<?, ?>) obj);
        }
        if (obj instanceof Number) {
            return isEmpty((Number) obj);
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    /** A string with only whitespace counts as empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** Zero counts as empty; a BigDecimal is compared by value, so 0.00 is empty too. */
    public static boolean isEmpty(Number number) {
        if (number == null) {
            return true;
        }
        if (number instanceof BigDecimal) {
            return ((BigDecimal) number).signum() == 0;
        }
        if (number instanceof Double || number instanceof Float) {
            return number.doubleValue() == 0;
        }
        return number.longValue() == 0L;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isNoEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNoEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNoEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNoEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNoEmpty(Number number) {
        return !isEmpty(number);
    }

    /** Same as isNoEmpty. */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
