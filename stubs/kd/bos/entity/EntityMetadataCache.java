// Stand-in of the platform API (kd.bos): entity types built from the metadata files, cached by name
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Entity types are built here only from JSON files found on the classpath under /metadata and are
 * cached in memory; the platform itself gets its entity metadata from its own metadata store
 * instead.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    /**
     * The type of the entity (or of the entity a list form lists). Without a metadata file the
     * type has id, number and name only.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType t = CACHE.get(entityName);
        if (t == null) {
            t = build(entityName);
            MainEntityType prev = CACHE.putIfAbsent(entityName, t);
            t = prev == null ? t : prev;
        }
        return t;
    }

    private static MainEntityType build(String entityName) {
        FormMetadata meta = FormMetadata.load(entityName);
        if (meta != null && !entityName.equals(meta.getEntity())) {
            return getDataEntityType(meta.getEntity());
        }
        MainEntityType t = new MainEntityType(entityName);
        t.addProperty(new DynamicProperty("id", "long"));
        if (meta == null) {
            t.addProperty(new DynamicProperty("number", "text"));
            t.addProperty(new DynamicProperty("name", "text"));
            return t;
        }
        t.setMainOrg(meta.getMainOrg());
        addFields(t, meta.getFields());
        addEntries(t, meta.getEntries());
        FormMetadata parent = meta.getParent() == null ? null : FormMetadata.load(meta.getParent());
        if (parent != null) {
            t.setMainOrg(meta.getMainOrg() == null ? parent.getMainOrg() : meta.getMainOrg());
            addFields(t, parent.getFields());
            addEntries(t, parent.getEntries());
        }
        return t;
    }

    private static void addFields(DynamicObjectType t, Map<String, Object> fields) {
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            if (t.getProperty(f.getKey()) != null) {
                continue;
            }
            Object spec = f.getValue();
            if (spec instanceof JSONObject) {
                JSONObject o = (JSONObject) spec;
                DynamicProperty p = t.addProperty(createProperty(f.getKey(), o.getString("type"), o.getString("entity")));
                if (o.getString("caption") != null) {
                    p.setDisplayName(new LocaleString(o.getString("caption")));
                }
                p.setDefaultValue(o.get("default"));
                JSONArray items = o.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof JSONObject) {
                        p.getComboItems().add(((JSONObject) item).getString("value"));
                        p.getComboCaptions().add(((JSONObject) item).getString("caption"));
                    } else {
                        p.getComboItems().add(String.valueOf(item));
                        p.getComboCaptions().add(String.valueOf(item));
                    }
                }
            } else {
                t.addProperty(createProperty(f.getKey(), String.valueOf(spec), null));
            }
        }
    }

    private static void addEntries(DynamicObjectType owner, Map<String, Object> entries) {
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            DynamicProperty p = (DynamicProperty) owner.getProperty(e.getKey());
            if (p == null) {
                p = owner.addProperty(createProperty(e.getKey(), "entry", null));
            }
            JSONObject spec = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue() : new JSONObject();
            if (spec.getString("caption") != null) {
                p.setDisplayName(new LocaleString(spec.getString("caption")));
            }
            JSONObject fields = spec.getJSONObject("fields");
            JSONObject sub = spec.getJSONObject("entries");
            addFields(p.getItemType(), fields == null ? Map.of() : fields);
            addEntries(p.getItemType(), sub == null ? Map.of() : sub);
        }
    }

    /**
     * A property of the given field type. entry gets a row type (id, seq); mulbasedata gets a row
     * type (fbasedataid referencing refEntity, fbasedataid_id).
     */
    public static DynamicProperty createProperty(String name, String fieldType, String refEntity) {
        DynamicProperty p = new DynamicProperty(name, fieldType);
        p.setBaseEntityId(refEntity);
        if ("entry".equals(fieldType)) {
            DynamicObjectType row = new DynamicObjectType(name);
            row.addProperty(new DynamicProperty("id", "long"));
            row.addProperty(new DynamicProperty("seq", "integer"));
            p.setItemType(row);
        } else if ("mulbasedata".equals(fieldType)) {
            DynamicObjectType row = new DynamicObjectType(name);
            row.addProperty(new DynamicProperty("id", "long"));
            DynamicProperty ref = new DynamicProperty("fbasedataid", "basedata");
            ref.setBaseEntityId(refEntity);
            row.addProperty(ref);
            row.addProperty(new DynamicProperty("fbasedataid_id", "long"));
            p.setItemType(row);
        }
        return p;
    }
}
