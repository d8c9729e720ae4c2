// Stand-in of the platform API (kd.bos): type of a main entity (bill / basedata) built from metadata
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private String mainOrg;

    public MainEntityType(String name) {
        super(name);
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** Finds a property by name on this type or any entry (sub-entry) type; null if none. */
    public DynamicProperty findProperty(String name) {
        return find(this, name);
    }

    private static DynamicProperty find(DynamicObjectType t, String name) {
        IDataEntityProperty p = t.getProperty(name);
        if (p instanceof DynamicProperty) {
            return (DynamicProperty) p;
        }
        for (IDataEntityProperty q : t.getProperties()) {
            if (q instanceof DynamicProperty && "entry".equals(((DynamicProperty) q).getFieldType())) {
                DynamicProperty found = find(((DynamicProperty) q).getItemType(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
