// Stand-in of the platform API (kd.bos): flat queries over the in-memory store
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.Values;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Selected fields are "a, b.c, entry.d as x": one flat row per record and per combination of the
 * entry rows the selected and filtered paths go through (as a database join). A basedata value
 * comes back as its id.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+(?i:as\\s+)?");
            if (!parts[0].isEmpty()) {
                columns.put(parts.length > 1 ? parts[parts.length - 1] : parts[0], parts[0]);
            }
        }
        List<String> paths = new ArrayList<>(columns.values());
        paths.forEach(p -> DataStore.checkPath(entityName, p));
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                paths.addAll(f.getAllProperties());
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String alias : columns.keySet()) {
            rowType.addProperty(new DynamicProperty(alias, "text"));
        }
        List<Object[]> matched = new ArrayList<>();
        for (DynamicObject rec : DataStore.find(entityName)) {
            for (Map<String, DynamicObject> binding : DataStore.bindings(rec, paths)) {
                if (DataStore.matches(rec, binding, filters)) {
                    matched.add(new Object[]{rec, binding});
                }
            }
        }
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            sort(entityName, matched, orderBys, columns);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] m : matched) {
            DynamicObject row = new DynamicObject(rowType);
            for (Map.Entry<String, String> col : columns.entrySet()) {
                Object v = valueAt(m, col.getValue());
                row.getValues().put(col.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            rows.add(row);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Object valueAt(Object[] match, String path) {
        List<Object> values = DataStore.resolve((DynamicObject) match[0], path, (Map<String, DynamicObject>) match[1]);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Orders by the record's fields, selected or not (a column alias stands for its path). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void sort(String entityName, List<Object[]> matched, String orderBys, Map<String, String> columns) {
        Comparator<Object[]> cmp = null;
        for (String order : orderBys.split(",")) {
            String[] parts = order.trim().split("\\s+");
            String path = columns.getOrDefault(parts[0], parts[0]);
            DataStore.checkPath(entityName, path);
            Comparator<Object[]> c = Comparator.comparing(m -> (Comparable) Values.leaf(valueAt(m, path)),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        matched.sort(cmp);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !query(entityName, "id", filters).isEmpty();
    }

    /** Ids of matching records, at most limit of them (all when limit is negative). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int limit) {
        List<Object> ids = new ArrayList<>();
        // The orderBys argument is not used: ids come in the store's order. The platform sorts
        // them by orderBys before it takes the first limit.
        for (DynamicObject rec : DataStore.find(entityName, filters)) {
            if (limit >= 0 && ids.size() >= limit) {
                break;
            }
            ids.add(rec.getPkValue());
        }
        return ids;
    }

}
