// Stand-in of the platform API (kd.bos): a data record (bill, basedata, entry row or query row) held as a map
package kd.bos.dataentity.entity;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;

/**
 * Values are kept by property name. A property the type does not declare is refused on get and
 * set, as on the platform (besides NAME_id of a basedata property and a dotted path through one).
 * A basedata value is the referenced DynamicObject; a mulbasedata value is a collection of rows
 * with fbasedataid; an entry value is a collection of rows with id and seq.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue(p));
        }
    }

    private Object defaultValue(IDataEntityProperty p) {
        if (!(p instanceof DynamicProperty)) {
            return null;
        }
        DynamicProperty dp = (DynamicProperty) p;
        if (dp.isCollection()) {
            return new DynamicObjectCollection(dp.getItemType(), this);
        }
        if (dp.getDefaultValue() != null) {
            return convert(dp, dp.getDefaultValue());
        }
        String t = dp.getFieldType();
        if (t == null) {
            return null;
        }
        switch (t) {
            case "text":
            case "combo":
                return "";
            case "decimal":
                return BigDecimal.ZERO;
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "boolean":
                return Boolean.FALSE;
            case "multilang":
                return new LocaleString("");
            default:
                return null;
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object getPkValue() {
        // The key is always read from the property named id here, whereas the platform reads
        // whichever property the type declares as its primary key.
        return values.get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            DynamicProperty p = prop(base);
            if (p != null && "basedata".equals(p.getFieldType())) {
                Object ref = values.get(base);
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : 0L;
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        throw undeclared(name);
    }

    private RuntimeException undeclared(String name) {
        return new IllegalArgumentException("property " + name + " is not declared on " + type.getName());
    }

    public void set(String name, Object value) {
        DynamicProperty p = prop(name);
        if (p == null && name.endsWith("_id")) {
            DynamicProperty base = prop(name.substring(0, name.length() - 3));
            if (base != null && "basedata".equals(base.getFieldType())) {
                set(base.getName(), value);
                return;
            }
        }
        if (type.getProperty(name) == null) {
            throw undeclared(name);
        }
        values.put(name, p == null ? value : convert(p, value));
    }

    private DynamicProperty prop(String name) {
        IDataEntityProperty p = type.getProperty(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    private Object convert(DynamicProperty p, Object v) {
        String t = p.getFieldType();
        if (t == null) {
            return v;
        }
        switch (t) {
            case "text":
            case "combo":
                return v == null ? "" : v instanceof String ? v : v.toString();
            case "multilang":
                return v instanceof ILocaleString ? v : new LocaleString(v == null ? "" : v.toString());
            case "decimal":
                return Values.toBigDecimal(v);
            case "integer":
                return v == null ? null : (int) Values.toLong(v);
            case "long":
                return v == null ? null : Values.toLong(v);
            case "boolean":
                return Values.toBoolean(v);
            case "date":
                return Values.toDate(v);
            case "basedata":
                return toRef(p.getBaseEntityId(), v);
            case "mulbasedata":
                return toMulRef(p, v);
            case "entry":
                return toEntry(p, v);
            default:
                return v;
        }
    }

    private static DynamicObject toRef(String entity, Object v) {
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        Object id = v instanceof Number || Values.toBigDecimal(v) != null ? (Object) Values.toLong(v) : v;
        if (id instanceof Long ? (Long) id == 0L : id.toString().trim().isEmpty()) {
            return null;
        }
        DynamicObject found = entity == null ? null : DataStore.get(entity, id);
        if (found != null) {
            return found;
        }
        DynamicObject stub = new DynamicObject(entity == null ? new DynamicObjectType("unknown")
                : EntityMetadataCache.getDataEntityType(entity));
        stub.set("id", id);
        return stub;
    }

    private DynamicObjectCollection toMulRef(DynamicProperty p, Object v) {
        if (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).getDynamicObjectType() == p.getItemType()) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType(), this);
        for (Object item : asList(v)) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                item = ((DynamicObject) item).get("fbasedataid");
            }
            DynamicObject ref = toRef(p.getBaseEntityId(), item);
            if (ref != null) {
                DynamicObject row = new DynamicObject(p.getItemType());
                row.set("fbasedataid", ref);
                row.set("fbasedataid_id", ref.getPkValue());
                rows.add(row);
            }
        }
        return rows;
    }

    private DynamicObjectCollection toEntry(DynamicProperty p, Object v) {
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType(), this);
        for (Object item : asList(v)) {
            if (item instanceof DynamicObject) {
                rows.add((DynamicObject) item);
            }
        }
        return rows;
    }

    private static List<Object> asList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else if (v != null) {
            list.add(v);
        }
        return list;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal d = Values.toBigDecimal(get(name));
        return d == null ? BigDecimal.ZERO : d;
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicProperty p = prop(name);
        return new DynamicObjectCollection(p == null ? null : p.getItemType(), this);
    }

    /** All values by property name, in insertion order (read-only use). */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
