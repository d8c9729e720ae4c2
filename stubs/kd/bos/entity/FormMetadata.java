// Stand-in of the platform API (kd.bos): form/entity metadata read from classpath /metadata/<id>.json
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * One metadata file: id, type (bill/base/form/list/treelist/entity), entity (listed entity of a
 * list form), extends (parent entity), caption, mainOrg, plugins, fields, entries, listColumns.
 * getRaw() gives the whole JSON for any further keys.
 */
public class FormMetadata {

    private static final Map<String, FormMetadata> CACHE = new ConcurrentHashMap<>();
    private static final FormMetadata MISSING = new FormMetadata(new JSONObject());

    private final JSONObject raw;

    public FormMetadata(JSONObject raw) {
        this.raw = raw;
    }

    /** Loads (once) /metadata/<id>.json from the classpath; null if there is no such file. */
    public static FormMetadata load(String id) {
        FormMetadata m = CACHE.computeIfAbsent(id, FormMetadata::read);
        return m == MISSING ? null : m;
    }

    private static FormMetadata read(String id) {
        try (InputStream in = FormMetadata.class.getResourceAsStream("/metadata/" + id + ".json")) {
            if (in == null) {
                return MISSING;
            }
            return new FormMetadata(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata " + id, e);
        }
    }

    public JSONObject getRaw() {
        return raw;
    }

    public String getId() {
        return raw.getString("id");
    }

    public String getType() {
        String t = raw.getString("type");
        return t == null ? "form" : t;
    }

    /** The data entity of this form: "entity" if given, else the form id. */
    public String getEntity() {
        String e = raw.getString("entity");
        return e == null ? getId() : e;
    }

    /** The entity this one extends: it takes that entity's fields and shares its table; null if none. */
    public String getParent() {
        return raw.getString("extends");
    }

    public String getMainOrg() {
        return raw.getString("mainOrg");
    }

    public List<String> getPlugins() {
        return strings(raw.getJSONArray("plugins"));
    }

    public List<String> getListColumns() {
        return strings(raw.getJSONArray("listColumns"));
    }

    /** Field name -> spec; a spec is a type string or an object with "type" (and entity/items/caption/default). */
    public Map<String, Object> getFields() {
        return map(raw.getJSONObject("fields"));
    }

    /** Entry name -> {"fields": {...}, "entries": {...}}. */
    public Map<String, Object> getEntries() {
        return map(raw.getJSONObject("entries"));
    }

    private static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                list.add(a.getString(i));
            }
        }
        return list;
    }

    private static Map<String, Object> map(JSONObject o) {
        return o == null ? new LinkedHashMap<>() : new LinkedHashMap<>(o);
    }
}
