// Stand-in of the platform API (kd.bos): the working data model of an open form
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.DataStore;

/**
 * Holds one data entity of a MainEntityType. Entry fields are addressed by row; without a row the
 * entry's current row is used. Sub-entry rows are those of the parent entry's current row.
 * Every changed value fires propertyChanged on each listener unless the model is in init.
 */
public class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initLevel;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    /** Replaces the data entity (new, loaded, saved or copied data) and clears the dirty flag. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        dataChanged = false;
    }

    /** A copy of a record with its own entry rows; referenced basedata records are shared. */
    public static DynamicObject copyOf(DynamicObject source) {
        return DataStore.copy(source);
    }

    /**
     * A copy of a record as the given type: a record of the parent entity shown on a form over an
     * entity that extends it takes the form's type (fields of the same name, entry rows as well).
     */
    public static DynamicObject copyOf(DynamicObject source, DynamicObjectType type) {
        if (source.getDynamicObjectType() == type) {
            return copyOf(source);
        }
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (!source.containsProperty(p.getName())) {
                continue;
            }
            Object value = source.get(p.getName());
            if (value instanceof DynamicObjectCollection && "entry".equals(property.getFieldType())) {
                DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType(), copy);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copyOf(row, property.getItemType()));
                }
                value = rows;
            }
            copy.set(p.getName(), value);
        }
        return copy;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    /** The entry key owning the field, or null for a head (or unknown) field. */
    public String getEntryKeyOf(String key) {
        DynamicProperty p = type.findProperty(key);
        if (p == null || p.getParent() == null || p.getParent() == type) {
            return null;
        }
        return p.getParent().getName();
    }

    private boolean isEntry(String key) {
        DynamicProperty p = type.findProperty(key);
        return p != null && "entry".equals(p.getFieldType());
    }

    /** The object holding the field at the row: the bill, or the entry row (null if no such row). */
    private DynamicObject target(String key, int rowIndex) {
        String entry = getEntryKeyOf(key);
        if (entry == null) {
            return dataEntity;
        }
        int row = rowIndex < 0 ? getEntryCurrentRowIndex(entry) : rowIndex;
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        if (isEntry(key)) {
            return getEntryEntity(key);
        }
        DynamicObject target = target(key, rowIndex);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject target = target(key, rowIndex);
        if (target == null) {
            return;
        }
        String entry = getEntryKeyOf(key);
        int row = entry == null ? -1 : (rowIndex < 0 ? getEntryCurrentRowIndex(entry) : rowIndex);
        Object oldValue = target.get(key);
        IDataEntityProperty field = getProperty(key);
        if (value == null && field instanceof DynamicProperty && "decimal".equals(((DynamicProperty) field).getFieldType())) {
            // as on the platform, a decimal field cleared through the model holds zero
            value = BigDecimal.ZERO;
        }
        target.set(key, value);
        Object newValue = target.get(key);
        if (initLevel > 0 || same(oldValue, newValue)) {
            return;
        }
        dataChanged = true;
        IDataEntityProperty property = getProperty(key);
        if (property == null) {
            property = new DynamicProperty(key, null);
        }
        PropertyChangedArgs args = new PropertyChangedArgs(property,
                new ChangeData[]{new ChangeData(row, target, oldValue, newValue)});
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.propertyChanged(args);
        }
    }

    /** Equal values: BigDecimals by number, records by primary key, "" same as null. */
    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if ((a == null || "".equals(a)) && (b == null || "".equals(b))) {
            return true;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parentEntry = getEntryKeyOf(entryKey);
        DynamicObject owner = dataEntity;
        if (parentEntry != null) {
            owner = getEntryRowEntity(parentEntry, getEntryCurrentRowIndex(parentEntry));
            if (owner == null) {
                DynamicProperty p = type.findProperty(entryKey);
                return new DynamicObjectCollection(p == null ? null : p.getItemType(), null);
            }
        }
        return owner.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int count = getEntryRowCount(entryKey);
        Integer row = currentRows.get(entryKey);
        if (row == null || row >= count) {
            return count > 0 ? 0 : -1;
        }
        return row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        renumber(rows);
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        markChanged();
        return row;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[]{rowIndex});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        markChanged();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            rows.clear();
            markChanged();
        }
        currentRows.remove(entryKey);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[setter.getCount()];
        for (int r = 0; r < setter.getCount(); r++) {
            DynamicObject row = rows.addNew();
            for (String field : setter.getFields()) {
                row.set(field, setter.getValue(field, r));
            }
            created[r] = rows.size() - 1;
        }
        renumber(rows);
        if (created.length > 0) {
            markChanged();
        }
        return created;
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    private void markChanged() {
        if (initLevel == 0) {
            dataChanged = true;
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }
}
