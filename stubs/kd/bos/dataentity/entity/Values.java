// Stand-in of the platform API (kd.bos): internal value conversions and comparison used by the data layer
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Values {

    private Values() {
    }

    public static BigDecimal toBigDecimal(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof DynamicObject) {
            return toBigDecimal(((DynamicObject) v).getPkValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long toLong(Object v) {
        BigDecimal d = toBigDecimal(v);
        return d == null ? 0L : d.longValue();
    }

    public static boolean toBoolean(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** Accepts Date, epoch millis, "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss". */
    public static Date toDate(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Long) {
            return new Date((Long) v);
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            if (s.length() > 10) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
            }
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date d) {
        if (d == null) {
            return null;
        }
        String full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        return full.endsWith(" 00:00:00") ? full.substring(0, 10) : full;
    }

    /** A value as a query/filter sees it: referenced objects become their id, texts become strings. */
    public static Object leaf(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Object ref = o.getDynamicObjectType().getProperty("fbasedataid") != null ? o.get("fbasedataid") : null;
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : o.getPkValue();
        }
        if (v instanceof ILocaleString) {
            return v.toString();
        }
        return v;
    }

    /** Equality in the loose way a database compares: numbers by value, blank text equals empty, booleans as 1/0. */
    public static boolean same(Object a, Object b) {
        a = leaf(a);
        b = leaf(b);
        if (a == null || b == null) {
            return emptyOrZero(a) && emptyOrZero(b);
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : a.toString().trim().equals(b.toString().trim());
    }

    /** Ordering of two non-null values, or null when they are not comparable. */
    public static Integer compare(Object a, Object b) {
        a = leaf(a);
        b = leaf(b);
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toBigDecimal(a);
            BigDecimal y = toBigDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().trim().compareTo(b.toString().trim());
    }

    /** Null, blank text or numeric zero (an unset reference is stored as id 0). */
    public static boolean emptyOrZero(Object v) {
        v = leaf(v);
        if (v instanceof Number) {
            BigDecimal d = toBigDecimal(v);
            return d != null && d.signum() == 0;
        }
        return blank(v);
    }

    public static boolean blank(Object v) {
        v = leaf(v);
        return v == null || v.toString().trim().isEmpty();
    }
}
