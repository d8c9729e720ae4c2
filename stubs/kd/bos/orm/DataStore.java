// Stand-in of the platform API (kd.bos): in-memory business data store (stands in for the database)
package kd.bos.orm;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.Values;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FormMetadata;
import kd.bos.orm.query.QFilter;

/**
 * Records by entity name and id. Data files are {"entity": [ {record}, ... ] }: basedata fields
 * as the referenced id or {"id":..}, mulbasedata as an array of ids, entries as arrays of row
 * objects, dates as "yyyy-MM-dd". A field the metadata does not declare is refused. get/find give
 * the stored objects; save stores a copy.
 */
public final class DataStore {

    private static final long FIRST_ID = 1_000_001L;
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long nextId = FIRST_ID;

    private DataStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        nextId = FIRST_ID;
    }

    /** Next id for new records and rows (above every id loaded). */
    public static synchronized long nextId() {
        return nextId++;
    }

    public static void loadFile(Path file) {
        try {
            load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + file, e);
        }
    }

    /** Adds the records of a JSON document {"entity": [ {record}, ... ] }. */
    public static synchronized void load(String json) {
        JSONObject doc = JSON.parseObject(json);
        List<Object[]> pending = new ArrayList<>();
        // Records are registered with their id first so references between them resolve in any order.
        for (String entity : doc.keySet()) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
            JSONArray records = doc.getJSONArray(entity);
            for (int i = 0; i < records.size(); i++) {
                JSONObject rec = records.getJSONObject(i);
                DynamicObject obj = new DynamicObject(type);
                Object id = rec.get("id") == null ? nextId() : key(rec.get("id"));
                obj.set("id", id);
                bumpId(id);
                table(tableOf(entity)).put(key(obj.getPkValue()), obj);
                pending.add(new Object[]{obj, rec});
            }
        }
        for (Object[] p : pending) {
            fill((DynamicObject) p[0], (JSONObject) p[1]);
        }
    }

    /** A new object of the type filled from a JSON record (same format as data files). */
    public static DynamicObject fromJson(JSONObject rec, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        fill(obj, rec);
        return obj;
    }

    private static void fill(DynamicObject obj, JSONObject rec) {
        DynamicObjectType type = obj.getDynamicObjectType();
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            IDataEntityProperty ip = type.getProperty(name);
            if (ip == null) {
                throw new IllegalArgumentException("data: field " + name + " is not declared on " + type.getName());
            }
            DynamicProperty p = (DynamicProperty) ip;
            String t = p.getFieldType() == null ? "" : p.getFieldType();
            switch (t) {
                case "entry":
                    DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType(), obj);
                    JSONArray arr = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
                    for (int i = 0; i < arr.size(); i++) {
                        DynamicObject row = fromJson(arr.getJSONObject(i), p.getItemType());
                        if (row.getLong("id") == 0L) {
                            row.set("id", nextId());
                        }
                        bumpId(row.getPkValue());
                        if (row.containsProperty("seq") && row.getInt("seq") == 0) {
                            row.set("seq", i + 1);
                        }
                        rows.add(row);
                    }
                    obj.set(name, rows);
                    break;
                case "basedata":
                    obj.set(name, reference(p.getBaseEntityId(), name, v));
                    break;
                case "mulbasedata":
                    List<Object> refs = new ArrayList<>();
                    if (v instanceof JSONArray) {
                        for (Object item : (JSONArray) v) {
                            refs.add(reference(p.getBaseEntityId(), name, item));
                        }
                    }
                    obj.set(name, refs);
                    break;
                default:
                    obj.set(name, v);
            }
        }
    }

    private static Object reference(String entity, String name, Object v) {
        if (!(v instanceof JSONObject)) {
            return v;
        }
        JSONObject o = (JSONObject) v;
        String refEntity = o.getString("entity") != null ? o.getString("entity") : entity;
        if (refEntity != null) {
            return o.get("id");
        }
        return fromJson(o, EntityMetadataCache.getDataEntityType(name));
    }

    /** The record as JSON in the data file format. */
    public static JSONObject toJson(DynamicObject obj) {
        JSONObject j = new JSONObject(new LinkedHashMap<>());
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            j.put(e.getKey(), jsonValue(e.getValue()));
        }
        return j;
    }

    private static Object jsonValue(Object v) {
        if (v instanceof DynamicObjectCollection) {
            JSONArray a = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                a.add(row.containsProperty("fbasedataid") ? Values.leaf(row) : toJson(row));
            }
            return a;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return Values.formatDate((Date) v);
        }
        if (v instanceof ILocaleString) {
            return v.toString();
        }
        return v;
    }

    /** Stores a copy of the object in its type's table; gives ids to it and its rows if they have none. */
    public static synchronized DynamicObject save(DynamicObject obj) {
        assignIds(obj);
        table(tableOf(obj.getDynamicObjectType().getName())).put(key(obj.getPkValue()), copy(obj));
        return obj;
    }

    private static void assignIds(DynamicObject obj) {
        if (Values.emptyOrZero(obj.getPkValue())) {
            obj.set("id", nextId());
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (!row.containsProperty("fbasedataid")) {
                        assignIds(row);
                    } else if (Values.emptyOrZero(row.getPkValue())) {
                        row.set("id", nextId());
                    }
                }
            }
        }
    }

    /**
     * The bill operation's service: records of an entity whose metadata "statusFollows" names
     * the field holding their source bill's id (credit uses by sourcebillid) take the stored
     * bill's billstatus.
     */
    public static synchronized void passBillStatus(DynamicObject bill) {
        if (!bill.containsProperty("billstatus")) {
            return;
        }
        for (Map.Entry<String, Map<Object, DynamicObject>> t : TABLES.entrySet()) {
            FormMetadata meta = FormMetadata.load(t.getKey());
            String link = meta == null ? null : meta.getRaw().getString("statusFollows");
            for (DynamicObject rec : link == null ? List.<DynamicObject>of() : t.getValue().values()) {
                if (Values.same(rec.get(link), bill.getPkValue())) {
                    rec.set("billstatus", bill.get("billstatus"));
                }
            }
        }
    }

    /** A copy with its own entry rows; referenced (basedata) objects are shared. */
    public static DynamicObject copy(DynamicObject obj) {
        DynamicObject c = new DynamicObject(obj.getDynamicObjectType());
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType(), c);
                for (DynamicObject row : src) {
                    rows.add(copy(row));
                }
                v = rows;
            }
            c.getValues().put(e.getKey(), v);
        }
        return c;
    }

    /** The stored record, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(tableOf(entity));
        return t == null || id == null ? null : t.get(key(id));
    }

    /**
     * Stored records of the entity matching all filters, in insertion order. An entity that
     * extends another finds only the records stored under its own name.
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        Map<Object, DynamicObject> t = TABLES.get(tableOf(entity));
        if (t == null) {
            return list;
        }
        String own = extendingEntity(entity);
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                f.getAllProperties().forEach(p -> checkPath(entity, p));
            }
        }
        for (DynamicObject rec : t.values()) {
            if ((own == null || own.equals(rec.getDynamicObjectType().getName())) && matches(rec, Map.of(), filters)) {
                list.add(rec);
            }
        }
        return list;
    }

    public static synchronized void delete(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(tableOf(entity));
        if (t != null) {
            t.remove(key(id));
        }
    }

    public static synchronized Set<String> entityNames() {
        return new LinkedHashSet<>(TABLES.keySet());
    }

    public static boolean matches(DynamicObject rec, Map<String, DynamicObject> binding, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(rec, binding)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Values at a dotted path: basedata references are followed, "x.id" is the id, rows of an
     * entry/mulbasedata bound in binding (path prefix -> row, or null) are used alone, unbound
     * collections give every row's value. A mulbasedata row is passed through to its fbasedataid.
     */
    public static List<Object> resolve(DynamicObject obj, String path, Map<String, DynamicObject> binding) {
        List<Object> out = new ArrayList<>();
        walk(obj, path.trim().split("\\."), 0, "", binding, out);
        return out;
    }

    private static void walk(Object cur, String[] segs, int i, String prefix, Map<String, DynamicObject> binding, List<Object> out) {
        if (i == segs.length) {
            if (cur instanceof DynamicObjectCollection) {
                out.addAll((DynamicObjectCollection) cur);
            } else {
                out.add(cur);
            }
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject o = (DynamicObject) cur;
        String seg = segs[i];
        if (o.containsProperty("fbasedataid") && !o.containsProperty(seg)) {
            walk(o.get("fbasedataid"), segs, i, prefix, binding, out);
            return;
        }
        String p = prefix.isEmpty() ? seg : prefix + "." + seg;
        Object v = o.get(seg);
        if (v instanceof DynamicObjectCollection && i + 1 < segs.length) {
            if (binding.containsKey(p)) {
                walk(binding.get(p), segs, i + 1, p, binding, out);
            } else if (((DynamicObjectCollection) v).isEmpty()) {
                out.add(null);
            } else {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    walk(row, segs, i + 1, p, binding, out);
                }
            }
            return;
        }
        walk(v, segs, i + 1, p, binding, out);
    }

    /**
     * Refuses a selected, filtered or ordered path through a field that its entity does not
     * declare, whether or not a record is stored, as the platform's ORM does.
     */
    public static void checkPath(String entity, String path) {
        DynamicObjectType t = EntityMetadataCache.getDataEntityType(entity);
        for (String seg : path.trim().split("\\.")) {
            DynamicProperty p = t == null ? null : (DynamicProperty) t.getProperty(seg);
            if (p == null && t != null && t.getProperty("fbasedataid") != null) {
                // A mulbasedata row passes through to the record it refers to.
                t = EntityMetadataCache.getDataEntityType(((DynamicProperty) t.getProperty("fbasedataid")).getBaseEntityId());
                p = (DynamicProperty) t.getProperty(seg);
            }
            if (p == null && t != null && seg.endsWith("_id") && t.getProperty(seg.substring(0, seg.length() - 3)) != null) {
                p = (DynamicProperty) t.getProperty("id");
            }
            if (p == null) {
                throw new IllegalArgumentException("property " + seg + " is not declared on "
                        + (t == null ? "a plain value" : t.getName()) + " (" + entity + ": " + path + ")");
            }
            String type = p.getFieldType() == null ? "" : p.getFieldType();
            t = "entry".equals(type) || "mulbasedata".equals(type) ? p.getItemType()
                    : "basedata".equals(type) && p.getBaseEntityId() != null ? EntityMetadataCache.getDataEntityType(p.getBaseEntityId()) : null;
        }
    }

    /**
     * One binding per combination of rows of the entries (and mulbasedata) the paths go through,
     * like a database join; a collection without rows binds null (left join).
     */
    public static List<Map<String, DynamicObject>> bindings(DynamicObject rec, Collection<String> paths) {
        Set<String> prefixes = new LinkedHashSet<>();
        for (String path : paths) {
            collectPrefixes(rec.getDynamicObjectType(), path.trim().split("\\."), prefixes);
        }
        List<String> ordered = new ArrayList<>(prefixes);
        ordered.sort(Comparator.comparingInt(s -> s.split("\\.").length));
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (String prefix : ordered) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> b : result) {
                List<DynamicObject> rows = new ArrayList<>();
                for (Object r : resolve(rec, prefix, b)) {
                    if (r instanceof DynamicObject) {
                        rows.add((DynamicObject) r);
                    }
                }
                if (rows.isEmpty()) {
                    Map<String, DynamicObject> nb = new HashMap<>(b);
                    nb.put(prefix, null);
                    next.add(nb);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> nb = new HashMap<>(b);
                    nb.put(prefix, row);
                    next.add(nb);
                }
            }
            result = next;
        }
        return result;
    }

    private static void collectPrefixes(DynamicObjectType type, String[] segs, Set<String> prefixes) {
        String prefix = "";
        DynamicObjectType t = type;
        for (int i = 0; i < segs.length - 1 && t != null; i++) {
            IDataEntityProperty ip = t.getProperty(segs[i]);
            if (!(ip instanceof DynamicProperty)) {
                return;
            }
            DynamicProperty p = (DynamicProperty) ip;
            prefix = prefix.isEmpty() ? segs[i] : prefix + "." + segs[i];
            if ("entry".equals(p.getFieldType())) {
                prefixes.add(prefix);
                t = p.getItemType();
            } else if ("mulbasedata".equals(p.getFieldType())) {
                prefixes.add(prefix);
                t = p.getItemType().getProperty(segs[i + 1]) != null || p.getBaseEntityId() == null
                        ? p.getItemType() : EntityMetadataCache.getDataEntityType(p.getBaseEntityId());
            } else if ("basedata".equals(p.getFieldType()) && p.getBaseEntityId() != null) {
                t = EntityMetadataCache.getDataEntityType(p.getBaseEntityId());
            } else {
                return;
            }
        }
    }

    /**
     * A form over another entity (an F7 or list view) reads that entity's records; an entity that
     * extends another is stored in its parent's table.
     */
    private static String tableOf(String entity) {
        FormMetadata meta = FormMetadata.load(entity);
        if (meta == null) {
            return entity;
        }
        if (meta.getParent() != null) {
            return tableOf(meta.getParent());
        }
        return entity.equals(meta.getEntity()) ? entity : tableOf(meta.getEntity());
    }

    /** The entity a form or entity reads when that entity extends another, else null. */
    private static String extendingEntity(String entity) {
        FormMetadata meta = FormMetadata.load(entity);
        if (meta == null) {
            return null;
        }
        if (!entity.equals(meta.getEntity())) {
            return extendingEntity(meta.getEntity());
        }
        return meta.getParent() == null ? null : entity;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object id) {
        BigDecimal d = Values.toBigDecimal(id);
        return d != null && d.scale() <= 0 ? (Object) d.longValue() : id == null ? null : id.toString();
    }

    private static void bumpId(Object id) {
        long v = Values.toLong(id);
        if (v >= nextId) {
            nextId = v + 1;
        }
    }
}
