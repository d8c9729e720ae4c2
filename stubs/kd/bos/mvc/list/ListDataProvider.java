// Stand-in of the platform API (kd.bos): loads the rows of a list from the store (flat rows of the list columns)
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * One row per record (per entry row when a column is "entry.field"), holding id and the list
 * columns; a head column keeps its field type (basedata stays a record), a dotted column is kept
 * under its dotted name. Without columns all head fields are listed.
 */
public class ListDataProvider {

    private MainEntityType entityType;
    private List<QFilter> filters = new ArrayList<>();
    private List<String> columns = new ArrayList<>();

    /** Set by the list before getData is called. */
    public void setContext(MainEntityType entityType, List<QFilter> filters, List<String> columns) {
        this.entityType = entityType;
        this.filters = filters;
        this.columns = columns;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<String> cols = new ArrayList<>(columns);
        if (cols.isEmpty()) {
            for (IDataEntityProperty p : entityType.getProperties()) {
                if (!(p instanceof DynamicProperty) || !((DynamicProperty) p).isCollection()) {
                    cols.add(p.getName());
                }
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entityType.getName());
        rowType.addProperty(new DynamicProperty("id", "long"));
        String entry = null;
        for (String col : cols) {
            if ("id".equals(col)) {
                continue;
            }
            DynamicProperty p = col.contains(".") ? null : entityType.findProperty(col);
            rowType.addProperty(p == null ? new DynamicProperty(col, null)
                    : EntityMetadataCache.createProperty(col, p.getFieldType(), p.getBaseEntityId()));
            DynamicProperty head = col.contains(".") ? entityType.findProperty(col.substring(0, col.indexOf('.'))) : null;
            if (entry == null && head != null && "entry".equals(head.getFieldType())) {
                entry = head.getName();
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        List<DynamicObject> records = DataStore.find(entityType.getName(), filters.toArray(new QFilter[0]));
        for (DynamicObject record : records) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll(record.getDynamicObjectCollection(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = new DynamicObject(rowType);
                row.getValues().put("id", record.getPkValue());
                for (String col : cols) {
                    Object value;
                    if (entry != null && col.startsWith(entry + ".")) {
                        value = entryRow == null ? null : entryRow.get(col.substring(entry.length() + 1));
                    } else {
                        value = record.get(col);
                    }
                    row.getValues().put(col, value);
                }
                rows.add(row);
            }
        }
        int from = Math.min(Math.max(0, start), rows.size());
        int to = (int) Math.min((long) from + Math.max(0, limit), rows.size());
        return new DynamicObjectCollection(rowType, null, new ArrayList<>(rows.subList(from, to)));
    }
}
