// Stand-in of the platform API (kd.bos): a property of a DynamicObjectType, typed by the metadata field type
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * fieldType is one of text, decimal, integer, long, date, boolean, basedata, mulbasedata, entry,
 * combo, multilang, or null (untyped: values are kept as given).
 * baseEntityId is the referenced entity of basedata / mulbasedata; itemType is the row type of
 * entry / mulbasedata; comboItems/comboCaptions are the combo options.
 */
public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private LocaleString displayName;
    private String fieldType;
    private String baseEntityId;
    private DynamicObjectType itemType;
    private DynamicObjectType parent;
    private Object defaultValue;
    private final List<String> comboItems = new ArrayList<>();
    private final List<String> comboCaptions = new ArrayList<>();

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<String> getComboItems() {
        return comboItems;
    }

    public List<String> getComboCaptions() {
        return comboCaptions;
    }

    public boolean isCollection() {
        return "entry".equals(fieldType) || "mulbasedata".equals(fieldType);
    }

    @Override
    public String toString() {
        return name + ":" + fieldType;
    }
}
