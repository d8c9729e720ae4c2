// Stand-in of the platform API (kd.bos): records of a type from their JSON form
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class DynamicObjectSerializeUtil {

    /** A JSON array of records (or one record) as objects of the type, in the store's data-file form. */
    public static Object[] deserialize(String json, DynamicObjectType type) {
        Object parsed = JSON.parse(json);
        JSONArray arr = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray(java.util.List.of(parsed));
        Object[] out = new Object[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            out[i] = DataStore.fromJson(arr.getJSONObject(i), type);
        }
        return out;
    }
}
