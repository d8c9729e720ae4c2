// Stand-in of the platform API (kd.bos): a query condition, evaluated in memory against records
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Values;
import kd.bos.orm.DataStore;

/**
 * property cp value, followed by and/or parts combined left to right: a.and(b).or(c) is
 * (a and b) or c. and/or change this filter and return it. A property that is a number literal
 * ("1") and not a field compares the literal itself.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"AND", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"OR", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * True if the record matches; entry/mulbasedata rows match if any row matches, entry paths
     * bound in binding (entry path -> row or null) by that row alone.
     */
    public boolean test(DynamicObject obj, Map<String, DynamicObject> binding) {
        boolean result = testSelf(obj, binding);
        for (Object[] n : nests) {
            QFilter f = (QFilter) n[1];
            result = "AND".equals(n[0]) ? result && f.test(obj, binding) : result || f.test(obj, binding);
        }
        return result;
    }

    /** Every property path this filter (and its and/or parts) reads. */
    public List<String> getAllProperties() {
        List<String> list = new ArrayList<>();
        if (!isLiteral()) {
            list.add(property);
        }
        for (Object[] n : nests) {
            list.addAll(((QFilter) n[1]).getAllProperties());
        }
        return list;
    }

    private boolean isLiteral() {
        return property.matches("-?\\d+(\\.\\d+)?");
    }

    private boolean testSelf(DynamicObject obj, Map<String, DynamicObject> binding) {
        List<Object> lefts;
        if (isLiteral() && (obj == null || !obj.containsProperty(property))) {
            lefts = Collections.singletonList(property);
        } else {
            lefts = DataStore.resolve(obj, property, binding);
        }
        if (lefts.isEmpty()) {
            lefts = Collections.singletonList(null);
        }
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp);
        for (Object left : lefts) {
            if (matches(left)) {
                return !negative;
            }
        }
        return negative;
    }

    /** For negative operators: whether the positive form matches. */
    private boolean matches(Object left) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return Values.same(left, value);
            case "in":
            case "not in":
                for (Object v : values(value)) {
                    if (Values.same(left, v)) {
                        return true;
                    }
                }
                return false;
            case "is null":
                return isNullValue(left);
            case "is not null":
                return !isNullValue(left);
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer c = Values.compare(left, value);
                if (c == null) {
                    return false;
                }
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
            // Any other operator, such as like, throws here when a record is tested, although the
            // platform's QFilter accepts it.
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static boolean isNullValue(Object left) {
        Object v = Values.leaf(left);
        return Values.blank(v) || (v instanceof Long && (Long) v == 0L);
    }

    private static List<Object> values(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            sb.append(' ').append(format(value));
        }
        for (Object[] n : nests) {
            sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        }
        return sb.toString();
    }

    private static String format(Object v) {
        if (v instanceof String) {
            return "'" + v + "'";
        }
        if (v != null && (v.getClass().isArray() || v instanceof Collection)) {
            List<String> parts = new ArrayList<>();
            for (Object o : values(v)) {
                parts.add(format(o));
            }
            return "(" + String.join(",", parts) + ")";
        }
        if (v instanceof java.util.Date) {
            return "'" + Values.formatDate((java.util.Date) v) + "'";
        }
        return String.valueOf(v);
    }
}
