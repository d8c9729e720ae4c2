// Stand-in of the platform API (kd.bos): loads whole business records from the in-memory store
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Records come back as copies (edits do not reach the store until saved); the selected fields do not narrow them. */
public class BusinessDataServiceHelper {

    /** The record with this id, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject rec = DataStore.get(entityName, pk);
        return rec == null ? null : DataStore.copy(rec);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        checkSelect(entityName, selectProperties);
        return loadSingle(pk, entityName);
    }

    /** The first record matching the filters, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        checkSelect(entityName, selectProperties);
        List<DynamicObject> found = DataStore.find(entityName, filters);
        return found.isEmpty() ? null : DataStore.copy(found.get(0));
    }

    /** Records with these ids (missing ones left out), in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return java.util.Arrays.stream(pks)
                .map(pk -> loadSingle(pk, type.getName()))
                .filter(java.util.Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    /** All records matching the filters. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        checkSelect(entityName, selectProperties);
        return DataStore.find(entityName, filters).stream().map(DataStore::copy).toArray(DynamicObject[]::new);
    }

    /** The selected fields must be declared, as on the platform; a field of an entry may be named alone. */
    private static void checkSelect(String entityName, String selectProperties) {
        for (String field : selectProperties.split(",")) {
            if (!field.isBlank() && EntityMetadataCache.getDataEntityType(entityName).findProperty(field.trim()) == null) {
                DataStore.checkPath(entityName, field);
            }
        }
    }
}
