// Stand-in of the platform API (kd.bos): type of a DynamicObject (main entity, entry row or query row)
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    /** Adds the property to this type (sets its parent) and returns it. */
    public DynamicProperty addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        return property;
    }

    @Override
    public String toString() {
        return name;
    }
}
