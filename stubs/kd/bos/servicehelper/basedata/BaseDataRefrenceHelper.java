// Stand-in of the platform API (kd.bos): tells whether other stored records refer to a base data record
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

public class BaseDataRefrenceHelper {

    /** True when a basedata field (in any entry) of any other stored record points at this record. */
    public static boolean isRefrenced(String entityName, Object pk) {
        for (String entity : DataStore.entityNames()) {
            for (DynamicObject rec : DataStore.find(entity)) {
                if (!(entity.equals(entityName) && String.valueOf(pk).equals(String.valueOf(rec.getPkValue())))
                        && refers(rec, entityName, pk)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean refers(DynamicObject obj, String entityName, Object pk) {
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                if (entityName.equals(ref.getDynamicObjectType().getName())
                        && String.valueOf(pk).equals(String.valueOf(ref.getPkValue()))) {
                    return true;
                }
                if (ref.containsProperty("fbasedataid") && refers(ref, entityName, pk)) {
                    return true;
                }
            } else if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (refers(row, entityName, pk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
