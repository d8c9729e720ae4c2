// Stand-in of the platform API (kd.bos): object-relational access, reading the in-memory store
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** Copies of all matching records (every field). */
    public DynamicObjectCollection query(String entityName, QFilter[] filters) {
        DynamicObjectCollection list = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName), null);
        for (DynamicObject rec : DataStore.find(entityName, filters)) {
            list.add(DataStore.copy(rec));
        }
        return list;
    }

    /** As query(entityName, filters); the records are whole whatever fields are selected. */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, filters);
    }
}
